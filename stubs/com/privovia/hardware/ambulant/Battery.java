/* Stand-in for the host application: a recorder's battery (plain). */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public class Battery {

	public Battery(int type, int cells, float voltage, float level) throws DeviceException {
	}
}
