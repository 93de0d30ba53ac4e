/*
 * Holds one recording entry for a table: its position, its start, its length in milliseconds, a
 * rounded-up slice count and an optional error text. The start is kept twice, once as a date with
 * its time dropped and once as the full timestamp used for the time, and a third copy from the
 * constructor serves as the revert point. Date edits go through a format-and-parse round trip that
 * shows a warning dialog on failure, and getRecordingStartDateTime rebuilds one timestamp from the
 * date part and the time part.
 */
package com.privovia.hardware.ambulant.livetec.model;

import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.ProgramSettingsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Holter recording
 */
public class LiveecgRecording {
    private static final Logger logger = Logger.getLogger(LiveecgRecording.class.getName());

    private Integer pos;
    /**
     * Date with the time of day removed; it remains null if the round trip in
     * setRecordingStartDate fails during construction.
     */
    private Date recordingStartDate;
    private Date recordingStartTime;
    private long recordingLength;
    private long recordingSlices;
    /**
     * Start timestamp as given to the constructor; clone and revert read it, and no setter changes
     * it.
     */
    private Date startDateTimeCopy;
    private int sliceInMs;
    private String errmsg;

    /**
     * Constructor
     */
    public LiveecgRecording(int pos, Date startDateTime, long recordingLength, int sliceInMs, String errormsg) {
	setPos(pos);
	setRecordingStartDate(startDateTime);
	setRecordingStartTime(startDateTime);
	setRecordingLength(recordingLength);
	this.sliceInMs = sliceInMs;
	// Round up to whole slices
	long slices = recordingLength / sliceInMs;
	// For example, 2500 ms with 1000 ms slices gives 2 by integer division, and the 500 ms
	// remainder raises it to 3; a sliceInMs of 0 throws ArithmeticException.
	if (recordingLength > (slices * sliceInMs)) {
	    slices++;
	}
	setRecordingSlices(slices);
	startDateTimeCopy = startDateTime;
	errmsg = errormsg;
    }

    public Date getRecordingStartTime() {
	return recordingStartTime;
    }

    public void setRecordingStartTime(Date recordingStartTime) {
	this.recordingStartTime = recordingStartTime;
    }

    public long getRecordingLength() {
	return recordingLength;
    }

    public void setRecordingLength(long recordingLength) {
	this.recordingLength = recordingLength;
    }

    public Date getRecordingStartDate() {
	return recordingStartDate;
    }

    public void setRecordingStartDate(Date recordingStartDate) {
	String onlydatestr = null;
	// On a ParseException the field keeps its previous value, and only a warning dialog and a log
	// line report it.
	try {
	    // Eliminate the time fraction
	    onlydatestr = PadsyDateFormat.format(recordingStartDate);
	    this.recordingStartDate = PadsyDateFormat.parse(onlydatestr);
	} catch (ParseException e) {
	    logger.warning("§§§§ Recording <"+onlydatestr+"> error!");
	    String errmsg = e.getMessage() + "\n" + LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.invalidentry");
	    JOptionPane.showMessageDialog(null, errmsg,
		    LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.data.invalid"),
		    JOptionPane.WARNING_MESSAGE);
	}
    }

    public Integer getPos() {
	return pos;
    }

    public void setPos(Integer pos) {
	this.pos = pos;
    }

    public Date getRecordingStartDateTime() {
	String onlydatestr = null;
	String onlytimestr = null;
	try {
	    // Eliminate the time fraction
	    onlydatestr = PadsyDateFormat.format(this.getRecordingStartDate());
	    // Eliminate the date fraction
	    onlytimestr = PadsyDateFormat.formatTime(this.getRecordingStartTime(),10);
	    // The pattern joins the configured date output format with HH:mm:ss, and the parse
	    // succeeds only if both formatted parts match it.
	    SimpleDateFormat sdf = new SimpleDateFormat(ProgramSettingsManager.getInstance().getDateOutputFormat()+" HH:mm:ss");
	    return sdf.parse(onlydatestr+" "+onlytimestr);
	} catch (ParseException e) {
	    String errmsg = e.getMessage() + "\n" + LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.invalidentry");
	    JOptionPane.showMessageDialog(null, errmsg,
		    LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.data.invalid"),
		    JOptionPane.WARNING_MESSAGE);
	}
	// Reached only after a failed parse, so callers get null once the dialog has been shown.
	return null;	
    }

    @Override
    public LiveecgRecording clone() {
	// The copy keeps the revert point, the start date and the start time, edits included.
	LiveecgRecording copy = new LiveecgRecording(pos, startDateTimeCopy, recordingLength, sliceInMs, errmsg);
	copy.recordingStartDate = recordingStartDate;
	copy.recordingStartTime = recordingStartTime;
	return copy;
    }

    public void revert() {
	// Date and time are both reset from the constructor value, the date without its time, which drops all edits.
	recordingStartTime = startDateTimeCopy;
	setRecordingStartDate(startDateTimeCopy);
    }

    /**
     * Reverts each entry in place, in list order.
     */
    public static void revert(List<LiveecgRecording> list) {
	for (LiveecgRecording item : list) {
	    item.revert();
	}
    }

    public long getRecordingSlices() {
	return recordingSlices;
    }

    public void setRecordingSlices(long recordingSlices) {
	this.recordingSlices = recordingSlices;
    }

    public String getErrmsg() {
	return errmsg;
    }

}
