/*
 * Lets the user pick one of two split lengths for long recordings, the driver's 24-hour and
 * 48-hour constants, using two mutually exclusive radio buttons. The split value given at
 * construction, in milliseconds, preselects the matching button. saveSettings copies the chosen
 * button back into that value, and callers read the result through getSplitOfLongRecordingsInMs.
 * Until saveSettings runs, the getter returns the value passed in.
 */
package com.privovia.hardware.ambulant.livetec.view.device;

import com.privovia.graphics.TableLayout;
import com.privovia.hardware.DeviceSetupPanel;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class LongRecordingsSettingsPanel extends DeviceSetupPanel {
    private static final long serialVersionUID = -7048223837538558458L;

    // -2.0 = preferred size, -1.0 = fill remaining space
    private static final double[][] LAYOUT_LONG_RECORDINGS_PANEL = { { 8.0, -2.0, 8.0 },
            { 8.0, -2.0, 5.0, -2.0, 5.0, -2.0, 5.0,
                    -2.0, 5.0, -2.0, -1.0 } };

    private final String TITLE = LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.longRecordingsTitle");

    private JRadioButton button24;

    private JRadioButton button48;

    /**
     * Starts as 0 with the no-argument constructor and changes only in saveSettings.
     */
    private long splitOfLongRecordingsInMs;

    public LongRecordingsSettingsPanel() {
        super(new TableLayout(LAYOUT_LONG_RECORDINGS_PANEL));
        splitOfLongRecordingsInMs = 0;
        init();
    }

    public LongRecordingsSettingsPanel(long splitOfLongRecordingsInMs) {
        super(new TableLayout(LAYOUT_LONG_RECORDINGS_PANEL));
        this.splitOfLongRecordingsInMs = splitOfLongRecordingsInMs;
        init();
    }

    /**
     * Each constructor calls this after setting the split value, because the initial selection is
     * read from it.
     */
    public void init() {
        add(new JLabel(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.longRecordingsHint")), "1, 1");

        ButtonGroup buttons = new ButtonGroup();
        button24 = new JRadioButton(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.longRecordings1Day"));
        button48 = new JRadioButton(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.longRecordings2Days"));
        // Any other value than 24 h or 48 h leaves both buttons unselected.
        if (splitOfLongRecordingsInMs == LiveecgDeviceDriver.SPLIT_24_HOUR) {
            button24.setSelected(true);
        } else if (splitOfLongRecordingsInMs == LiveecgDeviceDriver.SPLIT_48_HOUR) {
            button48.setSelected(true);
        }

        buttons.add(button24);
        buttons.add(button48);

        add(button24, "1, 3");
        add(button48, "1, 5");

    }

    @Override
    public void saveSettings() {
        // If neither button is selected, the previous value is kept, so a starting value matching
        // neither constant survives a save unchanged.
        if (button24.isSelected()) {
            splitOfLongRecordingsInMs = LiveecgDeviceDriver.SPLIT_24_HOUR;
        } else if (button48.isSelected()) {
            splitOfLongRecordingsInMs = LiveecgDeviceDriver.SPLIT_48_HOUR;
        }
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    public long getSplitOfLongRecordingsInMs() {
        return splitOfLongRecordingsInMs;
    }
}
