/* Example that does the host application's part for the LIVETEC ECG driver: device settings,
 * the assistant frame with its record panel and progress view, setup, connect, and the import
 * of the recordings once a patient has been chosen. Start: LivetecHostExample CARD_FOLDER;
 * the settings are kept in device.properties, a GDT patient can be given as
 * -Dgdt.patient=Nachname,Vorname,TT.MM.JJJJ,GDT-Nr. */
package com.privovia.padsy;

import com.privovia.cardiolight.data.filter.FilterService;
import com.privovia.database.Patient;
import com.privovia.ecg.filter.FilterSettings;
import com.privovia.hardware.Device;
import com.privovia.hardware.DeviceSetupPanel;
import com.privovia.hardware.ambulant.assistent.AmbulantDeviceAssistant;
import com.privovia.hardware.ambulant.assistent.AssistantFrame;
import com.privovia.hardware.ambulant.assistent.RecordPanel;
import com.privovia.hardware.ambulant.holter.HolterAmbulantDeviceInfo;
import com.privovia.hardware.ambulant.holter.HolterReadInfo;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.install.ConfigDevice;
import com.privovia.util.progress.ProgressViewPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class LivetecHostExample {

	private static final Logger logger = Logger.getLogger(LivetecHostExample.class.getName());

	private final ConfigDevice configDevice;
	private final LiveecgDeviceDriver driver;
	private final AssistantFrame frame = new AssistantFrame("LIVETEC ECG");
	private final PadsySession session = new PadsySession(frame);
	private final AmbulantDeviceAssistant assistant = new AmbulantDeviceAssistant(session);
	private final RecordPanel recordPanel = new RecordPanel();
	private final ProgressViewPanel progressPanel = new ProgressViewPanel();
	private final JPanel infoPanel = new JPanel(new BorderLayout());

	LivetecHostExample(String cardFolder) throws PadsyException {
		configDevice = new ConfigDevice(new File("device.properties"));
		if (cardFolder != null) {
			configDevice.setParameter("drivename", new File(cardFolder).getAbsolutePath());
		}
		driver = new LiveecgDeviceDriver(configDevice);
		driver.setPadsySession(session);
		driver.setAmbulantDeviceAssistent(assistant);
		driver.setRecordPanel(recordPanel);

		JButton setup = new JButton("Einrichten");
		setup.addActionListener(e -> setup());
		JButton connect = new JButton("Karte lesen");
		connect.addActionListener(e -> connect());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(setup);
		buttons.add(connect);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.add(recordPanel, BorderLayout.NORTH);
		content.add(infoPanel, BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(progressPanel, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		content.add(south, BorderLayout.SOUTH);
		frame.setContentPane(content);
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setSize(640, 360);
		frame.setLocationRelativeTo(null);
	}

	/** The three setup panels; on OK each saves its settings, then the driver stores them. */
	private void setup() {
		DeviceSetupPanel[] panels = driver.getSetupPanel(new Device(driver.getDeviceName(), driver));
		JTabbedPane tabs = new JTabbedPane();
		for (DeviceSetupPanel panel : panels) {
			tabs.addTab(panel.getTitle(), panel);
		}
		if (JOptionPane.showConfirmDialog(frame, tabs, "Einrichten", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
			for (DeviceSetupPanel panel : panels) {
				panel.saveSettings();
			}
			driver.install(configDevice);
			try {
				configDevice.save();
			} catch (PadsyException e) {
				session.showException("Einrichten", null, e, null, null, null);
			}
		}
	}

	private void connect() {
		try {
			assistant.setPatient(null);
			driver.connect();
			String gdt = System.getProperty("gdt.patient");
			if (gdt != null) {
				String[] fields = gdt.split(",");
				Patient gdtPatient = new Patient(fields[1], fields[0], PadsyDateFormat.parse(fields[2]));
				gdtPatient.setGdtPatientNr(fields[3]);
				driver.registerGdtPatient(gdtPatient);
				System.out.println("GDT patient " + driver.getGdtPatientProfile() + ", differs from the card: "
						+ driver.isGdtPatientDiff());
			}
		} catch (Exception e) {
			session.showException("LIVETEC ECG", "Die Karte konnte nicht gelesen werden.", e, null, null, null);
		}
	}

	/** Once the assistant has a patient: the device info, then the import. */
	private void importRecordings(Patient patient) throws Exception {
		if (patient.getRecordID() == 0) {
			// the card's own patient is not in the database yet
			PadsyServerConnection.getInstance().getPadsyDatabase().addRecord(patient, session.getPadsyUser());
		}
		HolterAmbulantDeviceInfo deviceInfo = (HolterAmbulantDeviceInfo) driver.getAmbulantDeviceInfo(null);
		SwingUtilities.invokeLater(() -> {
			infoPanel.removeAll();
			infoPanel.add(deviceInfo.getInfoPanel(), BorderLayout.CENTER);
			frame.validate();
		});
		System.out.println("device " + deviceInfo.getSerialNumber() + ": " + deviceInfo.getRecordingInfo());
		HolterReadInfo[] infos = driver.getReadProgress().read(session, progressPanel,
				new FilterService(new FilterSettings(false, false, false)), patient);
		for (HolterReadInfo info : infos) {
			System.out.println("recording " + info.getHolterRecording().getStart() + ", " + info.getRecordingLength()
					+ " ms, pacer spikes " + info.getPacerSpikes().length + ", markers " + info.getEventMarkers().length
					+ ", DAT " + info.getDatFileManager().getFile());
		}
		System.out.println("imported " + infos.length + " recordings for " + patient.getPdbKey());
	}

	/** The driver moves the frame off the screen while its windows are open; without a patient it comes back here. */
	private void showFrameAgain() {
		if (frame.getX() < 0 && assistant.getPatient() == null
				&& Arrays.stream(Window.getWindows()).noneMatch(w -> w != frame && w.isShowing())) {
			frame.setLocationRelativeTo(null);
		}
	}

	public static void main(String[] args) throws Exception {
		LivetecHostExample host = new LivetecHostExample(args.length > 0 ? args[0] : null);
		SwingUtilities.invokeAndWait(() -> {
			host.frame.setVisible(true);
			host.connect();
		});
		while (host.frame.isDisplayable()) {
			Patient patient = host.assistant.getPatient();
			if (patient != null) {
				host.assistant.setPatient(null);
				try {
					host.importRecordings(patient);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "import failed", e);
					host.session.showException("LIVETEC ECG", "Der Import ist fehlgeschlagen.", e, null, null, null);
				}
			}
			SwingUtilities.invokeAndWait(host::showFrameAgain);
			Thread.sleep(200);
		}
		System.exit(0);
	}
}
