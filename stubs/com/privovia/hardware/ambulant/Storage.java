/* Stand-in for the host application: a recorder's storage. */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public class Storage {

	private final int size;
	private final String name;

	public Storage(int size, String name, float used, float free) throws DeviceException {
		this.size = size;
		this.name = name;
	}

	public String getSizeString() {
		return name + " " + size + " MB";
	}
}
