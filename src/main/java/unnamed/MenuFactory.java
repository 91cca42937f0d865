/*
 * Checks whether a path's file name matches a wildcard mask, ignoring case. The public method
 * strips the folders, and the private one walks the name and the mask together, letting each '*'
 * try every run length by recursion.
 */
package unnamed;

import multime.MultiME;

public final class MenuFactory {

	static {
		MultiME.classLoaded("m");
	}

	/** Whether the file name after the last '/' matches mask ('*' any run, case ignored). */
	public static boolean matches(String path, String mask) {
		// A null or empty mask accepts every path.
		if (mask == null || mask.length() == 0) {
			return true;
		}
		return matches(path.substring(path.lastIndexOf('/') + 1), 0, mask, 0);
	}

	private static boolean matches(String name, int n, String mask, int m) {
		if (m == mask.length()) {
			return n == name.length();
		}
		// Example: for name "Photo.JPG" and mask "*.jpg", the star tries k = 0 up to 9, and k = 5
		// leaves ".JPG" against ".jpg", which match.
		if (mask.charAt(m) == '*') {
			for (int k = n; k <= name.length(); k++) {
				if (matches(name, k, mask, m + 1)) {
					return true;
				}
			}
			return false;
		}
		// Case is folded through TextUtils.toLower, so Cyrillic capitals also match their small
		// letters.
		return n < name.length() && TextUtils.toLower(name.charAt(n)) == TextUtils.toLower(mask.charAt(m)) && matches(name, n + 1, mask, m + 1);
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("m");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
