package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.database.Patient;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.Battery;
import com.privovia.hardware.ambulant.RecorderCableInfo;
import com.privovia.hardware.ambulant.Storage;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.util.Praktisch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Vraci data o jedne nahravce.<br>
 * Pro BlockInx a BlockCnt2Read vrati pole dat.<br>
 * Data pro kazdy kanal jsou nahrana oddelene.<br>
 * Data skutecne EKG jsou jako SIGNED SHORT (2 byte).
 */

public abstract class LiveecgFileWorker implements LiveecgFileWorkerInterface {

	/**
	 * The logger is shared by all instances because it is static.
	 */
	private static Logger logger = Logger.getLogger(LiveecgFileWorker.class.getName());

	/** Maximum Value in nanovolts **/
	public static final double MAXVALUE_IN_nV = 10000000;

	/** Fixed Scaling Unit in MICRO VOLTS * 1000 = 333.3333333333333*/
	private static final double FIXED_SCALE_UNIT = 333.3333333333333;

	/** Frequenz, auf die alle Sample-Raten interpoliert werden */
	public static final int WORK_FREQUENCY = 200;
	/**
	 * Each sample is a signed 16-bit value stored low byte first.
	 */
	public static final int NO_BYTES_PER_SIGNAL = 2;
	/**
	 * Each block is assumed to cover 2000 ms. This value converts between block counts,
	 * milliseconds and progress steps.
	 */
	private static final int MS_PER_BLOCK = 2000;
	/**
	 * For example, 2000 ms at WORK_FREQUENCY 200 Hz is 400 samples, times 2 bytes is 800 bytes per
	 * channel. Three channels give 2400 bytes.
	 */
	private static final int BYTE_CNT_PER_RESAMPLED_BLOCK = 2400;

	/**
	 * ecgChannelMap<br>
	 * sk = Skalierungsfaktor, sr = Sample Rate, ai = Analog Amp<br>
	 * --------------------------------------------------------<br>
     0       1   2   3   4    5            6<br>
	chnltyp, sk, sr, ai, finx, flocationx, datalength2read,chnltyp2, ... chnltyp_n,...<br>
	 */
	public Map<String,List<Object>> ecgChnlMap = new HashMap<String,List<Object>>();

	/**
	 * Each block appends 7 entries to a channel's list, so field f of block b sits at index f +
	 * b*7. For example, FILE_POINTER of block 3 is at 5 + 3*7 = 26.
	 */
	public static final int CHANNEL_MAP_FIELD_COUNT = 7;

	/**
	 * These are field offsets inside one 7-entry group of a channel list.
	 */
	public static final int CHANNEL_TYPE = 0;
	public static final int SCALE_UNITS = 1;
	public static final int SAMPLING = 2;
	public static final int AMPLIFIER = 3;
	public static final int DATA_FILE_INX = 4;
	public static final int FILE_POINTER = 5;
	public static final int DATA_LENGTH = 6;

	/**
	 * Header text is decoded with this charset on everything but OS X.
	 */
	private static final String LIVETEC_DATA_CODEPAGE_WIN = "ISO-8859-1";
	private static final String LIVETEC_DATA_CODEPAGE_MAC = "UTF-8";

	/* Map wo alle Ableitungen gespeichert sind.
	 * Inhalt:
	der Key entspricht der Nummer der EKG-Ableitung.
	Dann folgt im List<Object> jeder Ableitungsnummer die verschiedenen Messungen,
	also in 7er Gruppen:
	Typ der Ableitung
	Skalierung
	Samplingrate
	Verstärkungsfaktor
	FileNumber
	FilePointer
	Datenlänge
	 */

	/**
	 * Liste mit allen Ableitungen, auf die gleiche Stelle wie die
	 * Maps mit den gleichen Daten.
	 */
	public List<List<Object>> ecgChannelData = new ArrayList<List<Object>>();

	/** Hier werden alle Header zusammengefaßt */
	private Map<String, String> hdrMap = new HashMap<String, String>();

	/** Hier werden alle Akkuspannungen gespeichert. */
	private List<Integer> batteryVolts = new ArrayList<Integer>();
	/** Hier werden alle Event-Marker innerhalb der gesamten Aufzeichnung gespeichert. */
	private List<Integer> eventMarkers = new ArrayList<Integer>();
	/** Tabelle mit Zeitpunkten zu denen Schrittmacher-Spitzen vorkommen. */
	private List<Integer> eventSMSpikes = new ArrayList<Integer>();

	/**
	 * There is one entry per data file analysed in header-only mode. Each entry is added when that
	 * file finishes.
	 */
	private List<LiveecgRecording> liveecgRecordings = new ArrayList<LiveecgRecording>();

	// Patient
	protected Patient patient = null;

	/** Verzeichnis der Dateien */
	private String dirName;

	/**
	 * fileName and fileAtWork are set by next(). fileClose() sets them back to null.
	 */
	private String fileName=null;

	/** Hier wird die Datei geöffnet für random access. */
	private File fileAtWork=null;

	/**
	 * This is a 1-based position: after next() it is the list index of the current file plus 1.
	 * Info files sit at odd positions and data files at even ones.
	 */
	private int filePosInx = 0;

	/**
	 * When true, next() only switches files and skips analysis.
	 */
	private boolean analyseOk=false;

	/** Liste enthält die Dateinamen OHNE Dir-Path. */
	private List<String> filesToImportList;

	/** Anzahl der Kanäle/Ableitungen soll gleichbleibend sein. */
	private int channelCount=0;

	/** Anzahl der Blöcke in allen Files der Aufzeichnung */
	private int totBlockCount=0;

	/** Aktuelle Leseposition (Block) für getReadData(). */
	private int blockInx=0;

	/**
	 * A header is only valid if some block so far had a non-empty text header. Blocks without
	 * their own header reuse the last values in hdrMap.
	 */
	private boolean hdrOk=false;
	private boolean dataOk=true;
	private RandomAccessFile racFile=null;
	// Info
	private int startRecordingidInfo=0;
	/**
	 * The recording id from the first info file is kept in startRecordingidInfo. Every later info
	 * file and every block must match it.
	 */
	private int recordingidInfo=0;
	private long recordinglengthInfo=0;
	/**
	 * This is the sum of info-file lengths. It is the upper bound for block time offsets and sets
	 * the progress maximum.
	 */
	private long totalRecordingLengthInfo=0;
	private int abortInfo=0;
	/**
	 * -1 means no info file has been read yet. Once an info file reports 0, the value stays 0 for
	 * all later info files.
	 */
	private int statusInfo=-1;

	// Patient Related
	private Date startDate = null;
	private Date birthDate = null;
	private String lastName = null;
	private String firstName = null;
	private String patientId = null;
	private int patientSex = 0;
	private String deviceSerNo = null;

	// Block
	private int samplesInBlock = 0;
	// ---------------------------------------------------------------
	// Progress
	private boolean pacer = false;

	private JLabel infoTextLabel;
	private JProgressBar progressBar;

	/**
	 * This stays true until the user agrees, in the dialog, to keep reading after errors.
	 */
	private boolean stopAnalysisByError=true;

	private StringBuffer errors = new StringBuffer();

	/**
	 * An info file must be exactly 4 + 8 + 4 + 4 = 20 bytes. A data file needs at least 28 bytes,
	 * which is the 24-byte block header plus a 4-byte checksum.
	 */
	private static int INFO_FILE_SIZE = 20;
	private static int MINIMUM_DATA_FILE_SIZE = 28;

	/**
	 * The key is the file name after its first '.'. A data file and an info file with the same
	 * suffix therefore share one entry.
	 */
	private Map<String, String> fileErrorMap = new HashMap<String, String>();
	private AnalyseResult lastFileResult=null;
	
	/**
	 * This starts at 0 and is set back to 0 by reset().
	 */
	protected long currentFileDate = 0;

	// Helpers
	/**
	 * @param infotextlabel Label in dem Informationstext eingetragen wird.
	 * @param progressbar ProgressBar für die Progressanzeige.
	 */
	public void setComponents(final JLabel infotextlabel, final JProgressBar progressbar) {

		// Only whether each component is present is logged, not the component itself.
		logger.fine("Text label <"+(infotextlabel!=null)+">, " +
				"Progress Bar <"+(progressbar!=null)+"> <<"+totalRecordingLengthInfo+">>");

		this.infoTextLabel = infotextlabel;
		this.progressBar = progressbar;

	}
	
	public abstract int getSplitOfLongRecordingsInMs();

	public JLabel getInfoTextLabel() {
		return this.infoTextLabel;
	}

