/* Stand-in for the host application: the information about a recording on a Holter recorder. */
package com.privovia.hardware.ambulant.holter;

import com.privovia.ecg.ableitung.AbleitungsSystem;
import com.privovia.hardware.ambulant.PatientInfo;

import java.io.File;
import java.util.Date;

public class HolterRecordingInfo {

	private final PatientInfo patientInfo;
	private final Date start;
	private final int length;
	private final AbleitungsSystem leadSystem;
	private final boolean pacemakerDetection;
	private final int state;
	private final int breakCode;
	private final String serialNumber;
	private File voiceMessage;

	public HolterRecordingInfo(PatientInfo patientInfo, Date start, int length, AbleitungsSystem leadSystem,
			boolean pacemakerDetection, int state, int breakCode, String serialNumber) {
		this.patientInfo = patientInfo;
		this.start = start;
		this.length = length;
		this.leadSystem = leadSystem;
		this.pacemakerDetection = pacemakerDetection;
		this.state = state;
		this.breakCode = breakCode;
		this.serialNumber = serialNumber;
	}

	public void setVoiceMessage(File voiceMessage) {
		this.voiceMessage = voiceMessage;
	}

	public AbleitungsSystem getLeadSystem() {
		return leadSystem;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "Start " + start + ", " + length + " ms, " + leadSystem.getAbleitungsAnzahl() + " Kanäle, Schrittmacher "
				+ pacemakerDetection + ", Status " + state + ", Abbruch " + breakCode + ", " + serialNumber;
	}
}
