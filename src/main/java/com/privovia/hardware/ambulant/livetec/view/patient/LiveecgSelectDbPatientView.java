/*
 * Shows an assistant dialog in which the user picks a patient from the database table or creates a
 * new one for a Liveecg recording. The constructor builds the table panel first and the button
 * panel second, then shows the dialog itself. Every way of choosing a patient writes the shared
 * field selectedPatient, which callers read through getSelectedPatient once construction returns.
 * Double-clicking a row accepts that patient at once. The OK button asks for confirmation first,
 * and the new-patient button hands over to LiveecgNewDbPatientView.
 */
package com.privovia.hardware.ambulant.livetec.view.patient;

import com.privovia.database.DatabaseException;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.assistent.AssistantBorder;
import com.privovia.hardware.ambulant.assistent.AssistantButton;
import com.privovia.hardware.ambulant.assistent.AssistantDialog;
import com.privovia.hardware.ambulant.assistent.AssistantPanel;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.view.patient.util.LiveecgAssistantPatientTableAdapter;
import com.privovia.hardware.ambulant.livetec.view.patient.util.actions.LiveecgVoiceMessageAction;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyServerConnection;
import com.privovia.padsy.PadsySession;
import com.privovia.padsy.PadsyText;
import com.privovia.util.table.TableAction;
import com.privovia.util.textblocks.TextBlockManager;
import com.privovia.util.voice.VoiceMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class LiveecgSelectDbPatientView extends AssistantDialog
{
	private static final long serialVersionUID = 3226549962158597175L;


	private static final Logger logger = Logger.getLogger(LiveecgSelectDbPatientView.class.getName());


	private PadsySession padsySession;

	private VoiceMessage voiceMessage;



	/**
	 * Set by initPanel and stays null if creating the patient table failed; the button panel
	 * checks for that before registering the OK action.
	 */
	private LiveecgAssistantPatientTableAdapter tableModel;

	/**
	 * Only passed on to the new-patient dialog opened by the new-patient button.
	 */
	private Patient oldPatient;



	/**
	 * Result of the dialog: null until a patient is confirmed, double-clicked or created, and
	 * reset to null when the OK confirmation is declined.
	 */
	private Patient selectedPatient;


	private String titleString;
	private Icon titleIcon;
	private TextBlockManager textBlockManager;
	

	public LiveecgSelectDbPatientView(PadsySession padsySession,
				Patient oldPatient,
				Icon titleIcon, String titleString,
				TextBlockManager textBlockManager,
				VoiceMessage voiceMessage)
	{
		super(padsySession.getMainFrame(),
				titleIcon,
				titleString,
				true);
		
		this.oldPatient = oldPatient;
		this.padsySession = padsySession;

		this.titleString = titleString;
		this.titleIcon = titleIcon;

		this.textBlockManager = textBlockManager;

		this.voiceMessage = voiceMessage;

		/*
		 * Dialog initialisieren
		 */
		getMainPanel().setLayout(new BorderLayout());
		getMainPanel().setBackground(Color.WHITE);
		getMainPanel().setOpaque(false);
		
		/*
		 * Aktive Panele hinzufügen
		 */
		getMainPanel().add(initPanel(),BorderLayout.CENTER);


		// ControlPanel must be built after initPanel has run, because its constructor reads
		// tableModel to hook the OK action into the table.
		getMainPanel().add(new ControlPanel(),BorderLayout.SOUTH);
		


		
		/*
		 * Darstellung erzwingen
		 */
		getMainPanel().validate();
		// The dialog is shown from within the constructor, so the caller has no separate step to
		// open it.
		this.setVisible(true);

	}


	/**
	 * Builds the centre panel holding a filterable table of the patients returned by
	 * getPatients(null, false). Any exception while setting up the table is logged and shown as a
	 * warning, and the titled panel is returned without a table; tableModel then stays null if the
	 * adapter itself was not created.
	 */
	public AssistantPanel initPanel()
	{
		AssistantPanel activePanel = new AssistantPanel();



		activePanel.setLayout(new BorderLayout());
		activePanel.setBorder(new AssistantBorder(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.AssistentPatientLabel")));
		activePanel.setBackground(Color.WHITE);
		activePanel.setOpaque(false);


		try
		{
			PadsyDatabase padsyDatabase = PadsyServerConnection.getInstance().getPadsyDatabase();

			tableModel = new LiveecgAssistantPatientTableAdapter(padsyDatabase,
						padsySession.getPadsyProperties(),
						this.getClass().getName())
			{

				@Override
				protected void initTableData() throws DatabaseException
				{
					ArrayList<Patient> buffData = new ArrayList<Patient>();

					ArrayList<Patient> patienten = padsyDB.getPatients(null, false);
					
					for(int i=0;i<patienten.size();i++)
					{
						buffData.add(patienten.get(i));
					}

					this.setData(buffData);
					
				}
				
			};

			tableModel.getTable().addMouseListener(new PatientTableListener());


			// Single selection keeps OK and the double-click acting on one patient, the first
			// element of getSelectedObjects.
			tableModel.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tableModel.getTable().clearSelection();

			JComponent tableComponent = tableModel.getFilterView(false);
			tableComponent.setBackground(Color.WHITE);
			activePanel.add(tableComponent,BorderLayout.CENTER);

		}
		catch (Exception e)
		{
			final String errmsg = LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.patients.database.table.error");

			logger.log(Level.SEVERE, errmsg, e);

			JOptionPane.showMessageDialog(null,
					errmsg,
					LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.data.invalid"),
					JOptionPane.WARNING_MESSAGE);
		}

		return activePanel;
	}




	/**
	 * Button row below the table, all in row 1 of LAYOUT_SIZES: cancel in column 0, the optional
	 * voice-message button in column 2, new patient in column 4 and OK in column 6.
	 */
	public class ControlPanel extends JPanel
	{
		private static final long serialVersionUID = -7543862058754772164L;

		private final double[][] LAYOUT_SIZES = 
		{
					{-2.0,-1.0,-2.0,-1.0,-2.0,-1.0,-2.0},
					{12.0,-2.0}
		};


		public ControlPanel()
		{
			setLayout(new TableLayout(LAYOUT_SIZES));


			AssistantButton cancelButton = new AssistantButton(1, new CancelAction());

			AssistantButton manuellButton = new AssistantButton(3, new ManuellAction());
			
			final OkAction action = new OkAction();
			AssistantButton okButton = new AssistantButton(1, action);
			// Registers OK as a table action so its enabled state can follow the table selection;
			// without a table (the database failed) OK stays disabled.
			if (tableModel != null) {
				tableModel.addTableAction(action);
			}

			AssistantButton voiceMessageButton = null;

			if (voiceMessage != null)
			{
				voiceMessageButton = new AssistantButton(1,
						new LiveecgVoiceMessageAction(voiceMessage));
				add(voiceMessageButton,"2, 1");
			}

			add(cancelButton,"0,1");
			add(manuellButton,"4,1");
			add(okButton,"6,1");

		}

		class CancelAction extends AbstractAction
		{

			private static final long serialVersionUID = -1185324646453330165L;

			CancelAction()
			{
				super(LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.cancel"));
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				LiveecgSelectDbPatientView.this.setVisible(false);
				LiveecgSelectDbPatientView.this.dispose();
			}
		}





		class OkAction extends TableAction
		{

			private static final long serialVersionUID = 7836246241884747070L;

			final DriverBundle driverBundle = LiveecgDeviceDriver.DRIVER_TEXT;

			OkAction()
			{
				super(PadsyText.getText("OK"),
						null,
						PadsyText.getText("AssistentChoosePatientAction"), true);

				// selectedPatient is still null while the panel is being built, so OK starts out
				// disabled.
				if(selectedPatient==null)
				{
					setEnabled(false);	
				}
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Takes the first selected row; single selection mode makes it the only one.
				final Patient patient = (Patient) tableModel.getSelectedObjects().get(0);

				if (patient == null)
				{
					return;
				}

				final String gdtNr = (patient.getGdtPatientNr() != null) ? patient.getGdtPatientNr() : "";
				String errmsg = driverBundle.getText("device.holter.livetec.patients.warning.assign.message");

				// The confirmation text is the bundle message plus one line per detail. The ID
				// line appears only for a non-empty ID and the GDT line only for a non-empty GDT
				// number, so a patient without both shows just name and birth date.
				if ((patient.getPatientId() != null) && (patient.getPatientId().length() > 0))
				{
					errmsg += ("  ID: " + patient.getPatientId() + "\n");
				}

				errmsg += ("  Name: " + patient.getLastname() + ", " + patient.getFirstname() + "\n  Geburtsdatum: "
					+ PadsyDateFormat.format(patient.getBirthdate(), 100)
					+ ((gdtNr.length() > 0) ? ("\n  GDT: " + gdtNr) : ""));

				final String[] options = {PadsyText.getText("OK"), LiveecgDeviceDriver.DRIVER_TEXT.getText("panel.cancel")};


				// YES_OPTION is 0, the index of the OK entry in options. Choosing cancel or
				// closing the option dialog (CLOSED_OPTION) takes the else branch and clears
				// selectedPatient.
				if(JOptionPane.showOptionDialog(LiveecgSelectDbPatientView.this,
							errmsg,
							titleString,
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE,
							null,
							options,
							options[0]) == JOptionPane.YES_OPTION)
				{
					LiveecgSelectDbPatientView.this.setVisible(false);
					LiveecgSelectDbPatientView.this.dispose();

					selectedPatient = patient;

					//
					//--- der ausgewählte Patient wird geloggt ---
					//
					if (selectedPatient != null)
					{
						selectedPatient.logPatient("selected");
					}
				}
				else
				{
					selectedPatient = null;
				}

			}

			@Override
			public void objectModified(Object record)
			{
				super.objectModified(record);
			}

			@Override
			public void selectionChanged(ArrayList records)
			{
				super.selectionChanged(records);
			}
		}


		/**
		 * Closes this dialog and opens the new-patient dialog with the same session, old patient,
		 * icon, text blocks and voice message. A patient returned by it becomes the result, while
		 * null leaves selectedPatient as it was.
		 */
		class ManuellAction extends AbstractAction
		{

			private static final long serialVersionUID = 4496951354679884428L;

			ManuellAction()
			{
				super(PadsyText.getText("NewPatient"));
			}

			public void actionPerformed(ActionEvent e)
			{
				LiveecgSelectDbPatientView.this.setVisible(false);
				LiveecgSelectDbPatientView.this.dispose();

				String heading = LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.new.patient.title");

				LiveecgNewDbPatientView newPatientView = new LiveecgNewDbPatientView(
						padsySession,
						oldPatient,
						titleIcon, heading,
						textBlockManager,
						voiceMessage,
						true);

				Patient patient = newPatientView.getPatient();
				if (patient != null)
				{
					selectedPatient = patient;
				}

			}
		}


	}



	/**
	 * A double-click on a selected row accepts that patient without the confirmation step OK uses,
	 * logs it and closes the dialog.
	 */
	protected class PatientTableListener extends MouseAdapter
	{

		@Override
		public void mouseClicked(MouseEvent e)
		{
			if (!e.isConsumed())
			{
				if((e.getClickCount() == 2)
							&& (tableModel.getSelectedObjects().size() > 0))
				{
					selectedPatient = (Patient) tableModel.getSelectedObjects().get(0);
					
					//
					//--- der ausgewählte Patient wird geloggt ---
					//
					if (selectedPatient != null)
					{
						selectedPatient.logPatient("selected");
					}

					setVisible(false);
					dispose();

				}

				// Every unconsumed click is consumed, single clicks included, so the check above
				// lets each event be handled here only once.
				e.consume();
			}
		}


	}


	
	/**
	 * @return Returns the ausgewählter Patient.
	 */
	public Patient getSelectedPatient()
	{
		// Null when the dialog was cancelled, the OK confirmation was declined, the table could
		// not be loaded, or the new-patient dialog returned no patient.
		return selectedPatient;
	}
	
	


}