	public JProgressBar getProgressBar() {
		return this.progressBar;
	}

	public void initProgress(int max) {
		// Both progress methods do nothing when no progress bar was set.
		if (progressBar != null) {
			progressBar.setMaximum(max);
			progressBar.invalidate();
		}
	}

	public void updateProgress(int val) {
		if (progressBar != null) {
			progressBar.setValue(val);
			progressBar.invalidate();
		}
	}
	/**
	 * Entfernt alles Map- und List-Objekte.
	 */
	private void clearMaps(){

		// Only keys "1" to channelCount are emptied one by one. The following clear() also drops
		// any other keys.
		for (int ecgchnlinx=0;ecgchnlinx<getChannelCount();ecgchnlinx++){
			List<Object> data = ecgChnlMap.get((ecgchnlinx+1)+"");
			if (data != null) {
				ecgChnlMap.get((ecgchnlinx+1)+"").clear();
			}
		}

		ecgChnlMap.clear();
		hdrMap.clear();
		batteryVolts.clear();
		eventMarkers.clear();
		eventSMSpikes.clear();
		liveecgRecordings.clear();
		// A new list replaces the cleared one, so a caller that still holds the old list sees it
		// empty.
		liveecgRecordings = new ArrayList<LiveecgRecording>();
	}

	/**
	 * Setzt alle info;
	 */
	public void reset(){
		// After reset() the worker holds no file, header, patient or error text. The import file
		// list, dirName, dataOk and the file errors are kept until resetLastFileResult().
		logger.fine("§ "+"RESET Worker");
		clearMaps();

		// Files
		fileClose(racFile);
		racFile= null;
		this.fileAtWork = null;
		this.fileName = null;
		this.analyseOk = false;
		hdrOk = false;
		// Info
		abortInfo=0;
		this.recordingidInfo = 0;
		startRecordingidInfo = 0;
		totalRecordingLengthInfo = 0;
		this.statusInfo = -1;
		this.filePosInx  = 0;
		// Block
		this.blockInx = 0;
		this.totBlockCount=0;
		this.channelCount = 0;
		// Patient
		birthDate = null;
		startDate = null;
		patientId = null;
		deviceSerNo = null;
		firstName = null;
		lastName = null;
		
		// The continue-after-errors choice is asked again after every reset.
		stopAnalysisByError=true;
		
		this.patient=null;

		currentFileDate = 0;
		
		clearErrors();
	}

	public String getLastFileError() {
		if (lastFileResult != null) {
			return lastFileResult.getMessage();
		}

		return null;
	}
	/**
	 * This keeps the file position, the counters and the patient data; a new analysis starts with valid data
	 * and no file errors.
	 */
	public void resetLastFileResult() {
		this.lastFileResult = null;
		dataOk = true;
		fileErrorMap.clear();
		clearMaps();
	}

	/**
	 * Wechselt zum naechsten File und macht dafuer eine grundsaetzliche
	 * Analysis, falls diese vorher nicht gemacht wurde.<br>
	 * Wenn die initiale Analyse nicht erfolgreich
	 * druchgefuehrt werden konnte, wird nicht zum naechsten File
	 * gewechselt, sondern false zurueckgegeben; der Fehler ist
	 * dann ueber getLastFileError() abrufbar.<br>
	 */
	public boolean next(final boolean onlyheader){
		// This returns false without touching any state once all files have been visited.
		if (filePosInx >= filesToImportList.size()) {
			return false;
		}
		logger.fine("next: "+filePosInx+" "+filesToImportList.get(filePosInx));
		fileName = filesToImportList.get(filePosInx);
		logger.fine("§ "+"NEXT FILE "+"<"+dirName+"> <"+fileName+">");
		fileAtWork = new File(dirName,fileName);
		// The position moves forward before the analysis, so during analysis filePosInx is already
		// the 1-based position of fileAtWork.
		filePosInx++;
		if (!analyseOk) {
			AnalyseResult result = analyseFileAtWork(onlyheader);
			// A failed analysis clears the whole worker and marks the data not OK. The result is
			// only stored after reset(), so getLastFileError() can still return it.
			if (result.getCode() != AnalyseResult.RESULT_OK) {
				reset();
				lastFileResult = result;
				dataOk = false;
				return false;
			}
		}
		return true;
	}

	/**
	 * Ist die Analyse bereits erfolgt (true), wird sie beim
	 * Wechsel auf das naechste File nicht nochmals durchlaufen.
	 * Bei false werden alle Infos verworfen.
	 * Die Fileposition wird immer auf den Anfang gesetzt.
	 */
	public void setAnalyseOk(boolean analyseok){
		// Passing false throws away all collected data and restarts file iteration from the first
		// file.
		if (!analyseok) {
			clearMaps();
			reset();
		}
		this.analyseOk = analyseok;
		filePosInx  = 0;
	}


	/**
	 * Prüft auf File liveECG_1
	 * @param filename Filename OHNE Path
	 * @return true = liveECG_1
	 */
	private boolean isInfoFile(String filename) {
		// The check compares the first 9 characters of the file name, case-insensitively.
		if (filename != null && filename.substring(0,9).equalsIgnoreCase("liveECG_1")){
			return true;
		}
		return false;
	}

	/**
	 * Prüft auf File liveECG_0
	 * @param filename Filename OHNE Path
	 * @return true = liveECG_0
	 */
	private boolean isDataFile(String filename) {
		if (filename != null && filename.substring(0,9).equalsIgnoreCase("liveECG_0")){
			return true;
		}
		return false;
	}

	/**
	 * Prüft auf File liveECG_0
	 * @param file zu prüfendes File
	 * @return true = liveECG_0
	 */
	private boolean isDataFile(File file) {
		if (file.getName() != null && file.getName().substring(0,9).equalsIgnoreCase("liveECG_0")){
			return true;
		}
		return false;
	}

	private void addFileError(File file, String errmsg) {
		// Example: "liveECG_0.007" is stored under "007".
		fileErrorMap.put(file.getName().substring(file.getName().indexOf(".")+1), errmsg);
	}

	private String getFileErrors(File file) {
		return fileErrorMap.get(file.getName().substring(file.getName().indexOf(".")+1));
	}

