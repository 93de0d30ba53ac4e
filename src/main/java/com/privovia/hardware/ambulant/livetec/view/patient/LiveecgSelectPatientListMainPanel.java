/*
 * Lets the user pick which database patient a LiveECG recording belongs to, shown inside a
 * selection dialog. Construction builds a message strip, a patient table and a row of Cancel,
 * database/new-patient and OK buttons. The table is filled with database candidates that match the
 * LiveECG patient and the optional GDT patient, and special rows are marked for the renderers. The
 * shared field selectedPatient is set by table selection and clicks and read by the OK action,
 * which stays enabled only while it is non-null. Confirming with OK, or picking a patient in the
 * database view, copies that patient into the device driver and its assistant and disposes the
 * dialog.
 */
package com.privovia.hardware.ambulant.livetec.view.patient;

import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.assistent.AssistantBorder;
import com.privovia.hardware.ambulant.assistent.AssistantButton;
import com.privovia.hardware.ambulant.assistent.AssistantMessage;
import com.privovia.hardware.ambulant.assistent.AssistantPanel;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.view.patient.util.LiveecgAssistantPatientTableAdapter;
import com.privovia.hardware.ambulant.livetec.view.patient.util.LiveecgDbPatientSelect;
import com.privovia.hardware.ambulant.livetec.view.patient.util.LiveecgRowColPatientIdRenderer;
import com.privovia.hardware.ambulant.livetec.view.patient.util.LiveecgRowColTypeRenderer;
import com.privovia.hardware.ambulant.livetec.view.patient.util.LiveecgSpecialRowCellRenderer;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyServerConnection;
import com.privovia.padsy.PadsyText;
import com.privovia.util.table.TableAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class LiveecgSelectPatientListMainPanel extends AssistantPanel {

	private static final long serialVersionUID = 5449403559519849850L;
	
	private static final Logger logger = Logger.getLogger(LiveecgSelectPatientListMainPanel.class.getName());
    
    /**
     * Grid used by the add constraints in init: row 1 holds the message, row 3 the patient table
     * and row 5 the buttons, each spanning columns 1 to 3.
     */
    private final double[][] LAYOUT_MAIN_PANEL = { { 12, -1, 12, 117, 12 },
            { 12, 57, 12, -1, 12, -2, 12 } };
    
    /**
     * Single-row grid; init places Cancel in column 0, the database/new-patient button in column 2
     * and OK in column 4.
     */
    private static final double[][] LAYOUT_ACTION_PANEL = {
        { -2, -1, -3, -1, -2 },
        { -2 } };
    
    private LiveecgSelectPatientListDialog liveecgPatientSelectDialog = null;

    private Icon icon = null;
    
    private String title = "";
    
    /**
     * Stays null when the database could not be opened before the adapter was built;
     * createActionPanel and init both check for that.
     */
    LiveecgAssistantPatientTableAdapter tableModel = null;

    private AssistantButton okButton = null;

    private AssistantButton cancelButton = null;
    
    private AssistantButton newPatientButton = null;

    private AssistantMessage message = null;
    
    /**
     * The patient to match against; its name, birth date and pdbKey drive the candidate search and
     * the row marking.
     */
    private Patient liveecgPatient;
    
    /**
     * May be null; every use checks it before reading its GDT number.
     */
    private Patient gdtPatient;
    
    /**
     * Current choice for the OK action; null while nothing usable is selected.
     */
    private Patient selectedPatient;
    
    /**
     * init runs here, so the database query and any error dialog happen while the panel is being
     * constructed.
     */
    public LiveecgSelectPatientListMainPanel(LiveecgSelectPatientListDialog liveecgPatientSelectDialog,
            String title, Icon icon, 
            Patient liveecgPatient, Patient gdtPatient) {
        this.liveecgPatientSelectDialog = liveecgPatientSelectDialog;
        this.icon = icon;
        this.title = title;
        this.liveecgPatient = liveecgPatient;
        this.gdtPatient = gdtPatient;
        this.setLayout(new TableLayout(LAYOUT_MAIN_PANEL));
        this.setOpaque(false);
        init();
    }

    /**
     * removeAll lets a repeated call rebuild the panel instead of stacking a second copy of the
     * components.
     */
    private void init() {
        removeAll();
        // Both setText and setAlertText only store the string in myText, so the shown text is
        // whatever getText returns.
        message = new AssistantMessage("") {
			private static final long serialVersionUID = 4422068348493240139L;
			private boolean fsttime = true;
			private String myText = "";
			@Override
			public void setAlertText(String text) {
				myText = text;
			}
			@Override
			public void setText(String text) {
				this.myText = text;
			}
			@Override
			public String getText() { 
				// only the first read is cut to 120 characters
				if (fsttime) {
					fsttime = false;
					return myText.length() > 120 ? myText.substring(0, 120) : myText;
				}
				return myText;
			}
			// Reports fixed bounds of 770 by 50, and setBounds(Rectangle) calls are ignored.
			@Override
			public Rectangle getBounds() {
				return new Rectangle(0, 0, 770, 50);
			}
			@Override
			public void setBounds(Rectangle bounds) {}
		};
		
        // The list panel must be built first: createActionPanel registers the OK action on
        // tableModel, which only exists once this call has run.
        AssistantPanel patientListPanel = createPatientListPanel();
        Component actionPanel = createActionPanel();
        actionPanel.setBounds(0,0,0,0);
                
        this.add(message, "1,1,3,1");
        this.add(patientListPanel, "1,3,3,3");
        this.add(actionPanel, "1,5,3,5");
        
        // Overrides the unconditional enable in createActionPanel; on first build selectedPatient
        // is still null, so OK starts disabled.
        okButton.setEnabled(selectedPatient != null);
        
        this.validate();
        // A non-empty table shows the match message; an empty table, or no table at all, shows the
        // no-match message.
        if (this.tableModel != null && this.tableModel.getFullObjectCount() > 0) {
        	message.setText(LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.patients.selection.match.message"));
        } else {
        	message.setText(LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.patients.selection.nomatch.message"));
        }
    }


    private JPanel createActionPanel() {
       final DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT;
       JPanel retval = new JPanel(new TableLayout(LAYOUT_ACTION_PANEL));
       retval.setOpaque(false);
      
       // One OkAction instance is both the button's action and a listener on the table model, so
       // selection changes can switch the button on and off.
       OkAction action = new  OkAction();
       
       // The override only delegates to the superclass.
       okButton = new AssistantButton(1, action) {
			private static final long serialVersionUID = 5466598532175944349L;
			@Override
			public void setEnabled(boolean enable) {
				super.setEnabled(enable);
			}
       };
      
       // without a table (the database failed) OK stays disabled
       if (tableModel != null) {
           tableModel.addTableAction(action);
       }
       // Cancel does not close anything itself; it asks a yes/no question first.
       cancelButton =  new AssistantButton(1,  new AbstractAction(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.cancel")) {
		
		private static final long serialVersionUID = 5104535433171858848L;

		@Override
		public void actionPerformed(ActionEvent event) {
			String errmsg = driverBundle.getText("device.holter.livetec.patients.warning.message");
			String[] options = new String[]{LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.yes"), LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.no")};
			// Index 0 is the "yes" option; "no" or closing the question box returns another value
			// and leaves the dialog state unchanged.
			if (JOptionPane.showOptionDialog(liveecgPatientSelectDialog, errmsg, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
					null,  options,  options[0]) == 0) {
				liveecgPatientSelectDialog.setCarryOn(false);
			}
			}
       });
       
       // Opens the database/new-patient view instead of choosing from the table.
       newPatientButton = new AssistantButton(1,  new AbstractAction(PadsyText.getText("AssistentSelectDatabase")) {
		
			private static final long serialVersionUID = -7582345874549539602L;
			@Override
			public void actionPerformed(ActionEvent e) {
				selectDbOrNewPatientStep();
			}
		});
       newPatientButton.setToolTipText(driverBundle.getText("device.holter.livetec.recordings.db.new.patient"));
       
       cancelButton.setEnabled(true);
       newPatientButton.setEnabled(true);
       // Temporary; init resets OK from the current selection right after this panel is built.
       okButton.setEnabled(true);
       
       retval.add(cancelButton, "0,0");
       retval.add(newPatientButton, "2,0");
       retval.add(okButton, "4,0");
       
       retval.setVisible(true);
       
       return retval;
    }
    
    /**
     * Reads getSelectedPatient immediately after constructing the view; a non-null result is
     * registered and closes the selection dialog, while null keeps this dialog open for another
     * choice.
     */
    public void selectDbOrNewPatientStep() {
    	String heading = LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.db.patient.title");
		LiveecgSelectDbPatientView newDbPatientView = new LiveecgSelectDbPatientView(
							liveecgPatientSelectDialog.getDeviceDriver().getPadsySession(), 
							liveecgPatient, 
							icon, 
							heading,
							null, null);
		if (newDbPatientView.getSelectedPatient() != null) {
			registerPatient(newDbPatientView.getSelectedPatient());
			liveecgPatientSelectDialog.dispose();
		}
	}

	/**
	 * A null patient is ignored; otherwise the patient and its name, ID and birth date go to the
	 * driver, and the patient also goes to the driver's assistant.
	 */
	private void registerPatient(Patient newPatient) {
		if (newPatient != null) {
			liveecgPatientSelectDialog.getDeviceDriver().setPatient(newPatient);
    		liveecgPatientSelectDialog.getDeviceDriver().setPatientFirstName(newPatient.getFirstname());
    		liveecgPatientSelectDialog.getDeviceDriver().setPatientLastName(newPatient.getLastname());
    		liveecgPatientSelectDialog.getDeviceDriver().setPatientId(newPatient.getPatientId());
    		liveecgPatientSelectDialog.getDeviceDriver().setBirthDate(newPatient.getBirthdate());
    		liveecgPatientSelectDialog.getDeviceDriver().getAmbulantDeviceAssistant()
    				.setPatient(newPatient);
    	logger.log(Level.INFO, "!!!!!!!!! Driver: " + liveecgPatientSelectDialog.getDeviceDriver());
    	logger.log(Level.INFO, "!!!!!!!!! Assistant: " + liveecgPatientSelectDialog.getDeviceDriver().getAmbulantDeviceAssistant());
		}
	}

	/**
	 * Any failure while loading candidates is logged and reported in a warning box, and the panel
	 * is still returned, possibly without a table.
	 */
	public AssistantPanel createPatientListPanel() {
    	AssistantPanel activePanel = new AssistantPanel();
    	activePanel.setLayout(new BorderLayout());
        activePanel.setBorder(new AssistantBorder(LiveecgDeviceDriver.DRIVER_TEXT
                .getText("panel.AssistentPatientLabel")));
        activePanel.setBackground(Color.WHITE);
        activePanel.setOpaque(false);
        
        try {
        	PadsyDatabase padsyDatabase = PadsyServerConnection.getInstance().getPadsyDatabase();

            // tableModel is assigned before the rest of the setup, so it can be non-null even when
            // a later step throws.
            tableModel = new LiveecgAssistantPatientTableAdapter(padsyDatabase,
            		liveecgPatientSelectDialog.getDeviceDriver().getAmbulantDeviceAssistant().getPadsySession()
                        .getPadsyProperties(), this.getClass().getName());

            tableModel.getTable().addMouseListener(new PatientTableListener());

            // Single selection matches the rest of the code, which only ever reads the first
            // selected object.
            tableModel.getTable().getSelectionModel().setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);
            tableModel.getTable().clearSelection();
            
        	JComponent tableComponent = tableModel.getFilterView(false);
        	tableComponent.setBackground(Color.WHITE);
        	activePanel.add(tableComponent, BorderLayout.CENTER);

            // Candidates come from the match search for the LiveECG patient, then are extended by
            // lookups using its pdbKey and, if present, the GDT patient number.
            List<Patient> matchPatients = LiveecgDbPatientSelect.getMatchPatients(liveecgPatient);
            
            String patientId = liveecgPatient.getPdbKey();
            String gdtPatientId = gdtPatient != null ? gdtPatient.getGdtPatientNr() : null;
            LiveecgDbPatientSelect.addPatientsByPatientIdOrGdtIdToMatchPatientList(padsyDatabase, patientId, gdtPatientId, matchPatients);
            
            // The cast requires the list to be an ArrayList; any other list type throws and ends
            // in the catch below.
            tableModel.setData((ArrayList<Patient>) matchPatients);
            
            // Must run after setData, because it walks the loaded rows and may append the LiveECG
            // patient.
            setupSpecialRowsRenderer();
        
            // Clearing again leaves no row selected after the data load and the row marking.
            tableModel.getTable().clearSelection();     
        } catch (Exception e) {
            String errmsg = LiveecgDeviceDriver.DRIVER_TEXT
                    .getText("device.holter.livetec.patients.database.table.error");
            logger.log(Level.SEVERE, errmsg, e);
            JOptionPane.showMessageDialog(null,
                    errmsg,
                    LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.data.invalid"),
                    JOptionPane.WARNING_MESSAGE);
        }
        // removes the third mouse listener registered on the table
        if (tableModel != null) {
            tableModel.getTable().removeMouseListener(tableModel.getTable().getMouseListeners()[2]);
        }
        return activePanel;
    }
    
    /**
     * Appends a "Type" column, installs renderers on every column and tells them which rows are
     * the GDT row and the LiveECG row.
     */
    private void setupSpecialRowsRenderer() {        
		JTable table = tableModel.getTable();
		
    	TableColumn tableColumn = new TableColumn();
    	tableColumn.sizeWidthToFit();
    	tableColumn.setIdentifier("Type");
    	tableColumn.setHeaderValue(LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.newpatient.datasource"));
    	table.getColumnModel().addColumn(tableColumn);
    	
		Font font = table.getFont();
		Font fonttable = new Font(font.getFamily(), Font.PLAIN, 16);
		// Column index 6 gets the type renderer and index 5 the patient-ID renderer; all other
		// columns get the plain special-row renderer, each with a 16-point plain font in the
		// table's font family.
		for (int colinx = 0 ; colinx < table.getColumnModel().getColumnCount(); colinx++) {
			LiveecgSpecialRowCellRenderer cellRenderer =  colinx == 6 ?
					new LiveecgRowColTypeRenderer() : 
						colinx == 5 ?
								new LiveecgRowColPatientIdRenderer() :
									new LiveecgSpecialRowCellRenderer();

			cellRenderer.setTableModel(tableModel);
			cellRenderer.setFont(fonttable);
			TableColumn column = table.getColumnModel().getColumn(colinx);
			column.setCellRenderer(cellRenderer);
		}	
	
		int liveecgMatchCnt = 0;
		int patientcnt = tableModel.getObjectCount();
		// Sized to the row count, so it can hold every row even if all of them match.
		Patient bestmatchPatient[] = new Patient[patientcnt];
		int bestmatchCnt = 0;
		for (int rowinx = 0 ; rowinx < patientcnt ; rowinx++) {
			Patient pat = (Patient)tableModel.getObjectAt(rowinx);
			// A row matching the GDT number is marked as the GDT row and, because of the else-if,
			// is never counted as a LiveECG match.
			if (gdtPatient != null && gdtPatient.getGdtPatientNr().equals(pat.getGdtPatientNr())) {
				for (int colinx = 0 ; colinx < table.getColumnModel().getColumnCount(); colinx++) {
					TableColumn column = table.getColumnModel().getColumn(colinx);
					((LiveecgSpecialRowCellRenderer)column.getCellRenderer()).setGdtRow(pat);
				}
			} else if (pat.getFirstname().equalsIgnoreCase(liveecgPatient.getFirstname()) &&
						pat.getLastname().equalsIgnoreCase(liveecgPatient.getLastname()) &&
						pat.getBirthdate().equals(liveecgPatient.getBirthdate())) {
				liveecgMatchCnt++;
				if (pat.getPatientId() != null && pat.getPatientId().equalsIgnoreCase(liveecgPatient.getPdbKey())) {
					bestmatchPatient[bestmatchCnt++] = pat;
				}
			}
		}
		// With no demographic match the LiveECG patient is appended as an extra row and marked;
		// for example, three name matches with exactly one ID match mark that one row, while two
		// ID matches, or none, mark no row.
		if (liveecgMatchCnt == 0) {
			tableModel.addObject(liveecgPatient);
			for (int colinx = 0 ; colinx < table.getColumnModel().getColumnCount(); colinx++) {
				TableColumn column = table.getColumnModel().getColumn(colinx);
				((LiveecgSpecialRowCellRenderer)column.getCellRenderer()).setLiveecgRow(liveecgPatient);
			}
		} else if (liveecgMatchCnt >= 1 && bestmatchCnt == 1){
			for (int colinx = 0 ; colinx < table.getColumnModel().getColumnCount(); colinx++) {
				TableColumn column = table.getColumnModel().getColumn(colinx);
				((LiveecgSpecialRowCellRenderer)column.getCellRenderer()).setLiveecgRow(bestmatchPatient[bestmatchCnt-1]);
			}
		}	
	}

	/**
	 * True only for a row that equals the LiveECG patient and whose first and last names are both
	 * "Default", ignoring case.
	 */
	private boolean isUndefinedLiveecgPatient(Patient patient) {
		if (patient.getLastname().equalsIgnoreCase("Default") &&
				patient.getFirstname().equalsIgnoreCase("Default") &&
				liveecgPatient.equals(patient)) {
				return true;
		} else {
			return false;
		}
	}

    /**
     * Clicking the "Default" row sends the user to the database/new-patient step and clears the
     * selection; any other clicked patient becomes selectedPatient and is logged.
     */
    protected class PatientTableListener extends MouseAdapter { 
        
        @Override
        public void mouseClicked(MouseEvent e) {
            if (tableModel.getSelectedObjects().size() > 0) {
                Patient patient = (Patient) tableModel.getSelectedObjects().get(0);
                if (patient != null) {
                    if (isUndefinedLiveecgPatient(patient)) {
                    	selectDbOrNewPatientStep();
                    	tableModel.setSelectedObjects(null);
                    } else {
                        selectedPatient = patient;
                        selectedPatient.logPatient("selected");
                    }
                }
            }
        }
    }
    
    class OkAction extends TableAction {
		
    private static final long serialVersionUID = 7836246241884747070L;
    final DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT;
		
		OkAction() {
		super(PadsyText.getText("OK"), null, PadsyText.getText("AssistentChoosePatientAction"), true);
		if (selectedPatient == null) {
			setEnabled(false);
		}
	}

		public void objectModified(Object o) {
			super.objectModified(o);
		}
	
		/**
		 * The "Default" row never becomes selectedPatient, so OK stays disabled for it.
		 */
		@Override
		public void selectionChanged(ArrayList c) {
			// The "Default" device row never becomes selectedPatient, and no selection leaves none.
			if (c != null && c.size() > 0 && c.get(0) instanceof Patient && !isUndefinedLiveecgPatient((Patient)c.get(0))) {
				selectedPatient = (Patient)c.get(0);
			} else {
				selectedPatient = null;
			}
			// Superclass notification runs first; then the enabled state is recomputed from the
			// new selectedPatient.
			super.selectionChanged(c);
			setEnabled(selectedPatient != null);
		}

		/**
		 * Builds a confirmation text from the selected patient; the ID line appears only for a
		 * non-empty ID and the GDT line only for a non-empty GDT number.
		 */
		public void actionPerformed(ActionEvent event) {	

			String gdtNr = selectedPatient.getGdtPatientNr() != null ? selectedPatient.getGdtPatientNr() : "";
			String errmsg = driverBundle.getText("device.holter.livetec.patients.warning.assign.message");
			
			if (selectedPatient.getPatientId() != null && selectedPatient.getPatientId().length() > 0) {
				errmsg += ("  ID: " + selectedPatient.getPatientId() + "\n");
			}
			errmsg += ("  Name: " + selectedPatient.getLastname() + ", " + selectedPatient.getFirstname() + 
						"\n  Geburtsdatum: " + PadsyDateFormat.format(selectedPatient.getBirthdate(), 100) +
						(gdtNr.length() > 0 ? ("\n  GDT: " + gdtNr) : ""));
			String[] options = new String[]{PadsyText.getText("OK"), LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.cancel")};
			// Only index 0 (OK) registers the patient, logs it and closes the dialog; the Cancel
			// option or closing the box leaves the selection dialog open.
			if (JOptionPane.showOptionDialog(liveecgPatientSelectDialog, errmsg, title , JOptionPane.YES_NO_OPTION,  JOptionPane.WARNING_MESSAGE,
					null,  options,  options[0]) == 0)  {
				registerPatient(selectedPatient);
				logger.log(Level.INFO, "selected Patient: " + selectedPatient.getRecordID() + " " + selectedPatient.getLastname());
			    liveecgPatientSelectDialog.dispose();
			}
		}
    } 
    
    private String getPatientId(Patient selectedPatient) {
		String patientid =  (selectedPatient.getPatientId() == null ||
				selectedPatient.getPatientId().length() == 0) &&
				(selectedPatient.getPdbKey() != null ||	selectedPatient.getPdbKey().startsWith("PDB-")) &&
				(selectedPatient.getGdtPatientNr() == null || selectedPatient.getGdtPatientNr().length() == 0) ?
				selectedPatient.getPdbKey() : selectedPatient.getPatientId();
		return (patientid != null && patientid.startsWith("PDB-")) ? "" : patientid;
	}
}
