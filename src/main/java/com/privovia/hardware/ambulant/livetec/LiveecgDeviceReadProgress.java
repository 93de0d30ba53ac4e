/*
 * Imports every recording listed by the card driver into the database, cutting long recordings
 * into slices. For each recording, a separate driver is built over that recording's two files and
 * wrapped in a LiveecgDeviceDataExport. The loop then creates a HolterRecording and its DAT file
 * for each slice, filled through liveecgToDat, until the export reports the end of the recording.
 * Slices with data are collected as HolterReadInfo with pacer spikes, event markers and battery
 * voltages. Zero-length slices and slices whose export failed are removed from the database. The
 * card's reading flag is set at the start, and endReading clears it when the method ends or throws
 * after a missing start date or a failed export.
 */
package com.privovia.hardware.ambulant.livetec;

import com.privovia.cardiolight.data.filter.FilterService;
import com.privovia.cardiolight.database.HolterRecording;
import com.privovia.database.DatabaseHandle;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.database.Sex;
import com.privovia.database.datfile.DatFileManager;
import com.privovia.ecg.filter.IoFilter;
import com.privovia.hardware.CardDummyInterface;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.DriverBundle;
import com.privovia.hardware.ambulant.holter.HolterReadInfo;
import com.privovia.hardware.ambulant.holter.HolterReadProgress;
import com.privovia.hardware.ambulant.holter.HolterRecordingInfo;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyException;
import com.privovia.padsy.PadsyServerConnection;
import com.privovia.padsy.PadsySession;
import com.privovia.padsy.PadsyText;
import com.privovia.padsy.ServerConnection;
import com.privovia.util.progress.ProgressView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveecgDeviceReadProgress extends HolterReadProgress {

	private static final Logger logger = Logger.getLogger(LiveecgDeviceReadProgress.class.getName());
	
	/**
	 * The card-level driver. It supplies the recording list, file names, drive name, split length
	 * and patient sex, while per-recording drivers do the actual reads.
	 */
	private LiveecgDeviceDriver liveecgDeviceDriver;
	private CardDummyInterface cardDummyInterface;
	
	public LiveecgDeviceReadProgress(LiveecgDeviceDriver liveecgdevicedriver, CardDummyInterface carddummyinterface){
		liveecgDeviceDriver=liveecgdevicedriver;
		cardDummyInterface=carddummyinterface;
	}

	/* Import loop */
	@Override
	public HolterReadInfo[] read(PadsySession padsySession, 
								 ProgressView progressView, 
								 IoFilter ioFilter, 
								 Patient patient) throws PadsyException {
		
		HolterReadInfo[] retval = null;

		/* this list contains all (sliced) recordings ... */
		List<HolterReadInfo> allRecordings = new ArrayList<HolterReadInfo>();

		// The flag stays set until endReading, which runs at the normal end and before the two
		// throws below.
		cardDummyInterface.setReading(true);

		HolterRecordingInfo recordingInfo = liveecgDeviceDriver.getRecordingInfo();
		// open database
		ServerConnection padsyServerConnection = PadsyServerConnection.getInstance();
		PadsyDatabase padsyDatabase = padsyServerConnection.getPadsyDatabase();

		/* if the sex from the Livetec Device differs from the patient's one and is known
		 * (or the patient's one is unknown), it will be written to database
		 */
		int sex = liveecgDeviceDriver.getPatientSex();
		// The card value 0 never replaces a known patient sex. Example: card 1 and patient 0
		// writes 1; card 0 and patient 2 is skipped; card 2 and patient 1 writes 2.
		if(sex != patient.getSex().getType() && (sex != 0 || patient.getSex().getType() == 0)) {

			DatabaseHandle phandle = padsyDatabase.openRecord(patient, padsySession.getPadsyUser());
			patient.setSex(new Sex(sex), phandle);
			padsyDatabase.closeRecord(patient, phandle);
		}

		HolterReadInfo holterReadInfo = null;

		int recordingsCount = 1;
		int holterrecordinglength = 0;
		int totalRecordingLength = 0;
		// Any split other than 24 or 48 hours falls back to 24 hours before it is handed to
		// liveecgToDat.
		int splitOfRecordingInMs= liveecgDeviceDriver.getSplitOfLongRecordingsInMs();

		// only 1 d or 2 d are allowed, default is 1 d
		if(splitOfRecordingInMs!= LiveecgDeviceDriver.SPLIT_24_HOUR && splitOfRecordingInMs!= LiveecgDeviceDriver.SPLIT_48_HOUR) {
			splitOfRecordingInMs=LiveecgDeviceDriver.SPLIT_24_HOUR;
		}

		List<String> filesToImportList=liveecgDeviceDriver.getImportFiles();
		String dirName=liveecgDeviceDriver.getDriveName();
		List<LiveecgRecording> liveecgRecordings= liveecgDeviceDriver.getLiveecgRecordings();

		boolean fsttime=true;

		// Wie viele EKG-File-Paare sind auszuwerten? All files !
		int rowcnt=liveecgRecordings.size()*2;
		// rowinx steps by 2 over twice the recording count, so rowinx/2 is the recording index.
		// Example: 3 recordings give 0, 2, 4, which are indexes 0, 1, 2.
		for (int rowinx=0; rowinx<rowcnt; rowinx+=2) {

			int fromMs = 0;
			int toMs = 0;
			List<String> filessetlist=new ArrayList<String>();
			int filePos=liveecgRecordings.get(rowinx/2).getPos();
			// we need the indexes of the first and the second file for current
			// recording
			int fileInx=(filePos-1)*2;
			filessetlist.add(filesToImportList.get(fileInx));
			filessetlist.add(filesToImportList.get(fileInx+1));

			// A fresh driver per recording sees only its own file pair. Pacer is set unless the
			// patient's pacer text equals the NoPacerText entry, ignoring case.
			LiveecgDeviceDriver recordingDeviceDriver = new LiveecgDeviceDriver();
			recordingDeviceDriver.setPacer(patient.getPacer()==null || patient.getPacer().isEmpty() ||
																				!patient.getPacer().equalsIgnoreCase(PadsyText.getText("NoPacerText")));
			recordingDeviceDriver.setPadsySession(padsySession);
			recordingDeviceDriver.setImportFiles(filessetlist, dirName);

			LiveecgDeviceDataExport deviceDataExport  = new LiveecgDeviceDataExport(recordingDeviceDriver,
					                                                                this);

			// A recording without a start date aborts the whole import. The reading is ended
			// first, and the exception code is rowinx.
			if(liveecgRecordings.get(rowinx/2).getRecordingStartDateTime()==null){
				DriverBundle driverBundle=LiveecgDeviceDriver.DRIVER_TEXT;
				String msg =driverBundle.getText("device.holter.livetec.recordings.pos")+" "+(rowinx/2+1)+": "
						+ driverBundle.getText("device.holter.livetec.recordings.startdate")
						+ " & " + driverBundle.getText("device.holter.livetec.recordings.starttime")+" <"
						+ PadsyDateFormat.format(null,10)+"> "
						+ driverBundle.getText("device.holter.livetec.recordings.invalid")+".";
				logger.severe(msg);
				endReading();
				throw new PadsyException(msg,rowinx);
			}
			long starttime=liveecgRecordings.get(rowinx/2).getRecordingStartDateTime().getTime();
			int totalslices= (int) liveecgRecordings.get(rowinx/2).getRecordingSlices();
			int currentslice=0;

			// Each pass makes one slice. The first liveecgToDat call analyses the files and opens
			// slice 1; later calls open the next slice once the export has read a full split.
			while(!deviceDataExport.isEndOfRecording()) {

				// fsttime spans all recordings, so the baseline filter is reset before every slice
				// except the very first one.
				if(!fsttime && ioFilter.getFilterSettings().isBaseLineFilterOn()) {
					((FilterService) ioFilter).resetFilterService();
				}
				fsttime=false;
				logger.log(Level.INFO, "Start reading recording["+recordingsCount+"]; Pacer <"+
									patient.getPacer()+">");
								
				int filerecordinglength= (int) liveecgRecordings.get(rowinx/2).getRecordingLength();
				// Having more slices than the recording declares is only logged; the loop keeps
				// going.
				if(currentslice >= totalslices) {
					DriverBundle driverBundle=LiveecgDeviceDriver.DRIVER_TEXT;
					String msg =driverBundle.getText("device.holter.livetec.recordings.pos")+" "+(rowinx/2+1)+": "
							+ driverBundle.getText("device.holter.livetec.recordings.startdate")
							+ " & " + driverBundle.getText("device.holter.livetec.recordings.starttime")+" <"
							+ PadsyDateFormat.format(null,10)+"> "
							+ driverBundle.getText("device.holter.livetec.recordings.invalid")+" <"
							+(currentslice+1)+"/"+totalslices+">";
					logger.severe("§§§§ SEVERE\n"+msg+"\n§§§§ SEVERE");
				}
				// The database entry starts with the whole file's length and is corrected at
				// setRecordingLength to the slice length liveecgToDat returns.
				HolterRecording holterRecording = new HolterRecording(new Date(starttime),
																	  filerecordinglength,
																	  recordingInfo.getLeadSystem().getAbleitungsAnzahl(),
																	  recordingInfo.getSerialNumber());
				/* add a new Recording (ECG Entry for current patient in database) . It is possible, that more than
				*  one holterRecording will stored in database at one disk file (DEVICE long recording split)
				*/ 
				padsyDatabase.addRecording(holterRecording, patient, null, padsySession.getPadsyUser());
				logger.fine( "Recording created");
				DatabaseHandle phandle = padsyDatabase.openRecord(holterRecording, padsySession.getPadsyUser());
				DatFileManager datFileManager = new DatFileManager(holterRecording.openFileHandle(padsyDatabase,
																								  "DAT",
																								  phandle));
				logger.fine( "§ Recording opened splitOfRecordingInMs <" +splitOfRecordingInMs+">");
				
				try {
					// feed the recording
					holterrecordinglength = deviceDataExport.liveecgToDat(datFileManager, 
							ioFilter, 
							patient,
							progressView,
							splitOfRecordingInMs,
							filerecordinglength,
							starttime,
							totalslices,
							rowinx/2+1, // cnt for log/display only
							liveecgRecordings.size()	// cnt for display only
							);
					holterRecording.setRecordingLength(holterrecordinglength, phandle);
				}
				catch(DeviceException de) {
					// On a failed export, the slice's entry is closed and deleted before
					// rethrowing, so a half-written recording does not stay in the database.
					padsyDatabase.closeRecord(holterRecording, phandle);
					padsyDatabase.removeRecord(holterRecording, padsySession.getPadsyUser());
					// reset() closes the file pair the export still holds open
					recordingDeviceDriver.reset();
					endReading();
					throw de;
				}

				// fromMs and toMs are offsets within this recording and restart at 0 for each
				// recording. Example: with a 24-hour split, slice 1 covers 0 to 86400000 and slice
				// 2 starts at 86400000.
				toMs = fromMs + holterrecordinglength;
				int[] smspikes = recordingDeviceDriver.getSMSpikes(fromMs, toMs);
				int[] eventmarkers = recordingDeviceDriver.getEventMarkers(fromMs, toMs);
				
				logger.fine("holter record recording length[" +recordingsCount +"] = " +holterrecordinglength);
				logger.fine("holter record pacer count [" +recordingsCount +"] = " +smspikes.length);
				logger.fine("holter record marker count [" +recordingsCount +"] = " +eventmarkers.length);
				// add to other recordings
				if (holterrecordinglength > 0){
					// Battery voltages are looked up with the length of all earlier kept slices,
					// before this slice is added to the total.
					int[] batteryVoltages
							=recordingDeviceDriver.getBatteryVoltageList(holterrecordinglength, totalRecordingLength);
					holterReadInfo=
							new HolterReadInfo( holterRecording,
												datFileManager,
												phandle,
												holterrecordinglength,
												smspikes,
												eventmarkers,
												batteryVoltages);
					totalRecordingLength=totalRecordingLength+holterrecordinglength;
					allRecordings.add(holterReadInfo);
					// The next slice's start time moves forward by this slice's length. After a
					// zero-length slice, it and fromMs stay unchanged.
					starttime=starttime+holterrecordinglength;
					fromMs=toMs;
				}
				else { // Recording is too short - remove its Entry from database
					padsyDatabase.closeRecord(holterRecording, phandle);
					padsyDatabase.removeRecord(holterRecording, padsySession.getPadsyUser());
					logger.log(Level.INFO,"DELETE reading["+recordingsCount+"] of length 0");
				}
				logger.log(Level.INFO,"END reading recording["+recordingsCount+"]");
				recordingsCount++;
				currentslice++;
			}
			// close marks the recording as read on its driver and sets the end flag of this
			// export.
			deviceDataExport.close(); // nur ein File Pair - Ende!
		}

		// Only slices with length above zero are returned; deleted ones are absent.
		retval=allRecordings.toArray(new HolterReadInfo[allRecordings.size()]);

		logger.log(Level.INFO,"SUMMARY total number of created recordings = "
							+retval.length);

		// Driver cleanup and resetting the reading flag; a recording without start or a failed
		// export ends the reading the same way before it throws.
		liveecgDeviceDriver.clearRecording();
		endReading();

		return retval;
	}

	/** The driver lets go of the card and the reading flag is cleared. */
	private void endReading() {
		// The card-level driver cancels its connection, not the per-recording drivers.
		liveecgDeviceDriver.cancelConnection();
		cardDummyInterface.setReading(false);
	}

}
