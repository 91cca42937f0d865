// Stand-in for the Siemens phones' file registry, a device library that no registry serves: it hands
// on to the JSR-75 registry, so the roots are those of the phone (or of MicroEmulator).
package com.siemens.mp.io.file;

import java.util.Enumeration;

public final class FileSystemRegistry {
	public static Enumeration listRoots() {
		return javax.microedition.io.file.FileSystemRegistry.listRoots();
	}
}
