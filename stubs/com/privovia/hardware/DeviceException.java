/* Stand-in for the host application: the error of a device driver. */
package com.privovia.hardware;

import com.privovia.padsy.PadsyException;

public class DeviceException extends PadsyException {

	private static final long serialVersionUID = 1L;

	public DeviceException(String message) {
		super(message);
	}
}
