package com.privovia.hardware.ambulant.livetec.view.recording.util;

import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.view.recording.LivetecErrorTableCellRenderer;

/**
 * LiveecgRecordingLengthRenderer renders a recording length given in milliseconds as hours, minutes and seconds
 */

public class LiveecgRecordingLengthRenderer extends LivetecErrorTableCellRenderer {
    private static final long serialVersionUID = 483756244333400789L;

    @Override
    public void setValue(Object val) {
        // The value must be a Long in milliseconds; null renders as an empty cell.
        setText((val == null) ? "" : LiveecgDeviceDriver.getMsInHrsMinsSecs(((Long) val).longValue()));
    }
}
