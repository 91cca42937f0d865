/*
 * Holds public arrays of Images and int delays plus a current index, which other code fills and
 * reads; the constructor ignores its owner argument.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

public final class ImageBank
{
	public Image[] frames;
	public int currentFrame;
	public int[] frameDelays;

	static
	{
		MultiME.classLoaded( "" );
	}

	public ImageBank(TextUtils owner)
	{
		this();
	}

	private ImageBank()
	{
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded( "" );
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
