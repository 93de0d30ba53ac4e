/* Stand-in for the host application: its device manager (plain: no devices installed). */
package com.privovia.hardware;

public class DeviceManager {

	private static final DeviceManager INSTANCE = new DeviceManager();

	public static DeviceManager getInstance() {
		return INSTANCE;
	}

	public Device[] getDevices(Class<?> deviceClass) {
		return new Device[0];
	}
}
