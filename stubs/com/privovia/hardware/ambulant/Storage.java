/* Stand-in for the host application: a recorder's storage. */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public class Storage {

	private final int size;
	private final String name;
	private final float used;
	private final float free;

	public Storage(int size, String name, float used, float free) throws DeviceException {
		this.size = size;
		this.name = name;
		this.used = used;
		this.free = free;
	}

	public String getSizeString() {
		return name + " " + size + " MB";
	}
}
