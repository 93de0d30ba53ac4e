/*
 * Builds the settings panel for choosing the drive that the driver reads from. On macOS it shows
 * only a label naming a fixed drive, so no choice is offered. Elsewhere it walks the file-system
 * roots and shows each root the platform reports as a drive as a check box. All boxes share one
 * button group, and the box whose path equals the driver's current drive name starts selected.
 * Selecting a box writes its text to the driver through DriveNameAction at once, which is why
 * saveSettings has nothing to store.
 */
package com.privovia.hardware.ambulant.livetec.view.device;

import com.privovia.graphics.PadsyFont;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.DeviceSetupPanel;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.util.Praktisch;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.filechooser.FileSystemView;

/**
 * Panel zum Einstellen der Properties
 */

public class LiveecgDeviceConfigPanel extends DeviceSetupPanel {
    private static final long serialVersionUID = 2936933446600736916L;

    /**
     * Looked up once, when the class loads.
     */
    private static final String TITLE = LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.properties");

    // -2.0 = preferred size, -1.0 = fill remaining space
    private static final double[][] LAYOUT_SIZES = { {5, -2.0, 20, -2.0, 20,
            -2.0, 20, -2.0, 20, -2.0, 20, -2.0,
            -1.0, 5}, {5, -2.0, -2.0, -2.0,
            -2.0, -2.0, -2.0, 5, -2.0, 5

            } };

    /**
     * Receives the chosen drive path each time a check box becomes selected.
     */
    private LiveecgDeviceDriver liveecgDeviceDriver;

    private static final Font smallFont = PadsyFont.getPlainFont(14f);

    private static final Font titleFont = PadsyFont.getBoldFont(15f);

    public LiveecgDeviceConfigPanel(LiveecgDeviceDriver liveecgdevicedriver) {
        super(new TableLayout(LAYOUT_SIZES));
        this.liveecgDeviceDriver = liveecgdevicedriver;

        if (Praktisch.isOSX()) {
            JLabel title = new JLabel(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.drive") + ": "
                    + LiveecgDeviceDriver.OSX_DRIVE_NAME);
            title.setFont(titleFont);
            add(title, "1,2");
        } else {

            JLabel title = new JLabel(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.drive"));
            title.setFont(titleFont);
            // On this branch the title sits in row 1, so the check boxes fill the rows below it.
            add(title, "1,1,3,1");

            String add = "";

            // The index i counts every root, including those skipped as non-drives, so skipped
            // roots leave empty cells in the grid.
            File[] driveNames = File.listRoots();
            ButtonGroup buttons = new ButtonGroup();

            for (int i = 0; i < driveNames.length; i++) {

                if (FileSystemView.getFileSystemView().isDrive(driveNames[i])) {
                    String drive = driveNames[i].getAbsolutePath();
                    // Equality with the absolute path decides the initial selection; getDriveName
                    // is expected to be non-null, since equals is called on it.
                    JCheckBox cb = createCheckBox(new DriveNameAction(drive), liveecgdevicedriver.getDriveName()
                            .equals(drive));

                    // Roots are placed in columns of five: for i below 25, column 1+2*(i/5) and
                    // row 2+i%5, so i=7 lands in column 3, row 4. Every index from 25 upward goes
                    // to column 11.
                    if (i < 5) {
                        add = "1," + (2 + i);
                    } else if (i < 10) {
                        add = "3," + (2 + i - 5);
                    } else if (i < 15) {
                        add = "5," + (2 + i - 10);
                    } else if (i < 20) {
                        add = "7," + (2 + i - 15);
                    } else if (i < 25) {
                        add = "9," + (2 + i - 20);
                    } else {
                        add = "11," + (2 + i - 25);
                    }

                    // The group makes the boxes mutually exclusive, so at most one drive is
                    // selected at a time.
                    buttons.add(cb);
                    add(cb, add);
                }
            }
        }

    }

    /**
     * The label and tooltip come from the action; setSelected does not fire an ActionEvent, so
     * building the box does not write to the driver.
     */
    protected JCheckBox createCheckBox(Action action, boolean bSelected) {
        JCheckBox button = new JCheckBox(action);
        button.setFont(smallFont);
        button.setSelected(bSelected);
        return button;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privovia.hardware.DeviceSetupPanel#getTitle()
     */
    @Override
    public String getTitle() {
        return TITLE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.privovia.hardware.DeviceSetupPanel#saveSettings()
     */
    public void saveSettings() {
    }

    /**
     * The NAME value becomes the check box text, and actionPerformed reads that text back as the
     * drive path.
     */
    class DriveNameAction extends AbstractAction {
        private static final long serialVersionUID = -3571945289928292958L;

        /*
         * * Konstruktor um des Namen * des Gerätes im * Serveraufrufdialog zu
         * setzen
         */
        DriveNameAction(String driveName) {
            putValue(NAME, driveName);
            putValue(SHORT_DESCRIPTION,
                    LiveecgDeviceDriver.DRIVER_TEXT.getFormattedText("device.holter.driveDescription", driveName));
        }

        public void actionPerformed(ActionEvent e) {
            // The source is the check box this action was given to; only becoming selected updates
            // the driver, and deselection does nothing.
            AbstractButton cb = (AbstractButton) e.getSource();
            if (cb.isSelected()) {
                liveecgDeviceDriver.setDriveName(cb.getText());
            }
        }
    }

}
