/* Stand-in for the host application: a small working replacement for its database server. Patients are kept
 * in the plain file patients.txt in the data folder (system property "padsy.data", default
 * "data" under the working directory), loaded at start and written on every add or change;
 * recordings are kept in memory, their DAT files in the data folder. A new record id follows the highest
 * one among the patients and the DAT files there. */
package com.privovia.database;

import com.privovia.cardiolight.database.HolterRecording;
import com.privovia.padsy.PadsyDateFormat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Logger;

public class PadsyDatabase {

	private static final Logger logger = Logger.getLogger(PadsyDatabase.class.getName());

	private final File dataFolder;
	private final File patientFile;
	private final List<Patient> patients = new ArrayList<Patient>();
	private final List<HolterRecording> recordings = new ArrayList<HolterRecording>();
	private final Set<PatientTableAdapter> tableAdapters =
			Collections.newSetFromMap(new WeakHashMap<PatientTableAdapter, Boolean>());
	private int lastRecordID = 0;

	public PadsyDatabase(File dataFolder) throws DatabaseException {
		this.dataFolder = dataFolder;
		this.patientFile = new File(dataFolder, "patients.txt");
		dataFolder.mkdirs();
		if (patientFile.exists()) {
			loadPatients();
		}
		// record ids go on after the DAT files of earlier runs
		for (String name : dataFolder.list()) {
			if (name.matches("REC-\\d+\\.DAT")) {
				lastRecordID = Math.max(lastRecordID, Integer.parseInt(name.substring(4, name.length() - 4)));
			}
		}
	}

	public File getDataFolder() {
		return dataFolder;
	}

	private void loadPatients() throws DatabaseException {
		try {
			for (String line : Files.readAllLines(patientFile.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t", -1);
				if (fields.length < 8 || line.startsWith("#")) {
					continue;
				}
				Patient patient = new Patient(fields[3], fields[4],
						fields[5].isEmpty() ? null : PadsyDateFormat.parse(fields[5]));
				patient.setRecordID(Integer.parseInt(fields[0]));
				patient.setPatientId(fields[1].isEmpty() ? null : fields[1]);
				patient.setGdtPatientNr(fields[2].isEmpty() ? null : fields[2]);
				patient.setSex(new Sex(Integer.parseInt(fields[6])));
				patient.setPacer(fields[7].isEmpty() ? null : fields[7]);
				patients.add(patient);
				lastRecordID = Math.max(lastRecordID, patient.getRecordID());
			}
		} catch (IOException | ParseException | NumberFormatException e) {
			throw new DatabaseException("Patientendatei nicht lesbar: " + patientFile + ": " + e.getMessage());
		}
	}

	private void savePatients() throws DatabaseException {
		StringBuilder text = new StringBuilder("#recordId\tpatientId\tgdtNr\tfirstname\tlastname\tbirthdate\tsex\tpacer\n");
		for (Patient p : patients) {
			text.append(p.getRecordID()).append('\t').append(valueOf(p.getPatientId())).append('\t')
				.append(valueOf(p.getGdtPatientNr())).append('\t').append(valueOf(p.getFirstname())).append('\t')
				.append(valueOf(p.getLastname())).append('\t').append(PadsyDateFormat.format(p.getBirthdate())).append('\t')
				.append(p.getSex().getType()).append('\t').append(valueOf(p.getPacer())).append('\n');
		}
		try {
			Files.write(patientFile.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new DatabaseException("Patientendatei nicht schreibbar: " + patientFile + ": " + e.getMessage());
		}
	}

	private static String valueOf(String text) {
		return text == null ? "" : text.replace('\t', ' ').replace('\n', ' ');
	}

	/** Patients the filter accepts; a null filter gives all. */
	public synchronized ArrayList<Patient> getPatients(RecordFilter filter, boolean ignored) throws DatabaseException {
		ArrayList<Patient> result = new ArrayList<Patient>();
		for (Patient patient : patients) {
			if (filter == null || filter.accept(patient)) {
				result.add(patient);
			}
		}
		return result;
	}

	/** Stores a new patient under a new record id, its PDB key as patient id if it has none, and tells every open patient table. */
	public void addRecord(Patient patient, String user) throws DatabaseException {
		synchronized (this) {
			patient.setRecordID(++lastRecordID);
			patient.setPatientId(patient.getPdbKey());
			patients.add(patient);
			savePatients();
		}
		logger.info("patient " + patient.getPdbKey() + " added by " + user);
		for (PatientTableAdapter adapter : new ArrayList<PatientTableAdapter>(tableAdapters)) {
			adapter.addRecord(patient);
		}
	}

	public synchronized void addRecording(HolterRecording recording, Patient patient, Object examination, String user)
			throws DatabaseException {
		recording.setRecordID(++lastRecordID);
		recordings.add(recording);
		logger.info("recording " + recording.getRecordID() + " added for " + patient.getPdbKey());
	}

	public DatabaseHandle openRecord(Record record, String user) throws DatabaseException {
		return new DatabaseHandle(record);
	}

	/** Closing a patient writes its changes. */
	public synchronized void closeRecord(Record record, DatabaseHandle handle) throws DatabaseException {
		if (record instanceof Patient && patients.contains(record)) {
			savePatients();
		}
	}

	/** Removes a recording together with its DAT file, or a patient. */
	public synchronized void removeRecord(Record record, String user) throws DatabaseException {
		if (record instanceof HolterRecording) {
			recordings.remove(record);
			File datFile = ((HolterRecording) record).getFile(this, "DAT");
			if (datFile.exists() && !datFile.delete()) {
				throw new DatabaseException("DAT-Datei nicht löschbar: " + datFile);
			}
		} else if (patients.remove(record)) {
			savePatients();
		}
	}

	synchronized void addTableAdapter(PatientTableAdapter adapter) {
		tableAdapters.add(adapter);
	}
}
