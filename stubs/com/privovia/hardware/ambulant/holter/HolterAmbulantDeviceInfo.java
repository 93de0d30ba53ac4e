/* Stand-in for the host application: the information about a Holter recorder. */
package com.privovia.hardware.ambulant.holter;

import com.privovia.ecg.ableitung.AbleitungsSystem;
import com.privovia.hardware.ambulant.AmbulantDeviceInfo;
import com.privovia.hardware.ambulant.Battery;
import com.privovia.hardware.ambulant.RecorderCableInfo;
import com.privovia.hardware.ambulant.Storage;

import javax.swing.Icon;
import javax.swing.JPanel;

public class HolterAmbulantDeviceInfo extends AmbulantDeviceInfo {

	private final JPanel infoPanel;
	private final HolterRecordingInfo recordingInfo;
	private final String serialNumber;

	public HolterAmbulantDeviceInfo(Icon icon, JPanel infoPanel, Battery battery, Storage storage,
			HolterRecordingInfo recordingInfo, String serialNumber, boolean pacemakerDetection,
			AbleitungsSystem leadSystem, RecorderCableInfo cableInfo) {
		this.infoPanel = infoPanel;
		this.recordingInfo = recordingInfo;
		this.serialNumber = serialNumber;
	}

	public JPanel getInfoPanel() {
		return infoPanel;
	}

	public HolterRecordingInfo getRecordingInfo() {
		return recordingInfo;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
