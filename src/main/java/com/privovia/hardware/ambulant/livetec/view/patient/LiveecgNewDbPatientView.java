/*
 * Dialog for entering a new patient and storing it in the database. The constructor builds an
 * empty edit form (RootPanel) above a row of buttons (ControlPanel) and then shows the dialog
 * itself. OK runs checkInput: a valid entry is added to the database and becomes the result
 * returned by getPatient, while an invalid one asks whether to keep editing, and answering No
 * closes the dialog without a patient. Cancel closes without a result. If switchToDB is set, a
 * hidden button exposed by getDbButton closes this dialog and opens a database selection dialog,
 * and the patient chosen there becomes the result.
 */
package com.privovia.hardware.ambulant.livetec.view.patient;

import com.privovia.database.Patient;
import com.privovia.graphics.PatientEditView;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.ambulant.assistent.AssistantButton;
import com.privovia.hardware.ambulant.assistent.AssistantDialog;
import com.privovia.hardware.ambulant.assistent.AssistantPanel;
import com.privovia.hardware.ambulant.assistent.NewPatientView;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.view.patient.util.actions.LiveecgVoiceMessageAction;
import com.privovia.padsy.PadsyException;
import com.privovia.padsy.PadsyServerConnection;
import com.privovia.padsy.PadsySession;
import com.privovia.padsy.PadsyText;
import com.privovia.padsy.ServerConnection;
import com.privovia.util.textblocks.TextBlockManager;
import com.privovia.util.voice.VoiceMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Klasse für die Patientenneuanlage: Aufruf von PatientEditView
 * 
 */
public class LiveecgNewDbPatientView extends AssistantDialog {
    private static final long serialVersionUID = 5632895650159713376L;

    /**
     * The logger is registered under NewPatientView's class name, not this class's.
     */
    private static final Logger logger = Logger.getLogger(NewPatientView.class.getName());

    // -2.0 = preferred size, -1.0 = fill remaining space
    private static final double[][] MAIN_LAYOUT = { { -1.0 }, // Columns
            { -1.0, } }; // Rows

    /**
     * Buttons sit in the preferred-size columns 0, 2, 4 and 6, with fill columns spreading them
     * apart; row 0 is a 12-pixel gap above the button row.
     */
    private static final double[][] CONTROL_LAYOUT = {
        { -2.0, -1.0, -2.0, -1.0, -2.0,
                -1.0, -2.0 }, // Columns
        { 12.0, -2.0 } }; // Rows

    private PadsySession padsySession;

    /**
     * Stays null unless a record is stored or a patient is picked from the database.
     */
    private Patient patient = null;

    /**
     * The patient passed in is not edited here; it is only handed on to the database selection
     * dialog.
     */
    private Patient oldPatient = null;

    private RootPanel rootPanel;

    private VoiceMessage voiceMessage;

    private Icon titleIcon = null;

    private String titleString = null;

    private TextBlockManager textBlockManager;

    private boolean switchToDB;

    /**
     * Null unless switchToDB is true; it is created invisible, and getDbButton hands it out so it
     * can be shown.
     */
    private AssistantButton dbButton = null;

    public LiveecgNewDbPatientView(PadsySession padsySession, Patient patient, Icon titleIcon, String titleString,
            TextBlockManager textBlockManager, VoiceMessage voiceMessage, boolean switchToDB) {

        super(padsySession.getMainFrame(), titleIcon, titleString, true);
        this.padsySession = padsySession;
        // The incoming patient is kept aside as oldPatient, and patient stays null, because the
        // form starts empty rather than editing it.
        this.oldPatient = patient;
        this.titleIcon = titleIcon;
        this.titleString = titleString;
        this.textBlockManager = textBlockManager;
        this.voiceMessage = voiceMessage;
        this.switchToDB = switchToDB;

        getMainPanel().setLayout(new BorderLayout());
        rootPanel = new RootPanel();
        getMainPanel().add(rootPanel, BorderLayout.CENTER);
        getMainPanel().add(new ControlPanel(), BorderLayout.SOUTH);
        getMainPanel().validate();

        rootPanel.grabDefaultFocus();
        setVisible(true);
    }

    /**
     * Used by Cancel, by a successful OK, and before the database selection dialog opens.
     */
    public void disposeMe() {
        setVisible(false);
        this.dispose();
    }

    class RootPanel extends AssistantPanel {
        private static final long serialVersionUID = -3667411912223854004L;

        private PatientEditView patientEditView;

        public RootPanel() {
            super();
            setLayout(new TableLayout(MAIN_LAYOUT));

            setBackground(Color.WHITE);
            setOpaque(false);
            createPanel();
        }

        public void grabDefaultFocus() {
            if (patientEditView != null) {
                patientEditView.grabDefaultFocus();
            }
        }

