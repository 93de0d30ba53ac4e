/* Stand-in for the host application: one recording read from a Holter recorder. */
package com.privovia.hardware.ambulant.holter;

import com.privovia.cardiolight.database.HolterRecording;
import com.privovia.database.DatabaseHandle;
import com.privovia.database.datfile.DatFileManager;

public class HolterReadInfo {

	private final HolterRecording holterRecording;
	private final DatFileManager datFileManager;
	private final int recordingLength;
	private final int[] pacerSpikes;
	private final int[] eventMarkers;
	private final int[] batteryVoltages;

	public HolterReadInfo(HolterRecording holterRecording, DatFileManager datFileManager, DatabaseHandle handle,
			int recordingLength, int[] pacerSpikes, int[] eventMarkers, int[] batteryVoltages) {
		this.holterRecording = holterRecording;
		this.datFileManager = datFileManager;
		this.recordingLength = recordingLength;
		this.pacerSpikes = pacerSpikes;
		this.eventMarkers = eventMarkers;
		this.batteryVoltages = batteryVoltages;
	}

	public HolterRecording getHolterRecording() {
		return holterRecording;
	}

	public DatFileManager getDatFileManager() {
		return datFileManager;
	}

	public int getRecordingLength() {
		return recordingLength;
	}

	public int[] getPacerSpikes() {
		return pacerSpikes;
	}

	public int[] getEventMarkers() {
		return eventMarkers;
	}

	public int[] getBatteryVoltages() {
		return batteryVoltages;
	}
}
