/*
 * Describes a recorder cable of three ECG leads and four electrodes by overriding the base
 * cable-info getters with fixed constants, so each getter returns the same value on every call,
 * and the lead count also feeds the string form.
 */
package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.hardware.DeviceException;
import com.privovia.hardware.ambulant.RecorderCableInfo;

public class LivetecRecorderCableInfo extends RecorderCableInfo {

    /**
     * Descriptions in self chosen language.
     */
    private static final String[][] CABLE_DESCRIPTION = {

	    { /* english */
	    "3 leads 4 electrodes", ""

	    }

    };

    /**
     * Cable code.
     */
    private static final int CABLE_CODE = 6;

    /**
     * Electrodes.
     */
    private static final int ELECTRODES = 4;

    /**
     * ECG leads.
     */
    private static final int ECG_LEADS = 3;

    /**
     * Default constructor.
     * 
     * @throws DeviceException
     */
    public LivetecRecorderCableInfo() throws DeviceException {
	super(5);
    }

    /**
     * @see com.privovia.hardware.ambulant.RecorderCableInfo#getCableDescriptions()
     */
    public String[] getCableDescriptions() {
	// Returns row 0, the only language row, whose two entries are the label and an empty string.
	return CABLE_DESCRIPTION[0];
    }

    /**
     * @see com.privovia.hardware.ambulant.RecorderCableInfo#getCableCode()
     */
    public int getCableCode() {
	return CABLE_CODE;
    }

    /**
     * @see com.privovia.hardware.ambulant.RecorderCableInfo#getElektroden()
     */
    public int getElektroden() {
	return ELECTRODES;
    }

    /**
     * @see com.privovia.hardware.ambulant.RecorderCableInfo#getAbleitungen()
     */
    public int getAbleitungen() {
	return ECG_LEADS;
    }

    public String getCableName() {
        return "Patch";
    }

    public String getAbleitungenString() {
	// Builds on getAbleitungen, so it yields "3".
	return Integer.toString(getAbleitungen());
    }

}