        /**
         * Erzeugt ein neues PatientEditView-Obj. ohne Daten. Dieses wird dem
         * Panel hinzugefügt.
         */
        private void createPanel() {
            // empty() clears the form so the new patient starts with no data.
            patientEditView = new PatientEditView(textBlockManager);
            patientEditView.empty();
            add(patientEditView, "0,0");
        }

        /**
         * Returns true when the dialog may close: after a patient was validated and stored, or
         * when the user answers No to keep editing. It returns false if the user chooses to
         * correct the input or if a PadsyException is logged and shown.
         */
        protected boolean checkInput() {
            boolean bRetval = false;
            // The fresh record is passed to testPatient and then stored; it becomes the result
            // only after addRecord and logPatient return, so an exception leaves patient
            // unchanged.
            Patient pat = new Patient();
            try {
                ServerConnection serverConnection = PadsyServerConnection.getInstance();
                // Wenn Eintrag ok, wird er hinzugefügt, sonst nicht
                if (patientEditView.testPatient(pat, null, serverConnection.getPadsyDatabase(), padsySession
                        .getMainFrame(), true)) {
                    // Speichere Patient
                    serverConnection.getPadsyDatabase().addRecord(pat, padsySession.getPadsyUser());
                    pat.logPatient("created");
                    patient = pat;
                    bRetval = true;
                } else {
                    String options[] = { LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.yes"),
                            LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.no") };
                    // The No label is options[1], so choosing it returns NO_OPTION (1); Yes, the
                    // default, or closing the message box returns something else and keeps the
                    // form open.
                    if (JOptionPane.showOptionDialog(this, PadsyText.getText("PatientNotCreated"), titleString,
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) == JOptionPane.NO_OPTION) {
                        bRetval = true;
                    }
                }
            } catch (PadsyException e) {
                logger.log(Level.WARNING, "Error creating new patient: ", e);
                // The exception dialog is reduced to a single OK exit with a blank question before
                // it is shown.
                e.setExit1Text(PadsyText.getText("Ok"));
                e.setExit2Text(null);
                e.setQuestionText(" ");
                padsySession.showException(e.getTitleText(), e.getHeadingText(), e, null, null, null);
            }
            return bRetval;
        }
    }

    /**
     * Erzeugt das Panel mit "Ok" und "Abbrechen"
     */
    class ControlPanel extends JPanel {
        private static final long serialVersionUID = 4422391345350911304L;

        /**
         * Konstruktor des ControlPanel
         */
        public ControlPanel() {
            super(new TableLayout(CONTROL_LAYOUT));
            setOpaque(false);

            // The voice and database buttons are optional; when they are left out, their columns
            // stay empty.
            add(new AssistantButton(1, new CancelAction()), "0,1");
            if (voiceMessage != null) {
                add(new AssistantButton(1, new LiveecgVoiceMessageAction(voiceMessage)), "2,1");
            }
            if (switchToDB) {
                dbButton = new AssistantButton(3, new SelectFromDBAction());
                dbButton.setVisible(false);
                add(dbButton, "4,1");
            }
            add(new AssistantButton(1, new OkAction()), "6,1");
        }

        class CancelAction extends AbstractAction {
            private static final long serialVersionUID = 593225060976372486L;

            CancelAction() {
                super(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.cancel"));
            }

            /**
             * Behandelt das Betätigen des Abbrechenbuttons, wodurch der
             * Patienteneingabedialog geschlossen wird.
             */
            public void actionPerformed(ActionEvent e) {
                disposeMe();
            }
        }

        class OkAction extends AbstractAction {

            private static final long serialVersionUID = -5913407643664528276L;

            OkAction() {
                super(PadsyText.getText("OK"));
            }

            public void actionPerformed(ActionEvent e) {
                // Popup schliesst sich nur, wenn checkInput erfolgreich war
                if (rootPanel.checkInput()) {
                    disposeMe();
                } else {
                    // On false the dialog stays open and focus goes back to the form's default
                    // field.
                    rootPanel.grabDefaultFocus();
                }
            }
        }
    }

    /**
     * Erzeugt einen Button, mit dem in die Patientendatenbank gesprungen wird.
     */
    class SelectFromDBAction extends AbstractAction {
        private static final long serialVersionUID = 1575068660174590399L;

        SelectFromDBAction() {
            super(PadsyText.getText("AssistentSelectDatabase"));
        }

        public void actionPerformed(ActionEvent ev) {
            // This dialog is disposed before the selection dialog opens; a null selection leaves
            // the previous result in place.
            disposeMe();
            LiveecgSelectDbPatientView selectPatientView = new LiveecgSelectDbPatientView(padsySession, oldPatient,
                    titleIcon, titleString, textBlockManager, voiceMessage);
            if (selectPatientView.getSelectedPatient() != null) {
                patient = selectPatientView.getSelectedPatient();
            }
        }
    }

    /**
     * Null when the dialog was cancelled or closed without storing or selecting a patient.
     */
    protected Patient getPatient() {
        return patient;
    }

    public AssistantButton getDbButton() {
        return dbButton;
    }

}
