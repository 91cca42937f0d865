/*
 * Enumerates a fixed Object array in order, with index counting the elements already returned.
 */
package unnamed;

import java.util.Enumeration;

import multime.MultiME;

// 内存枚举器
public final class ArrayEnumeration implements Enumeration {
	
	private Object[] items;
	private int count;
	private int index;
	
	public Object nextElement() {
		// The index advances even past the end, so every later call returns null instead of
		// throwing.
		index++;
		if (index > count) {
			return null;
		}
		return items[index - 1];
	}
	
	public boolean hasMoreElements() {
		return index < count;
	}
	
	ArrayEnumeration() {
		items = new Object[0];
		count = 0;
		index = 0;
	}
	
	ArrayEnumeration(Object[] source){
		// The array is shared, not copied; a null source throws at items.length.
		items = source;
		count = items.length;
		index = 0;
	}
	static {MultiME.classLoaded("y");}
	
	public static void staticClinitSuperClone() {MultiME.classLoaded("y");}
	public static void staticSuperCleaningRoutine(){
	}
}
