/* Stand-in for the host application: a recorder's battery. */
package com.privovia.hardware.ambulant;

import com.privovia.hardware.DeviceException;

public class Battery {

	private final int type;
	private final int cells;
	private final float voltage;
	private final float level;

	public Battery(int type, int cells, float voltage, float level) throws DeviceException {
		this.type = type;
		this.cells = cells;
		this.voltage = voltage;
		this.level = level;
	}

	@Override
	public String toString() {
		return "Batterie " + type + "/" + cells + " " + voltage + " V " + level;
	}
}
