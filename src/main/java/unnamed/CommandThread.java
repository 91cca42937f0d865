/*
 * Runs one action chosen by mode, which each constructor sets: dispatch and open a path through
 * the browser manager, load an overlay page on the host's session, or reset a TextBox's text.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

import multime.MultiME;

// 后台线程：按模式处理命令
public final class CommandThread extends Thread {
	
	public LoadRequest host;
	public int mode; // 0=派发路径, -1/1=打开overlay页面, 2=刷新TextBox
	public String path;
	public TextUtils core;
	public TextBox textBox;
	
	public final void run(){
		switch (mode) {
			case 2:
				// Writes the current text back unchanged.
				textBox.setString(textBox.getString());
				break;
			case 1:
				host.session.load(new StringBuffer().append("overlay:").append(TextUtils.getString(60)).toString(), host.baseUrl, "s=0");
				break;
			case -1:
				if (MenuFactory.matches(path, host.title)) {
					// Keeps what follows the last '/', e.g. "a/b/c" gives "c"; with no '/' the
					// whole path is kept.
					String u = path.substring(path.lastIndexOf('/') + 1);
					host.session.load(new StringBuffer().append("overlay:").append(TextUtils.getString(60)).toString(), 
						host.baseUrl, new StringBuffer().append("s=1&u=").append(u).toString());
				}
				// Cleared whether or not the path matched, so the host's pending flag does not
				// stay set.
				host.pending = false;
				break;
			default:
				// Dispatch happens before openPath.
				Browser.manager.dispatch(core);
				Browser.manager.view.openPath(path);
				break;
		}
	}
	static {MultiME.classLoaded("s");}
	
	public static void staticClinitSuperClone() {MultiME.classLoaded("s");}
	public static void staticSuperCleaningRoutine(){
	}
	/**
	 * Leaves mode at 0, which selects the default branch.
	 */
	public CommandThread(TextUtils core, String path) {
		this.core = core;
		this.path = path;
	}
	public CommandThread(LoadRequest loader, String address) {
		mode = -1;
		host = loader;
		path = address;
	}
	public CommandThread(LoadRequest loader) {
		mode = 1;
	    this.host = loader;
	}
	public CommandThread(TextBox box) {
		mode = 2;
		textBox = box;
	}
}
