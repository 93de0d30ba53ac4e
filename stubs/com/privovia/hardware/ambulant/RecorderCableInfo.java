/* Stand-in for the host application: the cable of a recorder (plain). */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public class RecorderCableInfo {

	public RecorderCableInfo(int cableType) throws DeviceException {
	}
}
