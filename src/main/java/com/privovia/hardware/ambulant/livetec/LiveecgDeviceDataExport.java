package com.privovia.hardware.ambulant.livetec;

import com.privovia.database.Patient;
import com.privovia.database.datfile.DatFileManager;
import com.privovia.ecg.filter.IoFilter;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.ambulant.DataSourceIterator;
import com.privovia.hardware.ambulant.holter.HolterReadProgress;
import com.privovia.hardware.ambulant.livetec.file.LiveecgFileImport;
import com.privovia.padsy.PadsyException;
import com.privovia.util.progress.ProgressView;
import com.privovia.util.progress.ProgressViewPanel;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Feeds one Livetec recording into dat file entries, cutting it into slices of at most
 * splitOfRecordingInMs; msRead counts ms in the current slice, msHasRead ms in finished slices.
 */
public class LiveecgDeviceDataExport extends LiveecgFileImport implements DataSourceIterator {

	private static Logger logger = Logger.getLogger(LiveecgDeviceDataExport.class.getName());
	private LiveecgDeviceDriver liveecgDeviceDriver;
	private ProgressView progressView;
	private JLabel infoTextLabel;
	private JProgressBar progressBar;
	private boolean endOfRecording;
	private int segmentCnt = 0;
	/**
	 * liveecgToDat replaces it with the caller's split on the first call.
	 */
	private long splitOfRecordingInMs = LiveecgDeviceDriver.SPLIT_48_HOUR;
	private long msHasRead=0;
	
	private long msRead=0;
	private int totalSlices=0;
	private int oldSliceCnt=0;
	private int sliceCnt=1;
	private int sliceLengthAtWork=0;
	private long startTime=0;
	protected Hashtable<String, String> parameter;

	public LiveecgDeviceDataExport(LiveecgDeviceDriver liveecgDeviceDriver, HolterReadProgress readProgress) {
		super(liveecgDeviceDriver, readProgress);
		this.liveecgDeviceDriver = liveecgDeviceDriver;
	}
	
	/**
	 * Locates the progress bar of the progress view; infoTextLabel stays null when handed to the driver.
	 */
	private void setProgressBar() {
		for (Component component : ((ProgressViewPanel)progressView).getComponents()) {
			if (component instanceof JProgressBar) {
				progressBar = (JProgressBar) component;
				break;
			}
		}
	}

	/**
	 * Return the length of the next Recording/Slice to read.
	 * @param msHasRead ms read from all Recordings
	 * @return length of next Recording/Slice
	 */
	private int getNextSliceLengthInMs(long msHasRead) {
		// Remaining length capped at the split, e.g. total 3 d with 2 d read and a 2 d split gives
		// 1 d (86400000 ms).
		int rslt=(int) (liveecgDeviceDriver.getTotalRecordingLengthInMs() - msHasRead);
		return (int) (rslt >=  splitOfRecordingInMs ?splitOfRecordingInMs: rslt);
	}

