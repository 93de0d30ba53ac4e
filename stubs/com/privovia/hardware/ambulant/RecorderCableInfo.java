/* Stand-in for the host application: the cable of a recorder. */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public class RecorderCableInfo {

	private final int cableType;

	public RecorderCableInfo(int cableType) throws DeviceException {
		this.cableType = cableType;
	}

	public String[] getCableDescriptions() {
		return new String[] { "" };
	}

	public int getCableCode() {
		return cableType;
	}

	public int getElektroden() {
		return 0;
	}

	public int getAbleitungen() {
		return 0;
	}
}
