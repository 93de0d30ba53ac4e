/* Stand-in for the host application: the setup panel that names the device. */
package com.privovia.hardware;

import java.awt.FlowLayout;

import javax.swing.JLabel;

public class DeviceInfoPanel extends DeviceSetupPanel {

	private static final long serialVersionUID = 1L;

	public DeviceInfoPanel(Device device) {
		super(new FlowLayout(FlowLayout.LEFT));
		add(new JLabel(device.getDeviceName()));
	}

	@Override
	public String getTitle() {
		return "Gerät";
	}

	@Override
	public void saveSettings() {
	}
}
