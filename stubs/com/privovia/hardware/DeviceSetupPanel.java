/* Stand-in for the host application: a panel of its device setup. */
package com.privovia.hardware;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class DeviceSetupPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public DeviceSetupPanel() {
	}

	public DeviceSetupPanel(LayoutManager layout) {
		super(layout);
	}

	public abstract String getTitle();

	public abstract void saveSettings();
}