	/**
	 * Hole die Daten von der connected Livetec-Karte.
	 *
	 * @param datfilemanager where to store the data (in Recording/Slices)
	 * @param iofilter  current used filter - for initialization the same for every Recording.
	 * @param patient   the data are imported for this patient
	 * @param progressView a progress handler for current read process
	 * @param splitofrecordinginms the length in ms of a Recordings
	 * @param totalrecordinglength the total length in ms of all Recordings
	 * @param starttime start time of whole Recording
	 * @param totalslices number of Recording/Slices of whole recording
	 * @param filepos  position of Recording/Slice in import files
	 * @param totalfiles total number of import files
	 * @return the length in ms of current Recording/Slice
	 * @throws DeviceException at errors
	 */
	public int liveecgToDat(DatFileManager datfilemanager,
							IoFilter iofilter,
							Patient patient, 
							ProgressView progressView,
							int splitofrecordinginms,
							int totalrecordinglength,
							long starttime,
							int totalslices,
							int filepos,
							int totalfiles) throws DeviceException {

		try {

			totalSlices = totalslices;
			startTime = starttime;

			// current Slice completely read - create next Slice entry in dat file
			if (msRead >= splitOfRecordingInMs) {
				msHasRead = msHasRead+msRead;
				sliceLengthAtWork = getNextSliceLengthInMs(msHasRead);
				msRead = 0;
				sliceCnt++;

				DatFileInputStream datFileInputStream = new DatFileInputStream(this);
				datfilemanager.newEntry("EKG-16", parameter, datFileInputStream);

				return sliceLengthAtWork;
			}

			// the first time we have to initialize the channel data ...
			msHasRead = 0;
			msRead=0;
			segmentCnt = 0;
			this.progressView = progressView;
			splitOfRecordingInMs = splitofrecordinginms;
			setProgressBar();
			liveecgDeviceDriver.setComponents(infoTextLabel, progressBar);
			
			parameter = new Hashtable<String, String>();
			
			logger.info("§ Header <"+liveecgDeviceDriver.isHeaderOk()+
						">; connected <"+liveecgDeviceDriver.isConnected()+
                        "> Split <"+splitOfRecordingInMs+" ms>");
			liveecgDeviceDriver.setAnalyseOk(false);
			progressView.setInfoText("Analyse <"+DateFormat.getDateInstance().format(new Date(starttime))+"> "
					+LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.pos")
					+" <"+filepos+"/"+totalfiles+">");
			liveecgDeviceDriver.resetLastFileResult();
			while (liveecgDeviceDriver.next(false));
				
			if(!liveecgDeviceDriver.isHeaderOk()) {
				logger.severe("Header of Livetec ECG file not valid!");

				liveecgDeviceDriver.ejectVolume();
				liveecgDeviceDriver.setConnected(false);

				throw new DeviceException(liveecgDeviceDriver.getErrors());
			}
		
			parameter=setupParameters(iofilter);
			
			liveecgDeviceDriver.setAnalyseOk(true);
			logger.info("§§§§§§§ Analyse of files completed. Start Import of Data.");
			endOfRecording=false;			
			iofilter.setOverflowType(liveecgDeviceDriver.getOverFlowType());
			
			// create one entry in dat file for this Recording/Slice
			sliceLengthAtWork = (int) (liveecgDeviceDriver.getTotalRecordingLengthInMs()>=splitOfRecordingInMs? splitOfRecordingInMs: liveecgDeviceDriver.getTotalRecordingLengthInMs());
			DatFileInputStream datFileInputStream = new DatFileInputStream(this);
			datfilemanager.newEntry("EKG-16", parameter, datFileInputStream);

			return sliceLengthAtWork;
			
		}
		catch (PadsyException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw(new DeviceException(e.getMessage()));
		}
		finally {
			// Runs on every exit, including the early return for a follow-up slice and on
			// exceptions.
			liveecgDeviceDriver.release();
		}
	}


	public boolean isEndOfRecording() {


		logger.info("§ EOF Recording <"+endOfRecording+">");
		return endOfRecording;
	}

	public void close() {

		logger.info("§ Close Recording after setting status to read.");
		liveecgDeviceDriver.setStatusRead();
		endOfRecording=true;
	}

	public byte[] next() throws DeviceException {

		// A slice change is seen as sliceCnt differing from oldSliceCnt; segmentCnt 0 covers the
		// very first call.
		if (segmentCnt == 0 || oldSliceCnt!=sliceCnt) { /// switch Recording/Slice
			logger.info("§§§ TotalRecordingLengthInMs <"+sliceLengthAtWork+" of "+
							liveecgDeviceDriver.getTotalRecordingLengthInMs()+">");
			liveecgDeviceDriver.initProgress(sliceLengthAtWork);
			String dauer= LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.dauer");
			String vom=LiveecgDeviceDriver.DRIVER_TEXT.getText("device.holter.livetec.recordings.from");
			progressView.setInfoText(" <"+sliceCnt+"/"+totalSlices+"> "+dauer+" <"
					+LiveecgDeviceDriver.getMsInHrsMins( sliceLengthAtWork)+"> "+
					vom+" <"+
					DateFormat.getDateInstance().format(new Date(startTime))+">");
			oldSliceCnt=sliceCnt;
		}

		byte[] result=new byte[0];

		// An empty array tells the stream the current slice is full and ends its entry.
		if (msRead >= splitOfRecordingInMs) {
			return result;
		}

		// Reads at most NOOFBLOCKS2READ blocks per call; near the slice end the count is reduced so msRead does
		// not pass the split.
		int blocks2read=NOOFBLOCKS2READ;

		long newms=msRead+liveecgDeviceDriver.getMs4BlockCnt(blocks2read);
		if (newms>splitOfRecordingInMs) {
			long msleft=splitOfRecordingInMs-msRead;
			blocks2read=liveecgDeviceDriver.getBlockCnt4Ms(msleft);
		}

		result=liveecgDeviceDriver.getReadData(blocks2read);
		
		msRead+=liveecgDeviceDriver.getMs4ByteCnt(result.length);

		liveecgDeviceDriver.updateProgress((int) msRead);

		// End of recording compares finished plus current slice time with the driver's total
		// length.
		endOfRecording = ((msHasRead + msRead) >= liveecgDeviceDriver.getTotalRecordingLengthInMs());

		if(endOfRecording) {
			logger.info("§§§ EORECORDING  <"+msRead+"> §");
			progressView.setInfoText("Aufnahme Import beendet. O.K.");
		}
		if (result.length==0) {
			logger.info("§§§ EOF Result length <"+result.length+"> §");
		}
		else {
			segmentCnt++;
		}
		return result;
	}

}
