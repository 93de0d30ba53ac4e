/*
 * Reads ambulant ECG recordings from a LIVETEC recorder's memory card, which is mounted as a
 * drive. connect() drives the flow. It checks the drive and the DAT file, builds an ordered list
 * of LiveECG files for the base class to parse, and validates the headers and data. It also asks
 * the user to confirm, then opens the recordings dialog. The other entry points (disconnect,
 * isConnected, getAmbulantDeviceInfo) share one semaphore and the connected, cardRemoved and
 * serialNumber flags. Patient getters can be redirected to a registered GDT patient. Drive name,
 * split length and autocalc persist through a ConfigDevice.
 */
package com.privovia.hardware.ambulant.livetec;

import com.privovia.cardiolight.CardiolightText;
import com.privovia.cardiolight.sdk.livetec.liveecg.LiveecgDeviceDriverInterface;
import com.privovia.database.Patient;
import com.privovia.ecg.ableitung.Ableitung;
import com.privovia.ecg.ableitung.AbleitungsFactory;
import com.privovia.ecg.ableitung.AbleitungsSystem;
import com.privovia.graphics.PadsyFont;
import com.privovia.graphics.TableLayout;
import com.privovia.hardware.CardDriverService;
import com.privovia.hardware.CardDummyInterface;
import com.privovia.hardware.Device;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.DeviceInfoPanel;
import com.privovia.hardware.DeviceSetupPanel;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.Interface;
import com.privovia.hardware.ambulant.AmbulantDeviceDataListener;
import com.privovia.hardware.ambulant.AmbulantDeviceInfo;
import com.privovia.hardware.ambulant.Battery;
import com.privovia.hardware.ambulant.PatientInfo;
import com.privovia.hardware.ambulant.RecordingInfo;
import com.privovia.hardware.ambulant.Storage;
import com.privovia.hardware.ambulant.assistent.AmbulantDeviceAssistant;
import com.privovia.hardware.ambulant.assistent.AssistantFrame;
import com.privovia.hardware.ambulant.assistent.AssistantStep;
import com.privovia.hardware.ambulant.assistent.RecordPanel;
import com.privovia.hardware.ambulant.holter.CardReader;
import com.privovia.hardware.ambulant.holter.HolterAmbulantDevice;
import com.privovia.hardware.ambulant.holter.HolterAmbulantDeviceDriver;
import com.privovia.hardware.ambulant.holter.HolterAmbulantDeviceInfo;
import com.privovia.hardware.ambulant.holter.HolterReadProgress;
import com.privovia.hardware.ambulant.holter.HolterRecordingInfo;
import com.privovia.hardware.ambulant.holter.HolterStartConfiguration;
import com.privovia.hardware.ambulant.holter.HolterStartProgress;
import com.privovia.hardware.ambulant.livetec.file.LiveecgFileWorker;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.hardware.ambulant.livetec.view.LiveecgExceptionView;
import com.privovia.hardware.ambulant.livetec.view.device.LiveecgDeviceConfigPanel;
import com.privovia.hardware.ambulant.livetec.view.device.LongRecordingsSettingsPanel;
import com.privovia.hardware.ambulant.livetec.view.patient.LiveecgSelectPatientListDialog;
import com.privovia.hardware.ambulant.livetec.view.recording.LiveecgRecordingsDialog;
import com.privovia.install.ConfigDevice;
import com.privovia.nativecode.media.RemovableMedia;
import com.privovia.oem.OemManager;
import com.privovia.padsy.Energizer;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyException;
import com.privovia.padsy.PadsySession;
import com.privovia.padsy.PadsyText;
import com.privovia.util.ArtefactInfo;
import com.privovia.util.Praktisch;
import com.privovia.util.Semaphore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LiveecgDeviceDriver extends LiveecgFileWorker implements HolterAmbulantDeviceDriver, CardReader,
		LiveecgDeviceDriverInterface {
	
	private static Logger logger = Logger.getLogger(LiveecgDeviceDriver.class.getName());

	public static DriverBundle DRIVER_TEXT = new DriverBundle(LiveecgDeviceDriver.class);

	/**
	 * Split lengths in milliseconds. The 24-hour value is 86,400,000 and the 48-hour value is
	 * 172,800,000, so both fit in an int. The 24-hour value is both the field default and the
	 * fallback when the config has no split property.
	 */
	public static final int SPLIT_24_HOUR = 24 * 60 * 60 * 1000;
	public static final int SPLIT_48_HOUR = 48 * 60 * 60 * 1000;

	private static final String DRIVE_STRING_KEY = "drivename";

	/**
	 * Sentinel meaning that no drive name or card serial number has been set yet.
	 */
	private static final String NO_VALUE_STRING = "-NO-VALUE-";

	private static final String LIVEECG_PREFIX = "LiveECG_";

	/**
	 * Fixed mount path that loadConfig uses on macOS when no drive name was passed in.
	 */
	public static final String OSX_DRIVE_NAME =
		File.separator + "Volumes" + File.separator + "PRIVOVIA_ATA";

	private static final String DEVICEDRIVER_NAME = DRIVER_TEXT.getFormattedText("company.driverFor", "LIVETEC ECG");

	private static final String VENDOR_NAME = OemManager.getOemHandler().getVendorName();

	private static final String GDT_EXAMINATION_TYPE = "EKG04";

	/**
	 * Checked by checkDatFile and datFileChanged. Built from the prefix, type 0 and index 00, it
	 * matches "LiveECG_0.00" case-insensitively, so it is also the first type-0 file in the import
	 * list.
	 */
	private static final String LIVEECG_DAT_FILE_NAME = "liveECG_0.00";

	private static final String SPLIT_PROPERTY = "LongRecordingsSplitInMS";
	private static final String AUTOCALC_PROPERTY = "Autocalc";


	private static final String SMALL_ICON_NAME = "LivetecSmallIcon.jpg";
	private static final String ICON_NAME = "LivetecIcon.jpg";

	private static ImageIcon SMALL_ICON = null;
	private static ImageIcon ICON = null;

	private static final double[][] LAYOUT_INFO_PANEL = {
		{ -2D, 12D, -2D },
		{ 17D, 3D , 17D, -1D, -2D }
	};

	// device specific property strings
	private String driveName = NO_VALUE_STRING;
	
	/**
	 * Build number and version reported by getBuildNo and getVersion.
	 */
	private ArtefactInfo artefactInfo = ArtefactInfo.getArtefactInfo("Livetec");

	private ConfigDevice configDevice;

    private CardDummyInterface cardDummyInterface;

	/**
	 * Replaced from the config in loadConfig and from the long-recordings panel in saveConfig.
	 */
	private int splitOfLongRecordingsInMs = SPLIT_24_HOUR;

	private boolean autoCalc = false;

	/**
	 * Created lazily and then reused by getReadProgress, so each driver has at most one.
	 */
	LiveecgDeviceReadProgress liveecgDeviceReadProgress = null;

	/**
	 * Set in connect from the removable-media check. Only when it is true do ejectVolume and
	 * cancelConnection act on the drive.
	 */
	private boolean removable = false;

	/**
	 * Filled by getSetupPanel in a fixed order: info panel, config panel, then long-recordings
	 * panel. saveConfig casts slot 2, so getSetupPanel must run before install.
	 */
	DeviceSetupPanel[] deviceSetupPanels = new DeviceSetupPanel[3];

	/**
	 * Kept after createInfoPanel so that ejectVolume can refresh the state text shown in the info
	 * panel.
	 */
	private JLabel stateInfoLabel = null;

	private PatientInfo patientInfo = null;

	/**
	 * connected and cardRemoved are set by connect, ejectVolume and disconnect. isConnected
	 * requires connected true, cardRemoved false and an unchanged serial number.
	 */
	private boolean connected = false;
	private boolean cardRemoved = false;
	private RemovableMedia removableMedia = null;
	private String serialNumber = NO_VALUE_STRING;

	/**
	 * Guards the card. connect only proceeds when tryAcquire succeeds, while disconnect,
	 * isConnected and getAmbulantDeviceInfo block in acquire. Every exit path must call release,
	 * or later callers block.
	 */
	private final Semaphore available = new Semaphore();
	
	private PadsySession padsySession;

	private AmbulantDeviceAssistant ambulantDeviceAssistant = null;
	
	/**
	 * Set only by registerGdtPatient. When useGdtPatient is true, the patient getters return this
	 * patient's data instead of the file's.
	 */
	private Patient gdtPatient = null;
	private boolean useGdtPatient = false;

	RecordPanel recordPanel =null;


	/**
	 * Constructor for a non installed Driver
	 */
	public LiveecgDeviceDriver() {
    	// No ConfigDevice here, so driveName keeps the sentinel, and configDevice stays unset for
    	// setAutoCalc and getConfigDevice.
    	cardDummyInterface = new CardDummyInterface(driveName ,DRIVER_TEXT.getText("device.holter.cardTitle"));

	}

	/**
	 * Constructor for an installed Driver (normal usage)
	 */
	public LiveecgDeviceDriver(ConfigDevice configDevice) {
		// Settings come entirely from the config: drive name, split and, except on macOS,
		// autocalc.
		init(configDevice);
	}

	/**
	 * Constructor for a non installed Driver
	 * 
	 * @param driveName
	 *            String with drive name
	 */
	public LiveecgDeviceDriver(String driveName) {
		this.driveName = driveName;
    	cardDummyInterface = new CardDummyInterface(driveName ,DRIVER_TEXT.getText("device.holter.cardTitle"));
	}

	/**
	 * Constructor for an installed Driver with override defaults (normal usage)
	 * 
	 * @param configDevice
	 * @param driveName
	 */
	public LiveecgDeviceDriver(ConfigDevice configDevice, String driveName) {
		// On systems other than macOS, loadConfig inside init replaces this name with the
		// configured one. On macOS, a name passed here is kept instead of the fixed volume path.
		this.driveName = driveName;
		init(configDevice);
	}
	private void init(ConfigDevice configDevice) {
 		// The config is loaded before the card interface is created, so the interface is named
 		// after the final drive name.
 		this.configDevice = configDevice;
		loadConfig(configDevice);
		cardDummyInterface = new CardDummyInterface(driveName ,DRIVER_TEXT.getText("device.holter.cardTitle"));
	}

	/* permanent info */

	public File getVoiceMessage() {
		return null;
	}

	public boolean hasVoiceMessage() {
		return false;
	}

	public HolterRecordingInfo getRecordingInfo() throws DeviceException {

		patientInfo = getPatientInfo();

		// Missing values fall back to defaults: a null start date becomes the current time, and a
		// length of zero or less becomes 10,000 ms. The total length is cast to int before it is
		// handed over.
		HolterRecordingInfo holterRecordingInfo = new HolterRecordingInfo(patientInfo,
				getStartDate() != null ? getStartDate() : new Date(),
				(int) (getTotalRecordingLengthInMs() <= 0 ? 10000L : getTotalRecordingLengthInMs()),
				getLeadSystem(),
				hasPacemakerSpikeDetection(), 
				getRecordingState(),
				getBreakCode(),
				getRecNr()
		);

		if (hasVoiceMessage()) {
			holterRecordingInfo.setVoiceMessage(getVoiceMessage());
		}
		return holterRecordingInfo;
	}

	/**
	 * Built through the overridden getters, so it reflects the GDT patient when that one is
	 * active.
	 */
	public PatientInfo getPatientInfo() {

		String idNumber = getPatientId();
		String lastname = getPatientLastName();
		String firstname = getPatientFirstName();
		Date birthdate = getPatientBirthDate();
		return new PatientInfo(idNumber, firstname, lastname, birthdate);

	}

	public Patient getPatient() {
		if(useGdtPatient) {
			return gdtPatient;
		}else {
			return patient;
		}
	}
	
	public String getPatientId() {
		if(useGdtPatient) {
			return gdtPatient.getPatientId();
		}else {
			return super.getPatientId();
		}
	}

	public String getPatientLastName() {
		if(useGdtPatient) {
			return gdtPatient.getLastname();
		}else {
			return super.getPatientLastName();
		}
	}

	public String getPatientFirstName() {
		if(useGdtPatient) {
			return gdtPatient.getFirstname();
		}else {
			return super.getPatientFirstName();
		}
	}
	
	public Date getPatientBirthDate() {
		if(useGdtPatient) {
			return gdtPatient.getBirthdate();
		}else {
			return super.getPatientBirthDate();
		}
	}

	public AbleitungsSystem getLeadSystem() throws DeviceException {

		// Three fixed leads are taken from the factory. The number of leads and their codes do not
		// depend on the card contents.
		Ableitung[] ableitung = {
				AbleitungsFactory.getAbleitung(22),
				AbleitungsFactory.getAbleitung(23),
				AbleitungsFactory.getAbleitung(24),
		};

		return new AbleitungsSystem("LIVEECG-Ableitungen", ableitung);
	}

	/**
	 * Returns 0 when the card is not connected or the header is not valid, 2 for a valid recording
	 * that has not been read, and 3 for one that has been read. hasRecording, isRead and the
	 * info-panel state text index on these codes.
	 */
	private int getRecordingState() {

		int recstate = 0;

		if(connected && isHeaderOk()){

			if (hasBeenRead()) {
				recstate = 3;
			} else {
				recstate = 2;
			}
		}
		logger.fine("Recording state <"+recstate+">; connected <"+connected+
				">; isheader <"+isHeaderOk()+">");
		return recstate;
	}

	private int getBreakCode() {
		return getAbortCode();
	}

	private String getRecNr() {	
		return "LIVEECG";
	}

	/**
	 * An interruption is only logged, and the method returns without holding the semaphore.
	 * Callers still call release afterwards.
	 */
	protected void acquire() {
		try {
			logger.finest("§ acquire start");
			available.acquire();
		} catch (InterruptedException e) {
			logger.log(Level.WARNING, "wait interrupted", e);
		}
	}

	protected void release() {
		logger.finest("§ release start");
		available.release();
	}

	/**
	 * On macOS the drive name falls back to the fixed volume path and autocalc is not read from
	 * the config. On other systems the drive name comes from the config, or the sentinel when it
	 * is absent. A split value that is not numeric makes parseInt throw NumberFormatException.
	 */
	private void loadConfig(ConfigDevice configDevice) {
		if( Praktisch.isOSX() ){
			this.driveName =  (driveName == NO_VALUE_STRING )?  OSX_DRIVE_NAME : driveName;
		} else {
			driveName = configDevice.getParameter(DRIVE_STRING_KEY, NO_VALUE_STRING);
			autoCalc = Boolean.parseBoolean(configDevice.getParameter(AUTOCALC_PROPERTY,"false" ));
		}
		splitOfLongRecordingsInMs = Integer.parseInt(
				configDevice.getParameter(SPLIT_PROPERTY, String.valueOf(SPLIT_24_HOUR)));
	}

	/**
	 * The split is always taken from the long-recordings panel. The three parameters are only
	 * written on systems other than macOS, so there nothing reaches the config. The config is not
	 * saved here.
	 */
	private void saveConfig(ConfigDevice configDevice) {
		// get current longRecordingsSettings panel from device setup panel array
		LongRecordingsSettingsPanel longRecordingsSettingsPanel = (LongRecordingsSettingsPanel) deviceSetupPanels[2];

		splitOfLongRecordingsInMs =
			(int) longRecordingsSettingsPanel.getSplitOfLongRecordingsInMs();

		if( !Praktisch.isOSX() ) {
			configDevice.setParameter(DRIVE_STRING_KEY, driveName);
			configDevice.setParameter(SPLIT_PROPERTY, String.valueOf(splitOfLongRecordingsInMs));
			configDevice.setParameter(AUTOCALC_PROPERTY, String.valueOf(getAutoCalc()));
		}
	}

	public DeviceSetupPanel[] getSetupPanel(Device device) {

		// create device info panel
		deviceSetupPanels[0] = new DeviceInfoPanel(device);

		// create device config panel
		deviceSetupPanels[1] = new LiveecgDeviceConfigPanel(this);

		// create longRecordings settings panel
		deviceSetupPanels[2] = new LongRecordingsSettingsPanel(getSplitOfLongRecordingsInMs());

		return deviceSetupPanels;
	}

	public void install(ConfigDevice configDevice) {

		// store the current settings as config parameters
		saveConfig(configDevice);
	}

	public String getDriveName() {
		return driveName;
	}

	public void setDriveName(String driveName) {
		this.driveName = driveName;
	}

	public int getSplitOfLongRecordingsInMs() {
		return splitOfLongRecordingsInMs;
	}

	/**
	 * With save true, the flag is stored and the config persisted at once. A PadsyException from
	 * saving is rethrown unchecked.
	 */
	public void setAutoCalc(boolean autocalc, boolean save) {
		this.autoCalc = autocalc;
		if (save) {
			configDevice.setParameter(AUTOCALC_PROPERTY, String.valueOf(getAutoCalc()));
			try {
				configDevice.save();
			} catch (PadsyException e1) {
				throw new RuntimeException(e1);

			}

		}
	}

	public boolean getAutoCalc() {
		return autoCalc;
	}

	public ConfigDevice getConfigDevice() {
		return configDevice;
	}

	public Class getDeviceClass() {
		return HolterAmbulantDevice.class;
	}

	public String getDeviceName() {
		return "LIVETEC ECG";
	}

	public String getDriverVendor() {
		return VENDOR_NAME;
	}

	public String[] getDescription() {

		return new String[] {
				DRIVER_TEXT.getText("device.holter.livetec.description1"),
				DRIVER_TEXT.getText("device.holter.livetec.description2"),
				DRIVER_TEXT.getText("device.holter.livetec.description3"),
		};
	}

	/**
	 * Converts the total recording length from ms to days, so 86,400,000 ms gives 1.0 and
	 * 129,600,000 ms gives 1.5.
	 */
	public float getMaxDays() {
		return getTotalRecordingLengthInMs() / 1000f / 60f / 60f / 24f;
	}

	public boolean hasDeviceSetupPanel() {
		return false;
	}

	/**
	 * True for recording states 2 and 3, which need a connected card with a valid header.
	 */
	public boolean hasRecording() throws DeviceException {
		logger.fine("§ hasRecording");
		if (getRecordingState() != 2 && 
				getRecordingState() != 3) {
			return false;
		}
		return true;
	}

	public boolean isRead() throws DeviceException {
		logger.fine("§ isRead");
		if (getRecordingState() == 3) {
			return true;
		}
		return false;
	}

	public Interface getInterface() {
		return cardDummyInterface;
	}

	/**
	 * Calling checkDatFile has a side effect: it records the DAT file's modification time, which
	 * datFileChanged later compares against.
	 */
	public boolean canTransfer() {
		logger.fine("§ canTransfer");
		if (checkDrive() && checkDatFile()) {
			return true;
		}
		return false;
	}

	public void cancelConnection() {
		logger.fine("§ cancelConnection");
		// Only removable media still reported as connected is ejected. isConnected may already
		// disconnect on its own when the check fails.
		if (removable && isConnected()) {

			try {
				disconnect();
			} catch (DeviceException e) {
				logger.log(Level.SEVERE, "can't disconnect device", e);
			}
		}
	}

	private void setFilesToImportList(List<String> filesToImportList) {
		// Hands the ordered list and the drive to the base class for parsing.
		this.setImportFiles(filesToImportList, driveName);
	}

	private List<String> getFilesToImportList() {

		// The two File constructors differ in which argument becomes the parent. On macOS the
		// drive name is a path such as the volume path; elsewhere it is used as the directory
		// itself.
		File dirfile = null;

		if (Praktisch.isOSX()) {
			dirfile = new File("", this.getDriveName());
		} else {
			dirfile = new File(this.getDriveName(), "");
		}

		logger.fine("§ DIRectory File <"+dirfile.getAbsolutePath()+"> / <"+dirfile.getPath()+"> <"+dirfile.getName()+">");
		// listFiles returns null when the directory cannot be read, and that leads to an empty
		// result below.
		File[] liveecgFiles = dirfile.listFiles(new LiveecgFileFilter());
		String[] filesToImport = null;
		if (liveecgFiles != null) {
			logger.fine("Files found count <"+liveecgFiles.length+">");

			filesToImport = new String[liveecgFiles.length];
			for (int i = 0; i < liveecgFiles.length; i++) {
				File file = liveecgFiles[i];
				filesToImport[i] = file.getName();
			}
		}

		// Names are emitted in a fixed order, not the order of the directory listing. For each
		// index from 00 to 99, type 1 is tried before type 0, for example "LiveECG_1.00" then
		// "LiveECG_0.00", and names are matched case-insensitively.
		List<String> filesToImportList = new ArrayList<String>();
		if(filesToImport == null) {
			return filesToImportList;
		}
		// If the type-1 file of an index is missing, the inner loop stops and that index's type-0
		// file is skipped. Given LiveECG_1.00, LiveECG_0.00 and LiveECG_0.01, only the first two
		// are returned. The outer loop still scans all 100 indexes.
		for (int index = 0; index <= 99; index++) {
			for(int ityp=1; ityp >= 0; ityp--) {
	
				// hier: schau ob File vorhanden (für a/b [0/1] also liveECG_1/liveECG_0);  decrementiere eins für den nächst tieferen
				// wenn nicht gefunden auf nächsten index
				String sFileName2Process = getLiveecgPrefix()+ ityp +"."+ (index <= 9 ? "0" : "") + index;
				boolean fnd = false;
				for (int i = 0; i < filesToImport.length; i++) {
					// fnd takes the comparison result on each pass, so after the loop it tells
					// whether the name was matched.
					if (fnd=sFileName2Process.equalsIgnoreCase(filesToImport[i])) {
						filesToImportList.add(filesToImport[i]);
						break;
					}
				}
				if(!fnd) {
					// keine file mit Type-index gefunden
					break;
				}
			}
		} // for
		return filesToImportList;
	}
	
	private boolean checkDrive() {
		logger.finest("§ >> LIVETEC ECG checkDrive() : " + driveName);
		// The dummy interface's writing flag is on for the duration of the drive check, and the
		// reading flag is toggled on and off once when the drive is found.
		cardDummyInterface.setWriting(true);

	    boolean retval = CardDriverService.getInstance().checkDrive(driveName);

		cardDummyInterface.setWriting(false);
	    if(retval ) {
	    	cardDummyInterface.setReading(true);
	    	cardDummyInterface.setReading(false);
	    }

		logger.finest("§ << LIVETEC ECG checkDrive() : " + retval);
	    return retval;
		
	}

	/**
	 * Also records the DAT file's modification time in currentFileDate, which is the baseline
	 * datFileChanged compares against. The time is taken only when the file exists.
	 */
	private boolean checkDatFile() {
		boolean retval = false;
		if (checkDrive()) {
			if (new File(driveName + File.separator + LIVEECG_DAT_FILE_NAME).exists()) {
				logger.fine("§ DAT file <"+driveName + File.separator + LIVEECG_DAT_FILE_NAME+" exists <true>");
				retval = true;
				File datFile = new File(driveName + File.separator + LIVEECG_DAT_FILE_NAME);
				currentFileDate = datFile.lastModified();
			}
		}
		return retval;
	}

	/**
	 * Reports a change when the drive can no longer be checked, or when the DAT file's
	 * modification time differs from the one stored by the last checkDatFile.
	 */
	private boolean datFileChanged() {
		if (checkDrive()) {
			File datFile = new File(driveName + File.separator + LIVEECG_DAT_FILE_NAME);
			long fileDate = datFile.lastModified();
			if (fileDate != currentFileDate) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

	// CardReader implementation

	public String getCardSerialNumber() throws DeviceException {
		return getDeviceSerNo();
	}

	public void setRemovableMedia(RemovableMedia removablemedia) {
		this.removableMedia = removablemedia;
	}

	public void connect() throws DeviceException {
		// Base-class state is reset before the semaphore is tried. If another caller holds it,
		// connect returns without doing anything or throwing.
		this.reset();
		logger.fine("§ connect\n");

		if (available.tryAcquire()) {
			// A missing DAT file releases the semaphore before throwing, so the card can be tried
			// again.
			if (!checkDatFile()) {
				release();
				throw new DeviceException(DRIVER_TEXT.getText("device.holter.noDatFile"));
			}
			if (removableMedia == null) {
				removableMedia = new RemovableMedia();
			}
			try {
				// A failed removability check is only logged, and the previous value of removable
				// stays in place.
				removable = removableMedia.isWinMediaRemovable(driveName);
			} catch (Exception e) {
				logger.severe(e.getMessage());
			}
			List<String> filesToImportList = getFilesToImportList();
			// An empty import list releases the semaphore and returns normally, leaving connected
			// unchanged.
			if(filesToImportList == null || filesToImportList.size() == 0) {
				if(filesToImportList == null)
					logger.warning("filesToImportList == null");
				else if(filesToImportList.size() == 0)
					logger.warning("filesToImportList.size() == 0");

				this.release();

				return;
			}
			setFilesToImportList(filesToImportList);

			//
			// Now parse header and check the acquisition date
			//
			
			if(!this.isHeaderOk()){
				
			    // When the header is not valid yet, the last file result is cleared and next(true)
			    // is called until it returns false, so every listed file is parsed.
			    this.resetLastFileResult();

				while(this.next(true));
			}
			
			if (ambulantDeviceAssistant != null) {
				AssistantStep step = ambulantDeviceAssistant.getStep();
				// While an assistant step is active, the card is ejected and connect fails, so the
				// user can unplug the media.
				if (step != null) {	
					// AssistantStep Available
					// we disconnect the livetec device to let the user free for unplug the media
					this.ejectVolume();
					connected = false;
					release();

					throw new DeviceException(DRIVER_TEXT.getText("device.holter.noDatFile"));
				}
			}
			
			// For a card that has been read before, the user is asked whether to read it again. A
			// "no" ejects the card and aborts; a "yes" is still rejected if the DAT file changed
			// since checkDatFile.
			if(this.hasBeenRead() ) {
				DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);
				DateFormat startFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				Date birthDate = this.getPatientBirthDate();
				Date startDate = this.getStartDate();
				String message = 
					"\n"+this.getPatientFirstName() + " " + this.getPatientLastName() + 
					" (" +
					DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.warnings.read.recordingexists.born")+
					": " + format.format(birthDate) + ")\n" +				
					DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.warnings.read.recordingexists.dated")+
					" " + startFormat.format(startDate) + "\n"
					;
				int result = JOptionPane.showConfirmDialog(
						null,
						DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.warnings.read.recordingexists1")+
						message+
						DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.warnings.read.recordingexists2"),
						DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.success.read.file.title"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE
					);

				if (result == JOptionPane.NO_OPTION) {
					this.ejectVolume();
					connected = false;
					release();

					throw new DeviceException(DRIVER_TEXT.getText("device.holter.noDatFile"));
				}	
				if( datFileChanged()) {
					JOptionPane.showMessageDialog(
							null,
							DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.success.read.file.datfilechanged"),
							DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.success.read.file.datfilechanged.title"),
							JOptionPane.ERROR_MESSAGE
							);
					
					this.ejectVolume();
					connected = false;
					release();

					throw new DeviceException(DRIVER_TEXT.getText("device.holter.noDatFile"));
				}	
			}

			// Invalid data ejects the card, releases the semaphore and shows the collected errors.
			// A stack trace built from them goes into the details, and the generic invalid-data
			// text is used when there is no file error. The method then fails.
			if(!this.isDataOk()){	
	            this.ejectVolume();
	            connected = false;
	            release();

	            Exception e = new Exception(this.getErrors());
	    		CharArrayWriter stackWriter = new CharArrayWriter();
	    		e.printStackTrace(new PrintWriter(stackWriter));
	            String fileError = this.getLastFileError();
	            if(fileError == null ) {
	            	fileError = DRIVER_TEXT.getFormattedText("device.holter.livetec.recordings.data.invalid", this.getDirName());
	            }

	    		new LiveecgExceptionView(
	    				null,
	    				DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.success.read.file.title"),
	    				fileError,
	    				DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.success.read.file.count")
	    				+"\n"+this.getErrors(),
	    				null,
	    				DRIVER_TEXT.getText("panel.yes"),
	    				DRIVER_TEXT.getText("panel.abort"),
	    				stackWriter.toString(), 
	    				LiveecgExceptionView.ERROR_MESSAGE
	    			);
	    		

	            throw new DeviceException(DRIVER_TEXT.getText("device.holter.noDatFile"));

			}
			
			
			try {
			if(this.isHeaderOk()){		
				// The serial number stored here is what isConnected later compares against, to
				// detect that the card was swapped.
				serialNumber = getCardSerialNumber();
				connected = true;
				cardRemoved = false;
				// A fresh connection always starts with the file's patient data rather than a GDT
				// patient.
				useGdtPatient = false;

				boolean proceed = true;
				List<LiveecgRecording> failedRecordings = getFailedLiveecgRecordings();
				
				//the data might be ok even in the presence of failedRecordings 
				if( failedRecordings.size() > 0 ){
					Exception e = new Exception(this.getErrors());
					CharArrayWriter stackWriter = new CharArrayWriter();
					e.printStackTrace(new PrintWriter(stackWriter));

					LiveecgExceptionView liveecgExceptionView = new LiveecgExceptionView(
							null,
							DRIVER_TEXT.getText("device.holter.livetec.recordings.validation.success.read.file.title"),
							DRIVER_TEXT.getFormattedText("device.holter.livetec.recordings.data.invalid", this.getDirName()),
							DRIVER_TEXT.getFormattedText(
									"device.holter.livetec.recordings.validation.success.read.file.count", 
									failedRecordings.size(), 
									this.getImportFiles().size() / 2
							)
							+"\n"+this.getErrors(),
							null,
							DRIVER_TEXT.getText("panel.yes"),
							DRIVER_TEXT.getText("panel.abort"),
							stackWriter.toString(), 
							LiveecgExceptionView.ERROR_MESSAGE
						);
					if( liveecgExceptionView.getActionSelected() == LiveecgExceptionView.RETURN_CODE_2 ||  liveecgExceptionView.getActionSelected() == LiveecgExceptionView.RETURN_CANCEL_CODE ){
			            this.ejectVolume();
			            connected = false;
			            release();
			            proceed = false;
			            throw new DeviceException(DRIVER_TEXT.getText("device.holter.noDatFile"));
					}
				}

		        if(proceed) {

		        	logger.info("START");
			        // here creates the liveEcgRecordingsView
			        createRecordingsView();
			        
		            logger.fine("§ Connected <true>; cardRemoved <false>; Card serial no <" + serialNumber + ">");
		        }
			} else {

				// This branch runs when the header is still not valid after parsing. It marks the
				// card connected and opens the recordings view without the failed-recordings
				// check.
				serialNumber = getCardSerialNumber();

				connected = true;
				cardRemoved = false;

				logger.info("START");
				
				useGdtPatient = false;
		        createRecordingsView();
			}
			} catch (RuntimeException e) {
				// the recordings dialog failed: the card is free again
				release();
				throw e;
			}
			release();
		}

	}
	private Patient getTempPatient() {
		// A patient built from the currently effective names and birth date, which are the GDT
		// patient's when that override is active.
		return new Patient(this.getPatientFirstName() , this.getPatientLastName(), this.getPatientBirthDate());
	}
	public void createRecordingsView() {
		List<LiveecgRecording> liveecgRecordings = getLiveecgRecordings();
		// Nothing is shown when there are no recordings.
		if(liveecgRecordings != null && liveecgRecordings.size() > 0){

			String title = CardiolightText.getText("HolterModulName") +" " + DRIVER_TEXT.getText("device.holter.livetec.recordings.aufnahme");
			AssistantFrame assistantFrame = getAssistantFrame();
			// The assistant frame is moved off screen while the dialog is built. It is centred
			// again only on failure; on a 1920x1080 screen an 800x600 frame goes to (560, 240).
			assistantFrame.setLocation(new Point(-1000,-1000));				
			try {
				new LiveecgRecordingsDialog(
						assistantFrame, 
						title, 
						null, 
						getTempPatient(),
						this,
						liveecgRecordings,
						this.getAutoCalc()
						);

			} catch (Exception e) {
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				assistantFrame.setLocation(
						(screen.width/2) - (assistantFrame.getWidth()/2),
						(screen.height/2) - (assistantFrame.getHeight()/2));
				// The error dialog needs a session. Without one the failure is only logged, and in
				// both cases it is rethrown unchecked.
				if( getPadsySession() != null){
					getPadsySession().showException(
						PadsyText.getText("AssistentErrorTitle"),
						PadsyText.getText("AssistentErrorReadDevice"),
						e, 
						PadsyText.getText("AssistentErrorAnewHint"),
						PadsyText.getText("OK"),
						null
					);
				}
				logger.severe("Start Error!\n"+e.getMessage());
				throw new RuntimeException("Start Error!", e);
			}

		}
	}
	public void createSelectPatientView() {
		Patient liveecgPatient = getPatientInfo().getPatient();
		AssistantFrame assistantFrame = getAssistantFrame();
		assistantFrame.setLocation(new Point(-1000,-1000));
		String title = CardiolightText.getText("HolterModulName") +" " + DRIVER_TEXT.getText("device.holter.livetec.recordings.patients");
		try {
			// The recording's patient id is attached under "_PID_" before the selection dialog
			// opens, next to the registered GDT patient.
			liveecgPatient.putAttribute("_PID_", getPatientId());
			new LiveecgSelectPatientListDialog(this.getPadsySession(), assistantFrame, title, null, liveecgPatient, gdtPatient, this);

		} catch (Exception e) {
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			assistantFrame.setLocation(
					(screen.width/2) - (assistantFrame.getWidth()/2),
					(screen.height/2) - (assistantFrame.getHeight()/2));

			if( getPadsySession() != null){
				getPadsySession().showException(
					PadsyText.getText("AssistentErrorTitle"),
					PadsyText.getText("AssistentErrorReadDevice"),
					e, 
					PadsyText.getText("AssistentErrorAnewHint"),
					PadsyText.getText("OK"),
					null
				);
			}
			logger.severe("Start Error!\n"+e.getMessage());
			throw new RuntimeException("Start Error!", e);
		}
	}
	private AssistantFrame getAssistantFrame() {	
		// Returns the first AssistantFrame among the application's windows, or null when none is
		// open.
		for (Window w: Window.getWindows()) {
			if( w instanceof AssistantFrame) {
				return (AssistantFrame) w;
			}
			
		}
		return null;
	}
	public void ejectVolume() { 
		// Acts only on a reachable, removable drive with a media helper. Clearing removableMedia
		// afterwards makes the next connect create a new helper.
		if ((checkDrive()) && (removableMedia != null) && removable) {
			if( stateInfoLabel != null)
				stateInfoLabel.setText(RecordingInfo.STATE_TEXT
					+ RecordingInfo.stateCodeString[ getRecordingState()]);
			this.reset();
			boolean retval = removableMedia.ejectVolume(driveName);

			logger.fine("§ " + System.getProperty("os.name") + " ejectVolume volume=" + driveName + "  eject="
					+ retval);
			cardRemoved = true;
			removableMedia = null;
		}
	}

	// Device implementation

	public void disconnect() throws DeviceException {
		logger.fine("§ disconnect");

		// Blocks until the semaphore is free, unlike connect's tryAcquire, so a disconnect during
		// connect waits for connect to finish.
		acquire();
		ejectVolume();
		connected = false;
		reset();
		
		release();
	}

	/**
	 * Checks if the device is connected by checking the drive, the connection flags and the card serial number.
	 * Disconnects the device if it is not connected.
	 * 
	 * @return <code>true</code>, device connection is established
	 */
	public boolean isConnected() {
		boolean retval = false;

		acquire();
		// Treated as not connected when the drive is gone, the card was ejected, the flag is
		// cleared, or the serial number differs from the one stored at connect. For example,
		// another card in the same drive fails the serial check.
		if (checkDrive()) {
			if (cardRemoved || !connected) {
				retval = false;
			} else {
				try {
					retval = serialNumber.equals(getCardSerialNumber());
				} catch (DeviceException e) {
					retval = false;
				}
			}
		}
		// The semaphore is released before disconnect, which acquires it again itself.
		release();
		if (retval == false) {
			try {
				disconnect();
			} catch (DeviceException e) {
				logger.log(Level.SEVERE, "can't disconnect device", e);
			}
		}
		logger.finest("§ isConnected connected <"+connected+">; retval <"+retval+">");
		// disconnect has cleared connected on failure, so the result is true only for a confirmed,
		// still-connected card.
		if(connected && retval) {
			return true;
		}else {
			return false;
		}

	}

	public AmbulantDeviceInfo getAmbulantDeviceInfo(Energizer energizer) throws DeviceException {
		// Held for the whole assembly. A DeviceException releases the semaphore before it is
		// rethrown.
		acquire();
		HolterAmbulantDeviceInfo holterAmbulantDeviceInfo = null;
		try {
			Battery battery = getBattery();
			Storage storage = getStorage();
			AbleitungsSystem leadSystem = getLeadSystem();
			holterAmbulantDeviceInfo = 
				new HolterAmbulantDeviceInfo(
		           	null,
		        	createInfoPanel(storage),
					battery,
					storage,
					getRecordingInfo(),
					getCardSerialNumber(),
					hasPacemakerSpikeDetection(),
					leadSystem,
					getRecorderCableInfo()
				);
		} catch (DeviceException e) {
			release();
			throw e;
		}
		release();
		return holterAmbulantDeviceInfo;
	}
	public String getBuildNo() {
		return artefactInfo.getBuildNo();
	}

	public String getVersion() {
		return artefactInfo.getVersion();
	}

	public String getName() {
		return DEVICEDRIVER_NAME;
	}

	public ImageIcon getSmallIcon() {
		// Loaded once and shared by all drivers. A missing resource leaves an empty icon, which is
		// not null, so the lookup is not repeated.
		if (SMALL_ICON == null) {
			URL url = this.getClass().getResource(SMALL_ICON_NAME);
			if (url != null) {
				SMALL_ICON = new ImageIcon(url);
			} else {
				SMALL_ICON = new ImageIcon();
				logger.warning("image: " + SMALL_ICON_NAME + " not found");
			}
		}
		return SMALL_ICON;
	}

	public Icon getIcon() {

		if (ICON == null) {
			URL url = this.getClass().getResource(ICON_NAME);
			if (url != null) {
				ICON = new ImageIcon(url);
			} else {
				ICON = new ImageIcon();
				logger.warning("image: " + ICON_NAME + " not found");
			}
		}

		return ICON;
	}

	public HolterReadProgress getReadProgress() throws DeviceException {

		if (liveecgDeviceReadProgress != null) {
			return liveecgDeviceReadProgress;
		}

		// The progress object is tied to this driver and its card interface, and later calls
		// return the same instance.
		liveecgDeviceReadProgress = new LiveecgDeviceReadProgress(this, cardDummyInterface);
		return liveecgDeviceReadProgress;
	}

	private JPanel createInfoPanel(Storage storage) {
		
		JPanel retval = new JPanel();
		retval.setLayout(new TableLayout(LAYOUT_INFO_PANEL));
		retval.setBackground(Color.WHITE);
		retval.setOpaque(false);
		
		ImageIcon cardIcon = getSmallIcon();
		JLabel cardLabel = new JLabel(cardIcon);

		JLabel deviceInfoLabel = createLabel(getDeviceName(),	PadsyFont.getBoldFont(14));
		JLabel storageInfoLabel = createLabel(
			storage != null ? storage.getSizeString() : "Unknown Storage",
			PadsyFont.getPlainFont(14)
		);

		String stateText = RecordingInfo.STATE_TEXT;
		// The recording state code picks the status text, so it must stay within stateCodeString.
		stateText += RecordingInfo.stateCodeString[ getRecordingState()];
		stateInfoLabel = createLabel(stateText, PadsyFont.getPlainFont(14));
		// The icon spans column 0 from row 0 to row 4, and the device name, storage size and state
		// fill rows 0, 2 and 4 of column 2.
		retval.add(cardLabel, "0, 0, 0, 4");
		retval.add(deviceInfoLabel, "2, 0");
		retval.add(storageInfoLabel, "2, 2");
		retval.add(stateInfoLabel, "2, 4");
		
		return retval;
	}

	private JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text);
		label.setVerticalAlignment(JLabel.BOTTOM);
		label.setFont(font);
		return label;
	}

	class LiveecgFileFilter implements FileFilter {

		/**
		 * Accepts names whose part up to the first underscore equals "LiveECG_" ignoring case,
		 * such as "liveecg_1.03". The numbering is checked later in getFilesToImportList.
		 */
		public boolean accept(File pathname) {
			String filePrefix = getFilePrefix(pathname);
			if (filePrefix != null) {
				if (filePrefix.equalsIgnoreCase(getLiveecgPrefix())) {
					return true;
				}
			}
			return false;
		}

	}
	protected String getLiveecgPrefix() {
		return LIVEECG_PREFIX;
	}
	/**
	 * Returns the name up to and including the first '_', so "LiveECG_0.00" gives "LiveECG_". A
	 * name with no underscore, or one starting with it, gives "".
	 */
	private String getFilePrefix(File f) {
		String fileName = f.getName();
		int inx = fileName.indexOf('_');
		return (inx > 0) ? fileName.substring(0, inx+1) : "";
	}

	public void startOnline() throws DeviceException {
	}

	public void stopOnline() throws DeviceException {
	}

	public boolean canOnline() {
		return false;
	}

	public boolean canRecord() {
		logger.fine("§ canRecord");
		return false;
	}

	public boolean canExternStart() {
		return false;
	}

	public int getLeadCode() {
		return 0;
	}

	public DeviceSetupPanel getDeviceSetupPanel(Device device) throws DeviceException {
		return null;

	}

	public String getGdtExaminationType() {
		return GDT_EXAMINATION_TYPE;
	}

	public void setAmbulantDeviceDataListener(AmbulantDeviceDataListener ambulantDeviceDataListener) {
	}

	public HolterStartConfiguration getDefaultStartConfiguration() {
		return null;
	}


	/**
	 * True only when a GDT patient is registered and its first or last name differs from the
	 * effective names, ignoring case. Once the GDT patient is active, the getters return its own
	 * names, so the result is false.
	 */
	public boolean isGdtPatientDiff() {
		if(
				gdtPatient != null &&
				(
					!getPatientFirstName().equalsIgnoreCase(gdtPatient.getFirstname()) ||
					!getPatientLastName().equalsIgnoreCase(gdtPatient.getLastname())
				)
		) {
			return true;
		}else {
			return false;
		}
	}

	public void registerGdtPatient(Patient gdtPatient) {
		// The override is cleared first, so the comparison below uses the recording's names. A GDT
		// patient whose names match ignoring case, such as "anna meier" against "Anna Meier", is
		// not stored, and gdtPatient stays null.
		useGdtPatient = false;	
		this.gdtPatient = null;
		if(gdtPatient == null) {
			return;
		}
		if(	
				!getPatientFirstName().equalsIgnoreCase(gdtPatient.getFirstname()) ||
				!getPatientLastName().equalsIgnoreCase(gdtPatient.getLastname())
			)
		{	
			this.gdtPatient = gdtPatient;
		}
	}

	public void setGdtPatientActive(){
		// Switches the getters to the GDT patient and passes it to the assistant, which must
		// already be set.
		useGdtPatient = true;
		getAmbulantDeviceAssistant().setPatient(gdtPatient);
	}

	public HolterStartProgress getStartProgress() throws DeviceException {
		return null;
	}

	public void uninstall() {
	}


	public String getCompatibility() {
		return "7.3a";
	}

	public int getOverFlowType() {
		return 16; 
	}

	public PadsySession getPadsySession() {
		return padsySession;
	}

	public void setPadsySession(PadsySession padsySession) {
		this.padsySession = padsySession;
	}

	public void setAmbulantDeviceAssistent(AmbulantDeviceAssistant ambulantDeviceAssistant) {
		this.ambulantDeviceAssistant = ambulantDeviceAssistant;
	}
	public AmbulantDeviceAssistant getAmbulantDeviceAssistant() {
		return ambulantDeviceAssistant;
	}
	
	
	@Override
	protected DriverBundle getDriverBundle() {
		return DRIVER_TEXT;
	}

	public String getGdtPatientProfile() {
		// Formats as "Lastname, Firstname; " plus the birth date in the date format chosen by code
		// 100, or "" when no GDT patient is registered.
		return (gdtPatient != null) 
				? 
			gdtPatient.getLastname() +", "+gdtPatient.getFirstname()+"; "+
			PadsyDateFormat.format(gdtPatient.getBirthdate(), 100)
			:"";
	}

	public void setRecordPanel(RecordPanel recordpanel) {
		this.recordPanel = recordpanel;
	}
	public RecordPanel getRecordPanel() {
		return recordPanel;
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	// for Debugging
	public static void main(String[] args) {
		// Debug entry point: builds an unconfigured driver for a fixed drive name and runs one
		// connect, printing any failure.
		LiveecgDeviceDriver driver = new LiveecgDeviceDriver("Y:\\");
		try {
			driver.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