	private String getCodePage() {
		// Data written on OS X is decoded as UTF-8. Everywhere else it is decoded as ISO-8859-1.
		if (Praktisch.isOSX()) {
			return LiveecgFileWorker.LIVETEC_DATA_CODEPAGE_MAC;
		}
		else {
			return LiveecgFileWorker.LIVETEC_DATA_CODEPAGE_WIN;
		}
	}
	// Generals
	/**
	 * DIese Methode arbeitet mit einer
	 * RandomAccessFile.<br>
	 * Es wird je Datei so lange in der Datei gelesen, bis EOF.<br>
	 * Ein Infofile hat genau 20 byte.<br>
	 * Ein Datenfile hat mindestens 28 byte.<br>
	 *
	 * Bei RESULT_ERROR_ZERO_FILE kann das File nicht verwendet werden.
	 * @return Ergebnis der Analyse
	 */
	private AnalyseResult analyseFileAtWork(final boolean onlyheader) {
		// The result starts as OK. Each failure path overwrites its code and message before
		// returning or leaving the read loop.
		AnalyseResult result = new AnalyseResult("",AnalyseResult.RESULT_OK);
		RandomAccessFile file = null;
		String errmsg="";
		try {
			file = new RandomAccessFile(fileAtWork,"r");
			logger.fine("§ "+"RANDOM ACCESS FILE "+"<"+fileAtWork.getAbsolutePath()+"> OPENNED ");
			long filesize = file.length();

			int cntblocks=0;

			if (isInfoFile(fileName)) {

				// Das File mit der Info über die Aufzeichnung.
				/*
				size 20 byte

				RecordingId, int32
				RecordingLength, int64, length of recording in milliseconds
				Abort Code, int32
				Status, int32
				 */

				if (filesize != INFO_FILE_SIZE) {
					// Fehlerfall
					result.setMessage(logAnalysisError(
							getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.assert.filesize",fileAtWork.getAbsolutePath(),INFO_FILE_SIZE,filesize)
							,Level.WARNING));
					result.setCode(AnalyseResult.RESULT_ERROR_INFO_FILE);
					return result;
				}

				// Multi-byte values in the files are little-endian. ByteSwapper turns the
				// big-endian readInt/readLong results into the real values.
				this.recordingidInfo = ByteSwapper.swap(file.readInt());
				// The first info file fixes the recording id. A later info file with a different
				// id aborts with RESULT_ERROR.
				if (this.startRecordingidInfo == 0) {
					this.startRecordingidInfo = this.recordingidInfo;
				}
				else {
					if (this.startRecordingidInfo != this.recordingidInfo) {
						logError(getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.recordingid.invalid",getCurrentFilePath(),startRecordingidInfo+"",recordingidInfo+""),Level.WARNING);
						result.setCode(AnalyseResult.RESULT_ERROR);
						return result;
					}
				}
				this.recordinglengthInfo = ByteSwapper.swap(file.readLong());
				// Lengths are added up in header-only mode. Otherwise only the first info file
				// counts, so a second full pass does not double the total.
				if (onlyheader || this.totalRecordingLengthInfo<=0) {
					this.totalRecordingLengthInfo += this.recordinglengthInfo;
				}
				this.abortInfo = ByteSwapper.swap(file.readInt());

				int status = ByteSwapper.swap(file.readInt());
				// A status of 0 is sticky: once any info file reports 0, later files cannot change
				// it.
				this.statusInfo = this.statusInfo==0?this.statusInfo:status;

			}
			else if (isDataFile(fileName)) {

				// Das File enthält die Daten.

				// Should be at least greater than MINIMUM_DATA_FILE_SIZE
				if (filesize < MINIMUM_DATA_FILE_SIZE) {
					result.setMessage(logAnalysisError(
							getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.assert.filesize",fileAtWork.getAbsolutePath()," >= "+MINIMUM_DATA_FILE_SIZE,filesize)
							,Level.WARNING));
					// Only this path marks the file as unusable with RESULT_ERROR_ZERO_FILE.
					result.setCode(AnalyseResult.RESULT_ERROR_ZERO_FILE);
					return result;
				}
			}
			else {
				logError(getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.assert.livetec.file",fileAtWork.getAbsolutePath()), Level.WARNING);
				result.setCode(AnalyseResult.RESULT_ERROR);
				return result;
			}

			// An info file is read in full by the reads above. Its file pointer is then at 20 =
			// filesize, so the block loop below does not run for it.
			byte[] bytes=null;
			String theError=null;
			// Für jeden DataBlock
			DataReading:
				while (file.getFilePointer() < filesize) {

					// Pro Block werden Header und Daten gelesen.
					// Header-Parameter werden gesammelt, fuer die Daten werden
					// je Ableitung und Block File und Offset gespeichert.

						do {
							// A new CRC is started for each block. It covers the header fields
							// re-encoded big-endian, followed by the raw header text.
							Checksum checksum = new CRC32();
							// Block ids are expected to be 1, 2, 3 … within each data file,
							// because cntblocks restarts at 0 for every file.
							cntblocks++;
							long offset=file.getFilePointer();
							// Int is 4 byte
							int blockid = ByteSwapper.swap(file.readInt());
							checksum.update(ByteBuffer.allocate(4).putInt(blockid).array(),0 , 4);
							int recordingid = ByteSwapper.swap(file.readInt());
							checksum.update(ByteBuffer.allocate(4).putInt(recordingid).array(),0 , 4);
							long timeoffset = ByteSwapper.swap(file.readLong());
							checksum.update(ByteBuffer.allocate(8).putLong(timeoffset).array(),0 , 8);
							int blockLength = ByteSwapper.swap(file.readInt());
							checksum.update(ByteBuffer.allocate(4).putInt(blockLength).array(),0 , 4);
							int headerlength = ByteSwapper.swap(file.readInt());
							checksum.update(ByteBuffer.allocate(4).putInt(headerlength).array(),0 , 4);

							if (blockid != cntblocks) {
								// An error in the first file pair (positions 1 and 2) also marks
								// the header as not valid.
								if (filePosInx <= 2) {
									hdrOk = false;
								}

								result.setMessage(logAnalysisError(
										getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.blockid.invalid",fileAtWork.getAbsolutePath(),cntblocks,blockid)
										,Level.SEVERE));
								result.setCode(AnalyseResult.RESULT_ERROR_INVALID_BLOCK_ID);

								// The message is formatted and logged a second time so that it can
								// be stored per file in fileErrorMap.
								errmsg = logAnalysisError(
										getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.blockid.invalid",fileAtWork.getAbsolutePath(),cntblocks,blockid)
										,Level.SEVERE);
								getDriverBundle().getText("device.holter.livetec.recordings.data.blockid.invalid.short");
								addFileError(fileAtWork, errmsg);
								theError = errmsg;
								logger.severe("!!!!!!!!!!!!!!!! file offset on error: "+offset);

								break DataReading;
							}
							// The first block of every data file must start at time offset 0.
							if (cntblocks == 1 && timeoffset != 0){
								if (filePosInx <= 2) {
									hdrOk = false;
								}

								result.setMessage(logAnalysisError(
										getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.timestamp.invalid",fileAtWork.getAbsolutePath(),0,timeoffset)
										,Level.SEVERE));
								result.setCode(AnalyseResult.RESULT_ERROR_INVALID_TIME_OFFSET);
								getDriverBundle().getText("device.holter.livetec.recordings.data.timestamp.invalid.short");
								addFileError(fileAtWork, result.getMessage());
								logger.severe("file offset on error: "+offset);

								break DataReading;
							}
							// A block that starts after the summed recording length is rejected.
							if (timeoffset > totalRecordingLengthInfo){
								if (filePosInx <= 2) {
									hdrOk = false;
								}

								result.setMessage(logAnalysisError(
										getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.timestamp.greater",fileAtWork.getAbsolutePath(),timeoffset,totalRecordingLengthInfo)
										,Level.SEVERE));
								result.setCode(AnalyseResult.RESULT_ERROR_INVALID_TIMESTAMP);
								addFileError(fileAtWork, result.getMessage());
								logger.severe("file offset on error: "+offset);

								break DataReading;
							}
							if (recordingid != this.startRecordingidInfo) {
								if (filePosInx <= 2) {
									hdrOk = false;
								}
								result.setMessage(logAnalysisError(
										getDriverBundle().getFormattedText("device.holter.livetec.recordings.data.recordingid.invalid",fileAtWork.getAbsolutePath(),this.startRecordingidInfo+"",recordingid+"")
										,Level.SEVERE));
								result.setCode(AnalyseResult.RESULT_ERROR_INVALID_RECORDING_ID);
								getDriverBundle().getText("device.holter.livetec.recordings.data.recordingid.invalid.short");
								addFileError(fileAtWork, result.getMessage());
								logger.severe("file offset on error: "+offset);

								break DataReading;
							}

							// 24 bytes = blockid 4 + recordingid 4 + timeoffset 8 + blockLength 4
							// + headerlength 4.
							offset = offset+24;

							// *********************
							// Header
							// 4+4+8 (long)+4+4
							// *********************
							if (headerlength > 0) {
								// Not Null
								if (headerlength > filesize - file.getFilePointer()) {
									// The length is checked against the bytes left in the file
									// before the header buffer is allocated.
									throw new IOException("Header length <"+headerlength+"> exceeds file size <"+filesize+">: "+fileAtWork.getAbsolutePath());
								}
								byte[] hdrbyte = new byte[headerlength];
								file.read(hdrbyte);
								checksum.update(hdrbyte,0,headerlength);

								// The text header has the form "KEY=VAL;KEY=VAL;…;". A header with
								// no ';' in it makes substring throw, and the catch below reports
								// that failure.
								String line = new String(hdrbyte,getCodePage());

								// Der String endet mit ";" das jedoch entfernt werden muß.
								String header = line.substring(0, line.lastIndexOf(";"));
								String keyvalues[] = header.split("[;]");
								String keyvalerror=null;
								for (String keyvalue : keyvalues) {
									String keyval[] = keyvalue.split("[=]");
									// Parsing stops at the first rejected key=value pair, and the
									// file is rejected with its message.
									if ((keyvalerror=checkAndStoreHeaderParam(keyval,blockid,timeoffset)) != null) {
										errmsg = keyvalerror+"  "+fileAtWork.getAbsolutePath()+" \n";
										logError(errmsg,Level.WARNING);

										logger.severe("++++++++++++++ keyvalue: "+keyvalue);
										break;
									}
								}
								if (keyvalerror != null) {
									logger.severe("++++++++++++++ keyvalerror: "+keyvalerror);
									result.setMessage(errmsg);
									result.setCode(AnalyseResult.RESULT_ERROR);
									break DataReading;
								}

								offset = offset+headerlength;
								if (!hdrOk && !onlyheader) {
									// Example: 86,400,000 ms / 2000 gives a progress maximum of
									// 43,200 blocks. The cast applies to the long before the
									// division.
									initProgress((int)this.totalRecordingLengthInfo/MS_PER_BLOCK);
								}
								hdrOk=true;
							}
							else {
								// A block without a text header is only accepted after some
								// earlier block supplied one.
								if (!hdrOk) {
									// Fall 1
									String message = "§ "+"Header Info fehlt oder ungültig!";
									logError(message,Level.SEVERE);
									logger.severe("file offset on error: "+offset);
									result.setMessage(message);
									result.setCode(AnalyseResult.RESULT_ERROR);
									break DataReading;
								}
							}



							// *********************
							// Data
							// n*2 = Messlänge  der Ableitung
							// *********************
							String[] chnltyps = hdrMap.get(LiveecgHeaderEnums.RECCHANNELS.getLabel()).split("[,]");

							// Anzahl der verarbeitbaren Kanäle setzen.
							setChannelCount(chnltyps);

							// Channel positions in the header labels start at 1. ecgchnlinx counts
							// only the ECG channels stored so far, starting at 0.
							int datalength2read=0;
							int ecgchnlinx=0;
							int chnltyppos=1;
							// Analyse Ableitungen
							ChannelInfo:
								while(chnltyppos <= chnltyps.length && offset < filesize) {
									// Samples * 2 Bytes
									long channelsamples = Long.parseLong(hdrMap.get(LiveecgHeaderEnums.CHANNELCOUNT.getLabel(chnltyppos+"")));
									// The data length is checked against the bytes left before it
									// is narrowed to int.
									if (channelsamples < 0 || channelsamples*NO_BYTES_PER_SIGNAL > filesize - offset) {
										throw new IOException("Channel data length <"+channelsamples+"> exceeds file size <"+filesize+">: "+fileAtWork.getAbsolutePath());
									}
									// Example: 500 samples * 2 bytes = 1000 bytes for this channel
									// in this block.
									datalength2read = (int)channelsamples*NO_BYTES_PER_SIGNAL;

									// Daten im Map ablegen für jede EKG-Ableitung.
									// In 1 Record sind die verschiedenen Blöcke
									// der Ableitung enthalten.
									// Index der Kanäle beginnt mit 1.
									if (!onlyheader && isEcgChannel(chnltyps[chnltyppos-1])) {

										// Non-ECG channels are skipped for storage, but their
										// bytes are still stepped over below.
										List<Object> channelvals = new ArrayList<Object>();

										// Bereits vorhandene Liste der Ableitung weiterverwenden.
										if (ecgChannelData.size()>=ecgchnlinx+1) {
											List<Object> datal = ecgChannelData.get(ecgchnlinx);
											if (datal != null) {
												channelvals = datal;
											}
										}

										channelvals.add(chnltyps[chnltyppos-1]);
										String units = hdrMap.get(LiveecgHeaderEnums.CHANNELUNIT.getLabel(chnltyppos+""));
										channelvals.add(units);

										channelvals.add(hdrMap.get(LiveecgHeaderEnums.CHANNELSAMPLING.getLabel(chnltyppos+"")));
										channelvals.add(hdrMap.get(LiveecgHeaderEnums.CHANNELAMPLIFIER.getLabel(chnltyppos+"")));

										// These entries are the 1-based file position and the
										// offset of the channel's first sample.
										channelvals.add(Integer.valueOf(filePosInx));
										channelvals.add(Long.valueOf(file.getFilePointer()));
										channelvals.add(Integer.valueOf(datalength2read));
										ecgChnlMap.put(""+(ecgchnlinx+1), channelvals);
										// When an existing list was reused, it is added to
										// ecgChannelData again.
										ecgChannelData.add(channelvals);
										ecgchnlinx++;
									}

									offset = offset+datalength2read;
									file.seek(offset);
									// Nach dem letzten Kanal folgt die Prüfsumme.
									if (chnltyppos==chnltyps.length) {
										// The checksum follows the last channel's data.
										long crc = ByteSwapper.swap(file.readInt());

										break ChannelInfo;
									}
									chnltyppos++;
								}


							// Nicht die aktuelle, sondern gesamt Anzahl.
							totBlockCount++;
							if (!onlyheader) {
								updateProgress(totBlockCount);
							}
							break;
						}
					while (true);
				}

			// A header-only pass records one LiveecgRecording per data file, along with any error
			// stored for that file.
			if (onlyheader) {
				if (isDataFile(fileAtWork)) {
					updateLiveecgRecording(getFileErrors(fileAtWork));
				}
			}

			return result;
		}
		catch(Exception e) {
			// Every exception, including the length guards above and header parsing failures, ends
			// here as RESULT_ERROR with an abort note.
			result.setMessage(new StringBuffer().append(e.getMessage()).append("\n").append(getDriverBundle().getText("device.holter.livetec.recordings.read.abort")).toString());
			result.setCode(AnalyseResult.RESULT_ERROR);
			errmsg = new StringBuffer().append(e.getMessage()).append("\n").append(getDriverBundle().getText("device.holter.livetec.recordings.read.abort")).toString();
			logError(errmsg,Level.WARNING);
		}
		finally {
			logger.fine("§"+"Total Blocks read <"+totBlockCount+">");
			fileClose(file);
		}

		return result;

	}

	private void updateLiveecgRecording(String errmsg) {
		// A data file at position 2n becomes recording number n. For example, position 4 becomes
		// recording 2.
		LiveecgRecording recording = new LiveecgRecording(filePosInx/2, getStartDate(), getRecordingLengthInMs(), getSplitOfLongRecordingsInMs(), errmsg);
		liveecgRecordings.add(recording);
	}

	public List<LiveecgRecording> getLiveecgRecordings() {
		return this.liveecgRecordings;
	}

	public List<LiveecgRecording> getFailedLiveecgRecordings() {
		// A recording counts as failed when an error message was stored for its data file.
		List<LiveecgRecording> failedRecordings = new ArrayList<LiveecgRecording>();
		for (LiveecgRecording recording:liveecgRecordings) {
			if (recording.getErrmsg() != null) {
				failedRecordings.add(recording);
			}
		}
		return failedRecordings;
	}

	private String checkAndStoreHeaderParam(String[] keyval, int blockid, long timeoffset) throws ParseException{
		String errmsg=null;
		String key = keyval[0];
		String val=null;
		// A key may come without a value, for example an event key. In that case val stays null.
		if (keyval.length > 1) {
			val = keyval[1];
		}

		// Bei manchen Keys kommen oft kein Value mit, z.B. bei EVENT
		if (key != null && !key.isEmpty()) {
			String oldval = hdrMap.get(key);


			// Digits are turned into '#' so that numbered keys map to one enum constant. For
			// example, "X1" and "X12" both become "X#".
			String nkey = key.replaceAll("[0-9]", "#").replace("##", "#");

			logger.finest("§ "+"Key <"+key+"> <"+nkey+">");

			LiveecgHeaderEnums headerenum = LiveecgHeaderEnums.getEnum(nkey);
			DriverBundle bundle = getDriverBundle();
			// An unknown key throws and aborts the analysis of the whole file.
			if (headerenum == null) {
				throw new RuntimeException(
						bundle.getFormattedText("device.holter.livetec.recording.invalid.key",nkey));
			}

			// Patient, device and start-time setters accept the first value they get. A later
			// differing value is reported as an error.
			switch (headerenum) {
			case PATIENTLNAME:
				if (!setPatientLastName(val)) {
					logger.warning(
							errmsg=bundle.getFormattedText("device.holter.livetec.recording.invalid.lastname",val,oldval));
					return errmsg;
				}
				break;

			case PATIENTFNAME: {
				if (!setPatientFirstName(val)) {
					logger.warning(
							errmsg=bundle.getFormattedText("device.holter.livetec.recording.invalid.firstname",val,oldval));
					return errmsg;
				}
				break;
			}
			case PATIENTBDAY: {
				Date bdate=null;
				// Non-lenient parsing rejects impossible dates such as 31/02/2000.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				dateFormat.setLenient(false);
				try {
					bdate = dateFormat.parse(val);
				} catch (ParseException e1) {
					logger.warning(
							errmsg = bundle.getFormattedText("device.holter.livetec.recording.invalid.birthday",val,getPatientBirthDate()!=null?getPatientBirthDate().toString():""));
					return errmsg;
				}
				Date now = new Date(System.currentTimeMillis());
				// A birth date after the current time is rejected.
				int compareOk = now.compareTo(bdate);
				if (compareOk == -1) {
					logger.warning(
							errmsg = bundle.getFormattedText("device.holter.livetec.recording.invalid.birthday",val,getPatientBirthDate()!=null?getPatientBirthDate().toString():""));
					return errmsg;
				}
				if (!setBirthDate(bdate)) {
					logger.warning(
							errmsg = bundle.getFormattedText("device.holter.livetec.recording.invalid.birthday",val,getPatientBirthDate()!=null?getPatientBirthDate().toString():""));
					return errmsg;
				}
				break;
			}

			case PATIENTIDNUM:
				// A missing or empty id is skipped here, but it is still stored in hdrMap below.
				if (val != null && !val.isEmpty() && !setPatientId(val)) {
					logger.warning(
							errmsg=bundle.getFormattedText("device.holter.livetec.recording.invalid.patientid",val,oldval));
					return errmsg;
				}
				break;

			case PATIENTSEX:
				if (val != null && !val.isEmpty() && !setPatientSex(val)) {
					logger.warning(
							errmsg=bundle.getFormattedText("device.holter.livetec.recording.invalid.lastname",val,oldval));
					return errmsg;
				}
				break;

			case DEVICESERNO:
				if (!setDeviceSerNo(val)) {
					logger.warning(
							errmsg=bundle.getFormattedText("device.holter.livetec.recording.invalid.serialno",val,oldval));
					return errmsg;
				}
				break;

			case RECSTARTTIME: {

				// Both "dd/MM/yyyy,HH/mm/ss" and "dd/MM/yyyy/HH/mm/ss" are accepted. The choice
				// depends on whether a ',' follows the first character.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						val.indexOf(',') > 0?"dd/MM/yyyy,HH/mm/ss":"dd/MM/yyyy/HH/mm/ss");
				dateFormat.setLenient(false);
				Date date = null;
				try {
					date = dateFormat.parse(val);

				} catch (ParseException e) {
					logger.warning(
							errmsg = bundle.getFormattedText("device.holter.livetec.recording.invalid.starttime",val,getStartDate()!=null?getStartDate().toString():""));
					return errmsg;
				}


				if (!setStartDate(date)) {
					logger.warning(
							errmsg = bundle.getFormattedText("device.holter.livetec.recording.invalid.starttime",val,getStartDate()!=null?getStartDate().toString():""));
					return errmsg;
				}
				break;
			}
			case ABLEITUNGSYSTEM :
			case CHANNELUNIT:
			case CHANNELSAMPLING:
			case CHANNELCOUNT:
			case CHANNELAMPLIFIER:
			case CHANNELOFFSET:
				// Channel description keys must carry a value.
				if (val == null || val.isEmpty()) {
					logger.info(
							errmsg = bundle.getFormattedText("device.holter.livetec.recording.invalid.keyvalue",headerenum.getLabel(),val,oldval));
					return errmsg;
				}
				break;

			case EVENTMARKER:
				if (val != null && !val.isEmpty()) {
					logger.fine("<"+val+"> <"+blockid+"> <"+timeoffset+"/"+getMsInHrsMinsSecs(timeoffset)+">");
					insertEventMarkers(timeoffset,val);
				}
				break;

			case EVENTSMSPIKE:
			case EVENTSMSPIKES:
				if (val != null && !val.isEmpty()) {
					logger.fine("<"+val+"> <"+blockid+"> <"+timeoffset+"/"+getMsInHrsMinsSecs(timeoffset)+">");
					insertEventSMSpikes(timeoffset,val);
				}
				break;

			default:
				// Key wird im Header direkt abgelegt
				break;

			}
			// Every accepted key is stored under its original name, digits included. A later block
			// overwrites the earlier value.
			hdrMap.put(key, val);

			// This runs after every key, so the battery entry is taken as soon as both battery
			// keys are present.
			insertBatteryVoltage();
		}
		return errmsg;
	}

	protected void testParameter() {

	}

	public int getBlockCount() {
		return this.totBlockCount;
	}

	/**
	 * This is the sum of all ECG channel byte lengths for one global block. For example, 2
	 * channels of 1000 bytes give 2000.
	 */
	public int getBlockLengthFromMap(int blockinx){
		int len=0;
		for (int chnlcnt=1;ecgChnlMap!= null && chnlcnt<=getChannelCount();chnlcnt++){
			len +=  (Integer)ecgChnlMap.get(""+chnlcnt).get(DATA_LENGTH+(blockinx*CHANNEL_MAP_FIELD_COUNT));
		}
		return len;
	}

	public double[] getChannelUnitsFromMapInNanoVolts(int blockinx){
		double[] units = new double[getChannelCount()];
		String[] unitsold = new String[getChannelCount()];

		for (int chnlcnt=1;ecgChnlMap!= null && chnlcnt<=getChannelCount();chnlcnt++){
			// The raw unit string of each channel, such as "3.2uV", is turned into nanovolts per
			// count.
			unitsold[chnlcnt-1] = ecgChnlMap.get(""+chnlcnt).get(SCALE_UNITS+(blockinx*CHANNEL_MAP_FIELD_COUNT))+"";
			// Converts the Scale to Nano Volts, e.g. 3.2uV >> 3200nV
			units[chnlcnt-1] = getScalingUnitAsDoubleNanoVolts(unitsold[chnlcnt-1]);
		}
		return units;
	}
	public int getLength2Read(int blockinx,int blocks2read){
		int len=0;
		int cnt=0;
		// Reading stops at totBlockCount even when more blocks were requested.
		for (int startinx=blockinx;cnt<blocks2read && startinx<totBlockCount;startinx++,cnt++){
			len +=  getBlockLengthFromMap(startinx);
		}
		return len;
	}
	/**
	 * Wandelt die Rohdaten eines Blocks (je Kanal hintereinander, 2 Byte Lo-Hi je Wert)
	 * in Werte in Mikrovolt um, kanalweise abwechselnd.<br>
	 */
	public double[] getRealValues(byte[] src, int blklen, double units[]) {

		// The data is channel-major. For example, with blklen 2000 and 2 channels, each channel
		// has 1000 bytes (500 values). Value k of channel c starts at byte k*2 + 1000*c.
		int totbytesperchnl = blklen/getChannelCount();
		int valsperchnl = totbytesperchnl/NO_BYTES_PER_SIGNAL;
		double[] result = new double[valsperchnl*getChannelCount()];
		int resultinx=0;
		// values je Ableitung
		for (int valinx=0;valinx<valsperchnl;valinx++) {
			// je Ableitung
			for (int ecgchnlinx=0;ecgchnlinx<getChannelCount();ecgchnlinx++) {

				// The output is interleaved: value 0 for every channel, then value 1 for every
				// channel, and so on.
				int chnldataoff = (valinx*NO_BYTES_PER_SIGNAL)+(totbytesperchnl*ecgchnlinx);
				byte[] bval = new byte[NO_BYTES_PER_SIGNAL];
				// 2 bytes ins Array, umgedreht von Lo-Hi auf Hi-Lo

				int boff = 0;
				// The two bytes are copied in reverse so that ByteBuffer's big-endian getShort
				// reads the little-endian sample.
				for (int i=bval.length-1;i>=0;i--) {
					System.arraycopy(src, chnldataoff+i, bval, boff, 1);
					boff++;
				}
				result[resultinx]= ByteBuffer.wrap(bval).getShort();
				// raw count * nV per count / 1000 gives µV. For example, 100 * 3200 / 1000 = 320
				// µV.
				result[resultinx]*=units[ecgchnlinx];
				// nanoVolt in microVolt
				result[resultinx]/=1000;
				resultinx++;
			}
		}
		return result;
	}

	private int appendInterpolatedBlock(byte src[],int blklen, byte[] dest,int resultoff, double[] units){
		double[] realvals = getRealValues(src, blklen, units);

		// The interleaved µV values are resampled from the header's sampling rate to 200 Hz for
		// all channels.
		double[] resampledvals = LiveecgInterpolate.resample(realvals,WORK_FREQUENCY, getSamplingAsInt(), getChannelCount());

		byte[] bval = new byte[NO_BYTES_PER_SIGNAL];
		for (int i = 0; i < resampledvals.length; i++) {
			// Every output value is written big-endian, in contrast to the little-endian input.
			ByteBuffer.wrap(bval).putShort(getScaledShortValue(resampledvals[i]));
			System.arraycopy(bval,0, dest, resultoff, NO_BYTES_PER_SIGNAL);
			resultoff += NO_BYTES_PER_SIGNAL;
		}

		return resultoff;
	}

	/**
	 * µV * 1000 / 333.33… = µV * 3. For example, 1 µV becomes 3 counts, and the short range ±32767
	 * covers about ±10922 µV.
	 */
	private double getScaledValue(double val) {
		// Micro Volt
		return val * 1000.0 / FIXED_SCALE_UNIT;
	}

	private short getScaledShortValue(double val) {
		// The fraction is cut off toward zero, and values outside the short range wrap when cast.
		long lvalue = (long) getScaledValue(val);
		return (short)lvalue;
	}

	public void fileClose(RandomAccessFile racfile){
		try {
			if (racfile != null) {
				racfile.close();
				// Closing also clears fileAtWork and fileName, so they are only valid while a file
				// is open.
				logger.fine("§ "+"RANDOM ACCESS FILE "+"<"+fileAtWork.getAbsolutePath()+"> CLOSED");
				fileAtWork = null;
				fileName = null;
			}
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}
	}
	/**
	 * Wechselt auf das File an Position filepos und öffnet es im angegebenen Modus,
	 * falls es nicht schon das aktuelle File ist.
	 */
	public RandomAccessFile switchFile(final int filepos, RandomAccessFile racfile, final String mode) throws FileNotFoundException,IOException{
		// The file is only reopened when the position changes. next() is then called with
		// filePosInx = filepos - 1, which loads the file at list index filepos - 1 and leaves
		// filePosInx at filepos.
		if (filepos != filePosInx) {
			filePosInx = filepos-1;
			if (racfile != null) {
				fileClose(racfile);
			}
			next(false);
			racfile = new RandomAccessFile(fileAtWork,mode);
			logger.fine("§ "+"RANDOM ACCESS FILE "+"<"+fileAtWork.getAbsolutePath()+"> OPENNED");
		}

		return racfile;
	}
	/**
	 * liest blockwerte aus dem File und bestückt im Puffer.
	 * Ein Block hat die Ableitungen und deren Länge.
	 *
	 * Byte Array enthält alle ECG Werte aller Ableitungen, auf WORK_FREQUENCY interpoliert.
	 */
	public byte[] getReadData(final int blockcount2read) {

		// The length is in raw bytes at the recorded sampling rate.
		int totlen = getLength2Read(this.blockInx,blockcount2read);

		// get sampling rate from data
		final int dataSampleRate = getSamplingAsInt();

		// Example: 2000 raw bytes at 250 Hz gives 2000 * 200 / 250 = 1600 output bytes.
		final int resultBuffersize = (totlen * WORK_FREQUENCY) / dataSampleRate;

		byte[] result = new byte[resultBuffersize];

		logger.log(Level.FINE, "buffersize: "+resultBuffersize+" ("+totlen+"*"+WORK_FREQUENCY+"/"+dataSampleRate+") ,blockInx:"+this.blockInx+", blockcount2read:"+blockcount2read);

		// A request past the last block returns an empty array without opening a file.
		if (totlen == 0) {
			return result;
		}

		byte[] chnldata=new byte[0];
		int resultoff=0;

		try {
			// Der File Offset der ersten Ableitung ergibt den File Offset für die nachfolgenden Ableitungen.
			int endinx = this.blockInx+blockcount2read-1;
			while (this.blockInx<=endinx && this.blockInx < totBlockCount) {
				// Channel 1's file position and offset locate the whole block, because the
				// channels follow each other in the file.
				int filepos = (Integer) ecgChnlMap.get("1").get(DATA_FILE_INX+(this.blockInx*CHANNEL_MAP_FIELD_COUNT));

				racFile = switchFile(filepos, racFile,"r");

				// Die einzelnen Ableitungen stehen nacheinander im File.
				racFile.seek(((Long)ecgChnlMap.get("1").get(FILE_POINTER+(this.blockInx*CHANNEL_MAP_FIELD_COUNT))).intValue());

				int blklen = getBlockLengthFromMap(this.blockInx);
				// The read buffer is only reallocated when the block size changes.
				if (blklen!=chnldata.length) {
					chnldata = new byte[blklen];
				}
				racFile.read(chnldata);
				double[] units = getChannelUnitsFromMapInNanoVolts(blockInx);
				resultoff = appendInterpolatedBlock(chnldata, blklen, result,resultoff,units);

				// blockInx moves forward, so the next call continues where this one ended.
				this.blockInx++;
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// The file is only closed once the last block has been read.
			if (this.blockInx==totBlockCount){
				fileClose(racFile);
				racFile= null;
			}
		}
		return result;
	}

	public void setImportFiles(List<String> filesToImportList,String dirName) {
		logger.fine("§ "+"Files to Import "+"<"+dirName+"> <"+filesToImportList.toString()+">");
		this.dirName = dirName;
		this.filesToImportList = filesToImportList;
	}

	public List<String> getImportFiles() {
		return this.filesToImportList;
	}

	public String getDirName(){
		return this.dirName;
	}
	public String getFileName() {
		return this.fileName;
	}

	public void setPatient(Patient patient) {
		logger.fine("§ "+"Setting Patient");

		this.patient = patient;
	}

	public Patient getPatient() {
		return this.patient;
	}

	public boolean isheaderFile(){
		// Position 1 is the first file in the list.
		if (filePosInx == 1)  {
			return true;
		}
		return false;
	}

	// Implementations
	public int getChannelCount() {
		return channelCount;
	}

	/**
	 * Setzt die Anzahl der EKG-Kanäle aus den Kanaltypen.<br>
	 */
	public int setChannelCount(final String[] chnltyps) {
		// Only channels whose type starts with "ECG" are counted. This count sets the channel
		// layout used for every block read.
		int cnt=0;
		for (String chnltyp:chnltyps) {
			if (isEcgChannel(chnltyp)) {
				cnt++;
			}
		}
		channelCount = cnt;

		return channelCount;
	}


	// ----------
	// Info
	// ----------
	public String getPatientName() {
		return hdrMap.get(LiveecgHeaderEnums.PATIENTFNAME.getLabel())+
		" "+hdrMap.get(LiveecgHeaderEnums.PATIENTLNAME.getLabel());
	}

	public String getSampling(){
		return hdrMap.get(LiveecgHeaderEnums.CHANNELSAMPLING.getLabel("1"));

	}

	public int getSamplingAsInt(){
		String sampling = getSampling();
		// The sampling value must contain "Hz". For example, "250Hz" gives 250. Channel 1's rate
		// is used for all channels.
		return Integer.parseInt(sampling.substring(0, sampling.indexOf("Hz")));

	}

	// ----------------------------------------------------------------------------------------
	// Scaling unit handling. Be careful by changing this since this is used for every data value
	// ----------------------------------------------------------------------------------------

	/**
	 * Rechnet die Skalierungseinheit (nV, mV, uV, V) in Nano Volts um.<br>
	 * Ist skalingunit null, wird die Einheit des ersten Kanals verwendet.
	 * Ohne bekannte Einheit wird der Wert unverändert zurückgegeben.
     */
	public String getSkalingUnitAsStringNanoVolts(String skalingunit) {
		// Example: "3.2uV" gives "3200.0" and "2mV" gives "2000000.0". "mV", "uV" and "nV" must be
		// tested before "V", because every one of them contains "V".
		skalingunit = (skalingunit==null)?hdrMap.get(LiveecgHeaderEnums.CHANNELUNIT.getLabel("1")):skalingunit;

		double dskale=0;
		double dskalingunit=0;
		if (skalingunit.indexOf("nV")>=0) {
			// Nanovolt values are cut to whole numbers. For example, "2.7nV" gives "2.0".
			dskalingunit=(int) Double.parseDouble(skalingunit.substring(0, skalingunit.indexOf("nV")));
		}
		else if (skalingunit.indexOf("mV")>=0) {
			dskale=Double.parseDouble(skalingunit.substring(0, skalingunit.indexOf("mV")));
			dskale=dskale*1000000;
			dskalingunit=dskale;
		}
		else if (skalingunit.indexOf("uV")>=0) {
			dskale=Double.parseDouble(skalingunit.substring(0, skalingunit.indexOf("uV")));
			dskale=dskale*1000;
			dskalingunit=dskale;
		}
		else if (skalingunit.indexOf("V")>=0) {
			dskale=Double.parseDouble(skalingunit.substring(0, skalingunit.indexOf("V")));
			dskale=dskale*1000000000;
			dskalingunit=dskale;
		}
		else {
			// A string with no known unit is returned as it is. Parsing it as a double afterwards
			// can throw.
			return skalingunit;
		}
		return dskalingunit+"";
	}
	public double getScalingUnitAsDoubleNanoVolts(String skalingunit) {

		return Double.parseDouble(getSkalingUnitAsStringNanoVolts(skalingunit));
	}

	public String getAnalogeAmplifier(){
		return hdrMap.get(LiveecgHeaderEnums.CHANNELAMPLIFIER.getLabel("1"));
	}

	private boolean isEcgChannel(String chnltyp) {
		if (chnltyp != null && !chnltyp.isEmpty() && chnltyp.startsWith("ECG")) {
			return true;
		}
		return false;
	}
	/**
	 * LIVETEC ECG <DEVICE_SERNO>
	 */
	public String getDeviceSerNo() {
		return "LIVETEC ECG "+deviceSerNo;
	}

	/**
	 * Übernimmt die Seriennummer beim ersten Aufruf.<br>
	 * Verhindert das Überschreiben einmal gesetzter Daten.
	 * @param deviceserno
	 * @return false, wenn sie von der bisherigen abweicht oder keine gesetzt ist
	 */
	public boolean setDeviceSerNo(String deviceserno) {
		// The first value is kept. Later calls only succeed with an equal value. The same rule
		// applies to the patient id, names (case-insensitive), start date and birth date.
		if (deviceSerNo == null) {
			this.deviceSerNo = deviceserno;
		}
		else {
			if (deviceserno == null || !deviceserno.equals(deviceSerNo)) {
				return false;
			}
		}
		if (deviceSerNo != null) {
			return true;
		}
		return false;
	}

	public String getPatientId() {
		return patientId;
	}

	public boolean setPatientId(String patientid) {
		if (this.patientId == null) {
			logger.fine("################## Patient ID <"+patientid+"> #####################");
			this.patientId = patientid;
		}
		else {
			if (patientid == null || !patientid.equals(this.patientId)) {
				return false;
			}
		}
		if (patientId != null) {
			return true;
		}
		return false;
	}

	public String getPatientLastName() {
		return lastName;
	}

	public boolean setPatientLastName(String lastname) {
		if (this.lastName == null) {
			this.lastName = lastname;
		}
		else {
			if (lastname == null || !lastname.equalsIgnoreCase(this.lastName)) {
				return false;
			}
		}
		if (lastName != null) {
			return true;
		}
		return false;
	}

	public String getPatientFirstName() {
		return this.firstName;
	}

	public boolean setPatientFirstName(String firstname) {
		if (this.firstName == null) {
			this.firstName = firstname;
		}
		else {
			if (firstname == null || !firstname.equalsIgnoreCase(this.firstName)) {
				return false;
			}
		}
		if (firstName != null) {
			return true;
		}
		return false;
	}

	public int getPatientSex() {
		return this.patientSex;
	}

	public boolean setPatientSex(String sexAsString) {
		// Unknown text and null both give 0. "male"/"1" give 1 and "female"/"2" give 2.
		if (sexAsString == null) {
			this.patientSex = 0;
			return true;
		}

		if (sexAsString.equalsIgnoreCase("male")) {
			this.patientSex =  1;
		} else if (sexAsString.equalsIgnoreCase("female")) {
			this.patientSex =  2;
		} else if (sexAsString.equalsIgnoreCase("1")) {
			this.patientSex =  1;
		} else if (sexAsString.equalsIgnoreCase("2")) {
			this.patientSex =  2;
		} else {
			this.patientSex =  0;
		}

		return true;
	}

	public Date getStartDate() {
		return startDate;
	}


	public boolean setStartDate(Date startdate) {
		if (this.startDate == null) {
			this.startDate = startdate;
		}
		else {
			if (startdate == null || !startdate.equals(this.startDate)) {
				return false;
			}
		}
		if (startDate != null) {
			return true;
		}
		return false;
	}
	public Date getPatientBirthDate() {
		return this.birthDate;
	}

	public boolean setBirthDate(Date birthdate) {
		if (this.birthDate == null) {
			this.birthDate = birthdate;
		}
		else {
			if (birthdate == null || !birthdate.equals(this.birthDate)) {
				return false;
			}
		}
		if (birthDate != null) {
			return true;
		}
		return false;
	}

	/**
	 * Gesamt Block Anzahl über alle Files.
	 */
	public int getTotalBlockCount() {
		return totBlockCount;
	}

	/** In Millisekunden */
	public long getTotalRecordingLengthInMs() {
		return this.totalRecordingLengthInfo;
	}

	/** In Millisekunden */
	public long getRecordingLengthInMs() {
		return this.recordinglengthInfo;
	}

	/**
	 * Umrechnung von Byte-Anzahl in ms.
	 * @param bytecnt Anzahl der Bytes
	 * @return ms Akutelle Zeitlänge.
	 */
	public long getMs4ByteCnt(final long bytecnt) {
		// Example: 2400 bytes * 2000 / 2400 = 2000 ms.
		return bytecnt*MS_PER_BLOCK / BYTE_CNT_PER_RESAMPLED_BLOCK;
	}

	/**
	 * Umrechnung von Block-Anzahl in ms.
	 * @param blockcnt Anzahl der Blöcke
	 * @return ms Akutelle Zeitlänge.
	 */
	public long getMs4BlockCnt(final int blockcnt) {
		return blockcnt*MS_PER_BLOCK;
	}

	/**
	 * Umrechnung von ms in Block-Anzahl.
	 * @param milliSecs Zeitlänge in ms
	 * @return Anzahl der Blöcke
	 */
	public int getBlockCnt4Ms(final long milliSecs) {
		// Partial blocks are dropped. For example, 4999 ms gives 2 blocks.
		return (int)(milliSecs/MS_PER_BLOCK);
	}

	public String getRecordingLengthInHrsMins(){
		return getMsInHrsMins(totalRecordingLengthInfo);
	}

	public static String getMsInHrsMins(final long ms){
		// Example: 3,723,000 ms gives "01:02". Hours with more than two digits are not cut.
		int hrs= (int)(ms / 1000 / 3600);
		String shrs = hrs+"";
		if (shrs.length() == 0) {
			shrs="00";
		}
		else if (shrs.length() == 1) {
			shrs="0"+shrs;
		}
		int mins=(int)((ms - hrs*3600*1000)/ 1000 / 60);
		String smins = mins+"";
		if (smins.length() == 0) {
			smins="00";
		}
		else if (smins.length() == 1) {
			smins="0"+smins;
		}
		return shrs+":"+smins;
	}

	public static String getMsInHrsMinsSecs(final long ms){
		int hrs= (int)(ms / 1000 / 3600);
		String shrs = hrs+"";
		if (shrs.length() == 0) {
			shrs="00";
		}
		else if (shrs.length() == 1) {
			shrs="0"+shrs;
		}
		int mins=(int)((ms - hrs*3600*1000)/ 1000 / 60);
		String smins = mins+"";
		if (smins.length() == 0) {
			smins="00";
		}
		else if (smins.length() == 1) {
			smins="0"+smins;
		}
		// Example: 3,723,000 ms gives "01:02:03".
		int secs=(int)((ms - (hrs*3600*1000+mins*60*1000))/ 1000);
		String ssecs = secs+"";
		if (ssecs.length() == 0) {
			ssecs="00";
		}
		else if (ssecs.length() == 1) {
			ssecs="0"+ssecs;
		}
		return shrs+":"+smins+":"+ssecs;
	}

	// ------
	// Device
	// ------
	public String getRecordingId() {
		// An id of 0 is treated as not read.
		return (this.startRecordingidInfo != 0)?this.startRecordingidInfo+"":null;
	}


	public int[] getBatteryVoltage() {
		String svoltunits = hdrMap.get(LiveecgHeaderEnums.LISTBATTERYUNIT.getLabel());
		String svolts = hdrMap.get(LiveecgHeaderEnums.LISTBATTERY.getLabel());

		if (svoltunits != null && !svoltunits.isEmpty() && svolts != null && !svolts.isEmpty()) {
			Double[] dvals = parseBatteryVoltageInMilliVolts(svolts, svoltunits);
			int[] ivals = new int[dvals.length];
			for (int i = 0; i < dvals.length; i++) {
				ivals[i] = dvals[i].intValue();
			}

			return ivals;
		}

		return new int[0];
	}
	/**
	 * Format
	 * <units>
	 * <volt>
	 * 3V
	 * (3.2, 1.4)
	 * @param svolts
	 * @param svoltunits
	 */
	private Double[] parseBatteryVoltageInMilliVolts(String svolts,
			String svoltunits) {

		// The unit is a multiplier in volts. For example, units "3V" with the value "1.2" give 1.2
		// * 3 * 1000 = 3600 mV.
		double dunits = Double.parseDouble(svoltunits.replace("V", ""));
		String[] sbatvolts = svolts.replace("(", "").replace(")", "").split("[,]");
		Double[] dbatvolts = new Double[2];
		// A single value fills both slots, so index 1 always holds the value to store.
		if (sbatvolts.length == 1) {
			dbatvolts[0] = Double.parseDouble(sbatvolts[0]) * dunits * 1000;
			dbatvolts[1] = dbatvolts[0];
		} else if (sbatvolts.length >= 2) {
			dbatvolts[0] = Double.parseDouble(sbatvolts[0]) * dunits * 1000;
			dbatvolts[1] = Double.parseDouble(sbatvolts[1]) * dunits * 1000;
		}
		return dbatvolts;
	}

	private void insertBatteryVoltage() {
		String svoltunits = hdrMap.get(LiveecgHeaderEnums.LISTBATTERYUNIT.getLabel());
		String svolts = hdrMap.get(LiveecgHeaderEnums.LISTBATTERY.getLabel());

		if (svoltunits != null && !svoltunits.isEmpty() && svolts != null && !svolts.isEmpty()) {
			// Only the second value of the pair is collected.
			int val = parseBatteryVoltageInMilliVolts(svolts, svoltunits)[1].intValue();
			batteryVolts.add(val);

			// Achtung, dieser Key muss immer (auf "") gesetzt werden,
			// sonst wird bei jedem weiteren Header-Parameter
			// ständig der gleiche Wert gespeichert.
			hdrMap.put(LiveecgHeaderEnums.LISTBATTERY.getLabel(), "");
		}
	}

	private void insertEvents(List<Integer> list,final long timeoffset, final String events) {
		if (events != null && !events.isEmpty()) {
			// Events kommen als KOMMMA-separiertes Ereignisse
			// Sie sind demnach additiv zur TimeOffset Angabe
			String[] sevents = events.split("[,]");
			for (int i = 0; i < sevents.length; i++) {
				// Event values are millisecond offsets added to the block's time offset. For
				// example, block offset 4000 with "120,560" gives 4120 and 4560.
				int ival = (int)timeoffset+Integer.parseInt(sevents[i]);
				list.add(ival);
			}
		}
	}

	private void insertEventMarkers(long timeoffset, String markers) {
		insertEvents(eventMarkers, timeoffset, markers);
	}

	public int[] getEventMarkers(int fromms, int toms) {
		return getInts(eventMarkers,fromms,toms,true);
	}

	private int[] getInts(final List<Integer> list, int fromms, int toms, boolean filter) {
		// The filtered values are shifted so that they are relative to fromms, and both ends of
		// the range are included.
		int[] result = new int[list.size()];
		if (filter) {
			int j=0;
			for (int i = 0; i < list.size(); i++) {
				int ival = list.get(i).intValue();

				if (ival >= fromms && ival <= toms) {
					result[j++] = ival-fromms;
				}
			}
			// auf die gefundenen Einträge kürzen
			int[] tmp = new int[j];
			for (int i = 0; i < j; i++) {
				tmp[i] = result[i];
			}
			result = tmp;
		}
		else {
			for (int i = 0; i < list.size(); i++) {
				result[i] = list.get(i).intValue();
			}
		}

		return result;
	}

	public int[] getSMSpikes(int fromms, int toms) {
		// Spikes are only returned when the recorder is a pacer and the header says pacemaker
		// detection is true.
		return (hasPacemakerSpikeDetection())? getInts(eventSMSpikes,fromms,toms,true):new int[0];
	}

	private void insertEventSMSpikes(long timeoffset, String eventsmspikes) {
		insertEvents(eventSMSpikes, timeoffset, eventsmspikes);
	}


	public boolean isHeaderOk() {
		return hdrOk;
	}

	public boolean isDataOk() {
		return dataOk;
	}

	public void clearRecording() {
	}

	public int[] getBatteryVoltageList(int recordingLength, int totalRecordingLength){
		return getInts(batteryVolts,0,0,false);
	}

	protected RecorderCableInfo getRecorderCableInfo(){
		RecorderCableInfo cableinfo = null;
		try {
			cableinfo = new LivetecRecorderCableInfo();
		} catch (DeviceException e) {
			throw new RuntimeException("§ "+"Recorder Cable Info creation error!\n",e);
		}

		return cableinfo;
	}

	protected Storage getStorage() {
		Storage s = null;
		try {
			s = new Storage(0,"LIVEECG-Record",1.0F,1.0F);
		} catch (DeviceException e) {
			throw new RuntimeException("Error creating Storage Object.",e);
		}
		return s;
	}

	protected Battery getBattery() {
		Battery b=null;
		try {
			b = new Battery(0,3,1.0F,1.0F);
		} catch (DeviceException e) {
			throw new RuntimeException("Error creating Battery Object.",e);
		}
		return b;
	}

	protected boolean hasPacemakerSpikeDetection() {
		if (isPacer() && hdrMap.get(LiveecgHeaderEnums.PACEMAKERDETECT.getLabel()) != null && hdrMap.get(LiveecgHeaderEnums.PACEMAKERDETECT.getLabel()).equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	protected boolean hasBeenRead() {
		// A recording counts as read only with a valid header and an info status of 1.
		if (isHeaderOk() && this.statusInfo == 1) {
			return true;
		}
		return false;
	}

	public int getAbortCode() {
		return this.abortInfo;
	}

	/**
	 * setzt bei allen Info-Files den Status READ
	 * @return immer true
	 */
	public boolean setStatusRead(){

		logger.fine("Setting Status of File to <READ>");

		RandomAccessFile racfile = null;
		try {
			// Info-Files stehen an ungerader Position
			for(int pos=1;pos < filesToImportList.size(); pos+=2) {
				racfile = switchFile(pos, null,"rw");
				if (racfile != null) {
					// The status field is at byte 16, after recordingId 4, length 8 and abort code
					// 4. It is written byte-swapped to keep the file's little-endian order.
					racfile.seek(16);
					int statusinfo = 1;
					racfile.writeInt(0);
					racfile.seek(16);
					racfile.writeInt(ByteSwapper.swap(statusinfo));
					fileClose(racfile);
					racfile = null;
				}
			}
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (racfile != null) {
				fileClose(racfile);
			}
			// Status wird auch gesetzt, wenn keine Datei geöffnet werden konnte.
			statusInfo = 1;
		}

		return true;
	}

	public long getCurrentRecordingStartTime() {
		// Data file 2n maps to recording index n - 1. This needs the header-only pass to have
		// filled liveecgRecordings.
		return liveecgRecordings.get(filePosInx/2-1).getRecordingStartDateTime().getTime();
	}

	public double getFixedScaleUnit() {
		return FIXED_SCALE_UNIT;
	}

	public boolean isPacer() {
		return pacer;
	}

	/**
	 * Recorder is a pacer or not
	 * @param pacer true = recorder is pacer
	 */
	public void setPacer(boolean pacer) {
		this.pacer = pacer;
	}

	public String getDriveName(){
		return "";
	}

	private String getCurrentFilePath() {
		return "<"+dirName+"> <"+this.fileName+">";
	}

	private void clearErrors() {
		errors = new StringBuffer();
	}

	public String getErrors() {
		return errors.toString();
	}

	private void logError(String errmsg, Level level) {
		errors.append(new StringBuffer().append(errmsg).append("\r\n"));
		logger.log(level, "§ "+errmsg);
	}

	private String logAnalysisError(String errmsg, Level level) {
		logError(errmsg,level);
		// ab der dritten Fileposition keine Meldung, wenn weitergelesen werden soll
		if (filePosInx > 2 && !stopAnalysisByError()) {
			// do not show the same error from another file
			errmsg = "";
		}
		return errmsg;
	}

	private boolean stopAnalysisByError() {
		// The dialog only appears while errors exist and the user has not yet agreed to continue.
		// Choosing yes turns it off until reset().
		if (stopAnalysisByError && getErrors().length() > 0) {
			String[] options = {
					getDriverBundle().getText("panel.yes"),
					getDriverBundle().getText("panel.no")
			};

			if (JOptionPane.showOptionDialog(null,
					getDriverBundle().getText("device.holter.livetec.recordings.validation.errors.read.all.continue"),
					getDriverBundle().getText("device.holter.livetec.recordings.validation.errors.read.all.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE,
					null,
					options, options[0]) == JOptionPane.OK_OPTION) {
				stopAnalysisByError = false;
			}
		}
		return stopAnalysisByError;
	}

	protected DriverBundle getDriverBundle(){
		return null;
	}

	public int getSampleCountPerBlock(){

		return this.samplesInBlock;
	}

	/**
	 * @return The size of the Map Object
	 */
	public int getEcgChannelCount(){
		// This counts map keys. It can differ from getChannelCount() after the header's channel
		// list changes.
		return ecgChnlMap.size();
	}

	public int getNumberOfBytesPerSample() {

		return NO_BYTES_PER_SIGNAL;

	}
}
