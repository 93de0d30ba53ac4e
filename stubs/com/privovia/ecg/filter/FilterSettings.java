/* Stand-in for the host application: the settings of its ECG filters, power line at 50 Hz. */
package com.privovia.ecg.filter;

public class FilterSettings {

	private final boolean baseLineFilterOn;
	private final boolean muscleFilterOn;
	private final boolean powerlineFilterOn;

	public FilterSettings(boolean baseLineFilterOn, boolean muscleFilterOn, boolean powerlineFilterOn) {
		this.baseLineFilterOn = baseLineFilterOn;
		this.muscleFilterOn = muscleFilterOn;
		this.powerlineFilterOn = powerlineFilterOn;
	}

	public boolean isBaseLineFilterOn() {
		return baseLineFilterOn;
	}

	public boolean isMuscleFilterOn() {
		return muscleFilterOn;
	}

	public boolean isPowerlineFilterOn() {
		return powerlineFilterOn;
	}

	public int getPowerlineFrequency() {
		return 50;
	}
}
