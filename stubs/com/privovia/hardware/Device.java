/* Stand-in for the host application: an installed device and its driver. */
package com.privovia.hardware;

import com.privovia.hardware.ambulant.holter.HolterAmbulantDeviceDriver;

public class Device {

	private final String deviceName;
	private final HolterAmbulantDeviceDriver deviceDriver;

	public Device(String deviceName, HolterAmbulantDeviceDriver deviceDriver) {
		this.deviceName = deviceName;
		this.deviceDriver = deviceDriver;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public HolterAmbulantDeviceDriver getDeviceDriver() throws DeviceException {
		return deviceDriver;
	}
}
