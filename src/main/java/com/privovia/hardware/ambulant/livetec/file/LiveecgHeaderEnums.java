/*
 * Maps the key names found in a Liveecg recording header to constants. Keys containing # are
 * templates that getLabel(String) fills with a channel identifier, and getEnum finds a constant by
 * its exact label.
 */
package com.privovia.hardware.ambulant.livetec.file;

public enum LiveecgHeaderEnums {
	
	PATIENTLNAME("pat.lastname"), 
	PATIENTFNAME("pat.firstname"),
	PATIENTBDAY("pat.birthday"),
	PATIENTIDNUM("pat.idnumber"),
	PATIENTSEX("pat.sex"),
	DEVICESERNO("device.serial"),
	RECSTARTTIME("rec.starttime"),
	PACEMAKERDETECT("rec.pacemakerdetection"),
	ABLEITUNGSYSTEM("rec.ableitungssystem"),
	RECCHANNELS("rec.channels"),
	CHANNELUNIT("rec.channel.#.unit"),
	CHANNELSAMPLING("rec.channel.#.sampling"),
	CHANNELCOUNT("rec.channel.#.count"),
	CHANNELAMPLIFIER("rec.channel.#.v"),
	CHANNELOFFSET("rec.channel.#.offset"),
	LISTBATTERY("list.battery"),
	LISTBATTERYUNIT("list.battery.unit"),
	EVENTMARKER("event.marker"),
	EVENTSMSPIKE("event.smspike"),
	EVENTSMSPIKES("event.smspikes");
	
	private String label;
	
	private LiveecgHeaderEnums(String label) {
		
		this.label = label;
	}
	
	public String getLabel() {
		
		return label;
	}
	
	/**
	 * Replaces every #, so CHANNELUNIT.getLabel("2") gives "rec.channel.2.unit".
	 */
	public String getLabel(String replace) {
		
		return label.replace("#", replace);
	}
	
	/**
	 * Scans all constants in order and returns null when nothing matches, which includes filled-in
	 * keys such as "rec.channel.1.unit" because only the # template is stored.
	 */
	public static LiveecgHeaderEnums getEnum(String label) {
		
		for (LiveecgHeaderEnums value : values()) {
			if (value.getLabel().equals(label))
				return value;
		}
		
		return null;
	}
}
