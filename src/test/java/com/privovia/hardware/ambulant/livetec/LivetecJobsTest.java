/*
 * Drives the card driver through each of its jobs from start to end: connecting to a written card,
 * editing recording starts, choosing a patient from the card, GDT or the database, importing into
 * DAT files and reporting errors. Windows are found and worked through SwingDriver. A call that
 * blocks on a modal dialog runs on another thread in a FutureTask and is joined after the dialog
 * is answered. Each test gets a fresh card with two recordings and its own settings file. The
 * assistant frame and the padsy.data folder, with the patients stored there, are shared by all
 * tests.
 */
package com.privovia.hardware.ambulant.livetec;

import static com.privovia.hardware.ambulant.livetec.SwingDriver.answer;
import static com.privovia.hardware.ambulant.livetec.SwingDriver.answerLater;
import static com.privovia.hardware.ambulant.livetec.SwingDriver.button;
import static com.privovia.hardware.ambulant.livetec.SwingDriver.click;
import static com.privovia.hardware.ambulant.livetec.SwingDriver.find;
import static com.privovia.hardware.ambulant.livetec.SwingDriver.onEdt;
import static com.privovia.hardware.ambulant.livetec.SwingDriver.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privovia.cardiolight.data.filter.FilterService;
import com.privovia.database.PadsyDatabase;
import com.privovia.database.Patient;
import com.privovia.database.PatientIdFilter;
import com.privovia.ecg.filter.FilterSettings;
import com.privovia.hardware.Device;
import com.privovia.hardware.DeviceException;
import com.privovia.hardware.DeviceSetupPanel;
import com.privovia.hardware.ambulant.assistent.AmbulantDeviceAssistant;
import com.privovia.hardware.ambulant.assistent.AssistantFrame;
import com.privovia.hardware.ambulant.assistent.RecordPanel;
import com.privovia.hardware.ambulant.holter.HolterAmbulantDeviceInfo;
import com.privovia.hardware.ambulant.holter.HolterReadInfo;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecordingTableModel;
import com.privovia.hardware.ambulant.livetec.view.LiveecgExceptionView;
import com.privovia.hardware.ambulant.livetec.view.patient.LiveecgSelectDbPatientView;
import com.privovia.hardware.ambulant.livetec.view.patient.LiveecgSelectPatientListDialog;
import com.privovia.hardware.ambulant.livetec.view.recording.LiveecgRecordingsDialog;
import com.privovia.hardware.ambulant.livetec.view.recording.util.LiveecgDatePickerCellEditor;
import com.privovia.install.ConfigDevice;
import com.privovia.padsy.PadsyDateFormat;
import com.privovia.padsy.PadsyException;
import com.privovia.padsy.PadsyServerConnection;
import com.privovia.padsy.PadsySession;
import com.privovia.util.progress.ProgressViewPanel;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test a job of the driver, run as the host joins it, with the windows worked as a person would. */
public class LivetecJobsTest {

	/**
	 * 2040 blocks of 2000 ms make 4080000 ms, 68 minutes; 900 blocks make 1800000 ms, 30 minutes:
	 * the two recordings of the written card.
	 */
	private static final long FIRST_MS = 2040L * 2000;
	private static final long SECOND_MS = 900L * 2000;

	/** One assistant frame for all tests: the driver takes the first one it finds. */
	private static final AssistantFrame frame = new AssistantFrame("test");

	static {
		// Runs before any test, so the data folder is a fresh temporary one; the new patient test
		// reads patients.txt from it.
		try {
			System.setProperty("padsy.data", Files.createTempDirectory("padsy").toString());
		} catch (java.io.IOException e) {
			// A failing folder stops the class from loading, so no test runs.
			throw new ExceptionInInitializerError(e);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File card;
	private File settings;
	private ConfigDevice config;
	private LiveecgDeviceDriver driver;
	private PadsySession session;
	private AmbulantDeviceAssistant assistant;
	private RecordPanel recordPanel;

	@Before
	public void setUp() throws Exception {
		card = folder.newFolder("card");
		// Each test starts from the same two recordings, written into its own temporary folder.
		LiveecgCardWriter.writeCard(card);
		// dialogs left by a test may save the settings when their frame goes
		settings = new File(Files.createTempDirectory("livetec").toFile(), "device.properties");
		// The drive name points the driver at the card folder; settings saved by install or by
		// dialogs land in this file.
		config = new ConfigDevice(settings);
		config.setParameter("drivename", card.getPath());
		driver = new LiveecgDeviceDriver(config);
		session = new PadsySession(frame);
		assistant = new AmbulantDeviceAssistant(session);
		recordPanel = new RecordPanel();
		// Session, assistant and record panel are set before the first connect; later tests read
		// the chosen patient back from the assistant, and the start and duration from the panel.
		driver.setPadsySession(session);
		driver.setAmbulantDeviceAssistent(assistant);
		driver.setRecordPanel(recordPanel);
		// Shown on the Swing thread, as are the other component changes in these tests.
		onEdt(() -> frame.setVisible(true));
	}

	@After
	public void tearDown() {
		// Closes the dialogs a test left open before the next test begins.
		SwingDriver.closeDialogs();
	}

	private static PadsyDatabase database() {
		return PadsyServerConnection.getInstance().getPadsyDatabase();
	}

	private static Patient storedPatient(String lastname, String firstname, String patientId) throws Exception {
		Patient patient = new Patient(firstname, lastname, PadsyDateFormat.parse("02.03.1950"));
		patient.setPatientId(patientId);
		database().addRecord(patient, "test");
		return patient;
	}

	/**
	 * Returns once the recordings dialog that connect opens is found.
	 */
	private LiveecgRecordingsDialog connect() throws DeviceException {
		driver.connect();
		return window(LiveecgRecordingsDialog.class);
	}

	/**
	 * Reads the recording object behind a row, not the rendered cell, so dates are compared as
	 * values.
	 */
	private static LiveecgRecording row(JTable table, int row) {
		return ((LiveecgRecordingTableModel) table.getModel()).getLiveecgRecordings().get(row);
	}

	/** OK in the recordings dialog after chaining the starts, confirmed: the patient selection opens. */
	private LiveecgSelectPatientListDialog toPatientSelection() throws DeviceException {
		// Chaining comes first because the two recordings start together, and that overlap keeps
		// OK disabled.
		LiveecgRecordingsDialog dialog = connect();
		click(button(dialog, "Berechnen"));
		click(button(dialog, "OK"));
		answer("OK");
		return window(LiveecgSelectPatientListDialog.class);
	}

	@Test
	public void setupPanelsAreInstalledAndLoadedAgain() throws Exception {
		// The third panel holds the split of long recordings; its 2 Tage option must come back as
		// SPLIT_48_HOUR.
		DeviceSetupPanel[] panels = driver.getSetupPanel(new Device(driver.getDeviceName(), driver));
		assertEquals(3, panels.length);
		onEdt(() -> ((JRadioButton) button(panels[2], "2 Tage")).doClick());
		for (DeviceSetupPanel panel : panels) {
			panel.saveSettings();
		}
		// install writes the panels' values into the config and save writes them to the file,
		// which a new config then loads.
		driver.install(config);
		config.save();

		LiveecgDeviceDriver loaded = new LiveecgDeviceDriver(new ConfigDevice(settings));
		assertEquals(LiveecgDeviceDriver.SPLIT_48_HOUR, loaded.getSplitOfLongRecordingsInMs());
		assertEquals(card.getPath(), loaded.getDriveName());
		assertFalse(loaded.getAutoCalc());
	}

	@Test
	public void connectListsTheRecordingsOfTheCard() throws Exception {
		JTable table = find(connect(), JTable.class);
		// Row 1 starts at the same 01.01.2000 00:00:00 as row 0, because both recordings carry the
		// same rec.starttime.
		assertEquals(2, table.getRowCount());
		assertEquals(FIRST_MS, row(table, 0).getRecordingLength());
		assertEquals(SECOND_MS, row(table, 1).getRecordingLength());
		assertEquals("01.01.2000 00:00:00", PadsyDateFormat.format(row(table, 1).getRecordingStartDateTime(), 10));
		assertTrue(driver.isConnected());
	}

	@Test
	public void connectAsksBeforeACardIsReadAgainAndFailsWithoutACard() throws Exception {
		// Status 1 at byte 16 of each info file marks the card as read before, which makes connect
		// ask whether to read it again.
		LiveecgCardWriter.writeInfoFile(new File(card, "liveECG_1.00"), LiveecgCardWriter.RECORDING_ID, FIRST_MS, 0, 1);
		LiveecgCardWriter.writeInfoFile(new File(card, "liveECG_1.01"), LiveecgCardWriter.RECORDING_ID, SECOND_MS, 0, 1);
		// The No is queued before connect, because connect runs on this thread and waits on the
		// question.
		answerLater(UIManager.getString("OptionPane.noButtonText"));
		try {
			driver.connect();
			fail("read again although declined");
		} catch (DeviceException expected) {
			assertFalse(driver.isConnected());
		}
		// the card changes while the question is open
		FutureTask<Void> connecting = new FutureTask<Void>(() -> {
			driver.connect();
			return null;
		});
		new Thread(connecting).start();
		SwingDriver.dialogWith(javax.swing.JOptionPane.class);
		File datFile = new File(card, "liveECG_0.00");
		// Moving the data file's time back by 10 s while the question is open makes the card
		// differ from what connect first saw.
		datFile.setLastModified(datFile.lastModified() - 10000);
		// Yes to reading again, then OK on the message that follows.
		answer(UIManager.getString("OptionPane.yesButtonText"));
		answer(UIManager.getString("OptionPane.okButtonText"));
		try {
			connecting.get();
			fail("connected although the card changed");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof DeviceException);
		}
		// An empty folder holds no info or data files.
		driver.setDriveName(folder.newFolder("empty").getPath());
		try {
			driver.connect();
			fail("connected without a card");
		} catch (DeviceException expected) {
		}
	}

	@Test
	public void connectFreesTheCardWhenTheRecordingsDialogFails() throws Exception {
		// Only the first call to createRecordingsView throws, so the second connect shows whether
		// the failed one left the card held.
		java.util.concurrent.atomic.AtomicBoolean failing = new java.util.concurrent.atomic.AtomicBoolean(true);
		LiveecgDeviceDriver failingDriver = new LiveecgDeviceDriver(config) {
			@Override
			public void createRecordingsView() {
				if (failing.getAndSet(false)) {
					throw new IllegalStateException("no dialog");
				}
				super.createRecordingsView();
			}
		};
		try {
			failingDriver.connect();
			fail("the dialog did not fail");
		} catch (IllegalStateException expected) {
		}
		failingDriver.connect();
		window(LiveecgRecordingsDialog.class);
	}

	@Test
	public void errorReportShowsDetailsIsSavedAndTheNextCardIsRead() throws Exception {
		// With bad, main writes block id 7 over the second block of liveECG_0.01, right after the
		// first block's bytes.
		File bad = folder.newFolder("bad");
		LiveecgCardWriter.main(new String[] { bad.getPath(), "bad" });
		driver.setDriveName(bad.getPath());
		FutureTask<Void> connecting = new FutureTask<Void>(() -> {
			driver.connect();
			return null;
		});
		new Thread(connecting).start();
		// Two questions are declined before the error report appears.
		answer("Nein");
		answer("Nein");
		LiveecgExceptionView view = window(LiveecgExceptionView.class);
		click(button(view, "Details"));
		assertTrue(find(view, javax.swing.JScrollPane.class).isShowing());

		// The chooser is worked on the Swing thread; the empty onEdt call then lets the queued
		// save run before the file is read.
		click(button(view, "Speichern"));
		JFileChooser chooser = find(SwingDriver.dialogWith(JFileChooser.class), JFileChooser.class);
		File report = new File(folder.getRoot(), "report");
		onEdt(() -> {
			chooser.setSelectedFile(report);
			chooser.approveSelection();
		});
		onEdt(() -> { });
		// The report is written with .erf added to the chosen name.
		String text = new String(Files.readAllBytes(new File(report.getPath() + ".erf").toPath()), StandardCharsets.UTF_8);
		// The message names the block id the reader expected, 2, and the 7 it found.
		assertTrue(text, text.contains("Block-ID 2 erwartet, 7 gefunden"));

		click(button(view, "Abbrechen"));
		try {
			connecting.get();
			fail("bad card connected");
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof DeviceException);
		}
		// a good card in the same drive is read by the same driver
		LiveecgCardWriter.writeCard(bad);
		assertEquals(2, find(connect(), JTable.class).getRowCount());
	}

	@Test
	public void errorReportShowsAnErrorWithDetailsAndAnswersCancelWhenClosed() throws Exception {
		AtomicReference<LiveecgExceptionView> shown = new AtomicReference<LiveecgExceptionView>();
		// The first view is built inside the task and blocks until Abbrechen; showException then
		// uses the same view for a second message, and the task returns what that second showing
		// returns.
		FutureTask<Integer> showing = new FutureTask<Integer>(() -> {
			shown.set(new LiveecgExceptionView(null, "Erster", "Kopf", "Warnung", null, null, "Abbrechen", "", LiveecgExceptionView.WARN_MESSAGE));
			return shown.get().showException("Zweiter", "Kopf", new PadsyException("Fehler", LiveecgExceptionView.ERROR_MESSAGE), null, null, "Abbrechen");
		});
		new Thread(showing).start();
		click(button(window(LiveecgExceptionView.class), "Abbrechen"));
		waitFor(shown);
		LiveecgExceptionView view = shown.get();
		// Polls at most 200 times 50 ms, 10 s, until the view shows the second title.
		for (int i = 0; i < 200 && !(view.isShowing() && "Zweiter".equals(view.getTitle())); i++) {
			Thread.sleep(50);
		}
		assertTrue("an error shows its details", button(view, "Details").isVisible());
		// Closing the window by its frame answers like cancel.
		onEdt(() -> view.dispatchEvent(new java.awt.event.WindowEvent(view, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertEquals(LiveecgExceptionView.RETURN_CANCEL_CODE, (int) showing.get());
	}

	@Test
	public void recordingsDialogMarksOverlapsChainsRevertsAndEdits() throws Exception {
		LiveecgRecordingsDialog dialog = connect();
		JTable table = find(dialog, JTable.class);
		// Both recordings start at the same moment, so row 1 is marked red and OK is disabled.
		assertFalse("overlap blocks OK", button(dialog, "OK").isEnabled());
		assertEquals(Color.RED, rendered(table, 1, 1).getBackground());

		click(button(dialog, "Berechnen"));
		// After Berechnen, row 1 starts exactly FIRST_MS after row 0, at the end of the first
		// recording.
		assertEquals(FIRST_MS, row(table, 1).getRecordingStartDateTime().getTime() - row(table, 0).getRecordingStartDateTime().getTime());
		assertTrue(button(dialog, "OK").isEnabled());

		// Zurücksetzen asks first; OK confirms, and the empty onEdt lets the revert run before the
		// starts are compared.
		click(button(dialog, "Zurücksetzen"));
		answer("OK");
		onEdt(() -> { });
		assertEquals(row(table, 0).getRecordingStartDateTime(), row(table, 1).getRecordingStartDateTime());
		assertFalse(button(dialog, "OK").isEnabled());

		onEdt(() -> {
			// typing a digit into the selected cell starts the edit with that digit
			table.changeSelection(1, 2, false, false);
			table.editCellAt(1, 2, new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_2, '2'));
			table.getCellEditor().stopCellEditing();
		});
		// Typing 2 into the time column gives 02:00, which is 7200000 ms after row 0's start and
		// past its end at 4080000 ms, so OK enables.
		assertEquals("01.01.2000 02:00:00", PadsyDateFormat.format(row(table, 1).getRecordingStartDateTime(), 10));
		assertTrue(button(dialog, "OK").isEnabled());
	}

	/** A key pressed in the date editor's field, as the field's listeners hear it. */
	private static void press(LiveecgDatePickerCellEditor editor, int keyCode) {
		// The listeners are called directly, so the key reaches them without focus or the event
		// queue.
		javax.swing.JFormattedTextField field = editor.getJXDatePicker().getEditor();
		for (java.awt.event.KeyListener listener : field.getKeyListeners()) {
			listener.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
		}
	}

	@Test
	public void recordingsDialogEscapeKeepsTheDateOfThisEditAndAutoCalcChainsWithoutSelection() throws Exception {
		LiveecgRecordingsDialog dialog = connect();
		JTable table = find(dialog, JTable.class);
		onEdt(() -> {
			table.changeSelection(1, 1, false, false);
			table.editCellAt(1, 1);
			// The first edit types 0 and sets 02.01.2000; the second edit of the same cell ends
			// with Escape.
			LiveecgDatePickerCellEditor editor = (LiveecgDatePickerCellEditor) table.getCellEditor();
			press(editor, KeyEvent.VK_0);
			editor.getJXDatePicker().setDate(date("02.01.2000"));
			editor.stopCellEditing();
			table.changeSelection(1, 1, false, false);
			table.editCellAt(1, 1);
			press(editor, KeyEvent.VK_ESCAPE);
		});
		// Escape on the second edit keeps the date committed by the first.
		assertEquals("02.01.2000 00:00:00", PadsyDateFormat.format(row(table, 1).getRecordingStartDateTime(), 10));

		// the first start before 1970 is the first bad row; auto-calc then runs with no row selected
		onEdt(() -> {
			table.changeSelection(0, 1, false, false);
			table.editCellAt(0, 1);
			LiveecgDatePickerCellEditor editor = (LiveecgDatePickerCellEditor) table.getCellEditor();
			editor.getJXDatePicker().setDate(date("31.12.1969"));
			editor.stopCellEditing();
		});
		// Ticking the box runs the chaining, and the empty onEdt waits for it before the starts
		// are read.
		click(find(dialog, javax.swing.JCheckBox.class));
		onEdt(() -> { });
		assertEquals(FIRST_MS, row(table, 1).getRecordingStartDateTime().getTime() - row(table, 0).getRecordingStartDateTime().getTime());
	}

	private static Date date(String text) {
		try {
			return PadsyDateFormat.parse(text);
		} catch (java.text.ParseException e) {
			// A bad date string fails the test as an error, not as a checked exception.
			throw new AssertionError(e);
		}
	}

	private static JLabel rendered(JTable table, int row, int column) {
		AtomicReference<JLabel> label = new AtomicReference<JLabel>();
		// The renderer is prepared on the Swing thread and handed back through the reference.
		onEdt(() -> label.set((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)));
		return label.get();
	}

	@Test
	public void recordingsDialogOkFillsTheRecordPanelAndSavesAutoCalc() throws Exception {
		LiveecgRecordingsDialog dialog = connect();
		// Ticks auto-calc before OK, so the setting is saved with the dialog's result.
		click(find(dialog, javax.swing.JCheckBox.class));
		click(button(dialog, "OK"));
		answer("OK");
		window(LiveecgSelectPatientListDialog.class);
		assertEquals("01.01.2000 00:00:00", recordPanel.getStartText());
		// 68 plus 30 minutes give 98 minutes, shown as 01:38.
		assertEquals("01:38", recordPanel.getDurationText());
		// A new config reads the file, so the value must have been written to disk, not only kept
		// in memory.
		assertEquals("true", new ConfigDevice(settings).getParameter("Autocalc", "false"));
	}

	@Test
	public void recordingsDialogCancelStopsTheAssistant() throws Exception {
		LiveecgRecordingsDialog dialog = connect();
		click(button(dialog, "Abbrechen"));
		// Cancel disposes the window that owns the dialog.
		assertFalse(dialog.getOwner().isDisplayable());
	}

	/** The card holds one short recording whose patient header is given. */
	private void oneRecording(String patientHeader) throws java.io.IOException {
		// Drops the second recording and writes a three-block first one, with the given patient
		// header, over the old files.
		Files.delete(new File(card, "liveECG_0.01").toPath());
		Files.delete(new File(card, "liveECG_1.01").toPath());
		LiveecgCardWriter.writeRecording(card, 0, LiveecgCardWriter.RECORDING_ID, 0, 3,
				Collections.singletonMap(1, patientHeader + LiveecgCardWriter.CHANNEL_HEADER));
	}

	@Test
	public void patientSelectionMarksCardAndGdtRowsAndHandsOnTheChoice() throws Exception {
		// The card carries id number 4711 and a stored patient gets GDT number 4711; the list
		// shows the GDT patient first, then the card's patient.
		oneRecording(LiveecgCardWriter.PATIENT_HEADER.replace("pat.idnumber=;", "pat.idnumber=4711;"));
		Patient gdt = storedPatient("Gdt", "Patient", null);
		gdt.setGdtPatientNr("4711");
		driver.connect();
		driver.registerGdtPatient(gdt);
		LiveecgRecordingsDialog dialog = window(LiveecgRecordingsDialog.class);
		click(button(dialog, "OK"));
		LiveecgSelectPatientListDialog selection = window(LiveecgSelectPatientListDialog.class);
		JTable table = find(selection, JTable.class);
		assertEquals(2, table.getRowCount());
		assertEquals("GDT", rendered(table, 0, 6).getText());
		assertEquals("LIVEECG", rendered(table, 1, 6).getText());

		// Choosing the GDT row and confirming hands that same patient object to the assistant and
		// to the driver.
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		click(button(selection, "OK"));
		answer("OK");
		onEdt(() -> { });
		assertFalse(selection.isShowing());
		assertSame(gdt, assistant.getPatient());
		assertSame(gdt, driver.getPatient());
	}

	@Test
	public void patientSelectionListsAMatchingPatientWithoutId() throws Exception {
		oneRecording(LiveecgCardWriter.PATIENT_HEADER.replace("Nachname", "Ohneid"));
		Patient withoutId = new Patient("Vorname", "Ohneid", PadsyDateFormat.parse("01.01.2000"));
		database().addRecord(withoutId, "test");
		// The id is cleared after storing, and the patient is still listed by name.
		withoutId.setPatientId(null);
		click(button(connect(), "OK"));
		JTable table = find(window(LiveecgSelectPatientListDialog.class), JTable.class);
		assertEquals(1, table.getRowCount());
		assertEquals("Ohneid", table.getValueAt(0, 0));
	}

	@Test
	public void patientChoiceStaysUsableWhenThePatientTableFails() throws Exception {
		// Each call for the session's properties throws, as when the database cannot be reached.
		PadsySession failing = new PadsySession(frame) {
			@Override
			public com.privovia.padsy.PadsyProperties getPadsyProperties() {
				throw new IllegalStateException("Datenbank nicht erreichbar");
			}
		};
		driver.setAmbulantDeviceAssistent(new AmbulantDeviceAssistant(failing));
		LiveecgRecordingsDialog dialog = connect();
		click(button(dialog, "Berechnen"));
		click(button(dialog, "OK"));
		// The second OK answers the message that the failing session causes; the selection dialog
		// still opens, but with OK disabled.
		answer("OK");
		answer("OK");
		assertFalse(button(window(LiveecgSelectPatientListDialog.class), "OK").isEnabled());

		// The database view on the same session also opens after its message, with OK disabled.
		javax.swing.SwingUtilities.invokeLater(() -> new LiveecgSelectDbPatientView(failing, null, null, "DB", null, null));
		answer("OK");
		assertFalse(button(window(LiveecgSelectDbPatientView.class), "OK").isEnabled());
	}

	@Test
	public void patientSelectionCancelDisconnects() throws Exception {
		LiveecgSelectPatientListDialog selection = toPatientSelection();
		// Cancel asks first; Ja ends the connection and leaves no patient chosen.
		click(button(selection, "Abbrechen"));
		answer("Ja");
		onEdt(() -> { });
		assertFalse(selection.isShowing());
		assertFalse(driver.isConnected());
		assertNull(assistant.getPatient());
	}

	private LiveecgSelectDbPatientView openDatabaseView(AtomicReference<LiveecgSelectDbPatientView> view) {
		// Built through invokeLater because the constructor returns only when the view closes; the
		// reference is set then, which is why the tests wait on it.
		javax.swing.SwingUtilities.invokeLater(() -> view.set(new LiveecgSelectDbPatientView(session, null, null, "DB", null, null)));
		return window(LiveecgSelectDbPatientView.class);
	}

	private static void waitFor(AtomicReference<?> reference) throws InterruptedException {
		// Waits at most 200 times 50 ms, 10 s, and then returns even if nothing was set.
		for (int i = 0; i < 200 && reference.get() == null; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void databasePatientIsChosenByDoubleClick() throws Exception {
		Patient patient = storedPatient("Doppel", "Klick", "DK-1");
		AtomicReference<LiveecgSelectDbPatientView> view = new AtomicReference<LiveecgSelectDbPatientView>();
		JTable table = find(openDatabaseView(view), JTable.class);
		// The row is taken as the patient's position in the full, unfiltered patient list.
		int row = database().getPatients(null, false).indexOf(patient);
		onEdt(() -> {
			table.setRowSelectionInterval(row, row);
			// A click count of 2 makes this the double click that chooses the row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		waitFor(view);
		assertSame(patient, view.get().getSelectedPatient());
	}

	@Test
	public void newPatientIsCheckedStoredAndChosen() throws Exception {
		AtomicReference<LiveecgSelectDbPatientView> view = new AtomicReference<LiveecgSelectDbPatientView>();
		click(button(openDatabaseView(view), "Neuer Patient"));
		javax.swing.JDialog form = window(com.privovia.hardware.ambulant.livetec.view.patient.LiveecgNewDbPatientView.class);
		// OK on the empty form asks a question, answered Ja, and leaves the form open so the
		// fields can be filled.
		click(button(form, "OK"));
		answer("Ja");
		onEdt(() -> {
			field(form, "lastname").setText("Neu");
			field(form, "firstname").setText("Anna");
			field(form, "birthdate").setText("24.12.1970");
			field(form, "patientId").setText("NEU-1");
		});
		click(button(form, "OK"));
		waitFor(view);
		// Polls the selected patient at most 100 times 50 ms, 5 s.
		for (int i = 0; i < 100 && view.get().getSelectedPatient() == null; i++) {
			Thread.sleep(50);
		}
		Patient stored = database().getPatients(new PatientIdFilter("NEU-1"), false).get(0);
		assertSame(stored, view.get().getSelectedPatient());
		assertEquals("Neu", stored.getLastname());
		// The stored line holds the id, an empty field, the first name, the last name and the
		// birthday, separated by tabs.
		assertTrue(new String(Files.readAllBytes(new File(System.getProperty("padsy.data"), "patients.txt").toPath()),
				StandardCharsets.UTF_8).contains("NEU-1\t\tAnna\tNeu\t24.12.1970"));
	}

	private static JTextField field(java.awt.Container container, String name) {
		return find(container, JTextField.class, field -> name.equals(field.getName()));
	}

	@Test
	public void importWritesOneDatEntryPerRecordingAndMarksTheCardRead() throws Exception {
		// The dialog is disposed at once; the connection stays, and the import reads from it.
		connect().dispose();
		Patient patient = storedPatient("Import", "Ida", "IMP-1");
		HolterReadInfo[] infos = driver.getReadProgress().read(session, new ProgressViewPanel(),
				new FilterService(new FilterSettings(true, false, true)), patient);

		assertEquals(2, infos.length);
		assertEquals(FIRST_MS, infos[0].getRecordingLength());
		assertEquals(SECOND_MS, infos[1].getRecordingLength());
		// Blocks 1, 2030 and 2036 carry 2, 4 and 4 spikes, 10 in all; four blocks carry a marker.
		assertEquals(10, infos[0].getPacerSpikes().length);
		assertEquals(4, infos[0].getEventMarkers().length);
		assertEquals(0, infos[1].getEventMarkers().length);
		byte[] dat = Files.readAllBytes(infos[0].getDatFileManager().getFile().toPath());
		String header = new String(dat, 0, 400, StandardCharsets.UTF_8).split("\n")[0];
		// DT=5ms means one sample every 5 ms, 200 per second: 4080 s times 200, 3 channels and 2
		// bytes make 4896000 sample bytes after the header line.
		assertTrue(header, header.startsWith("ENTRY EKG-16;BASELINEFILTER=true;DT=5ms;DU=333.3333333333333;KAN=ABC;LEADSYSTEM=Holter;"));
		assertTrue(header, header.contains(";NAME=Vorname Nachname;") && header.contains(";START="));
		// 200 Hz, 3 channels, 16 bit
		assertEquals(FIRST_MS / 1000 * 200 * 3 * 2, dat.length - header.length() - 1);
		// pat.sex=male on the card becomes sex type 1 on the stored patient.
		assertEquals(1, patient.getSex().getType());
		// Byte 16 of the info file is the little-endian status, so it is reversed; after the
		// import it reads 1, the value that makes connect ask before reading again.
		assertEquals(1, Integer.reverseBytes(java.nio.ByteBuffer.wrap(Files.readAllBytes(new File(card, "liveECG_1.01").toPath())).getInt(16)));
	}

	@Test
	public void failedImportCancelsTheConnection() throws Exception {
		connect().dispose();
		// 1000 zero bytes replace the second recording's data.
		Files.write(new File(card, "liveECG_0.01").toPath(), new byte[1000]);
		try {
			driver.getReadProgress().read(session, new ProgressViewPanel(),
					new FilterService(new FilterSettings(false, false, false)), storedPatient("Fehler", "Fritz", "ERR-1"));
			fail("a broken recording was imported");
		} catch (DeviceException expected) {
		}
		// A failed import leaves the driver disconnected.
		assertFalse(driver.isConnected());
	}

	@Test
	public void fileImportWritesTheWholeRecordingIntoOneEntry() throws Exception {
		// A driver built from the path alone converts one recording straight into a DAT file.
		LiveecgDeviceDriver worker = new LiveecgDeviceDriver(card.getPath());
		worker.setImportFiles(java.util.Arrays.asList("liveECG_1.01", "liveECG_0.01"), card.getPath());
		File dat = new File(folder.getRoot(), "file.DAT");
		int result = new com.privovia.hardware.ambulant.livetec.file.LiveecgFileImport(worker, worker.getReadProgress())
				.liveecgToDat(new com.privovia.database.datfile.DatFileManager(dat), null, new ProgressViewPanel());
		// The result is the recording length negated, -1800000, and all 900 blocks land in one
		// entry at 2400 bytes each.
		assertEquals(-SECOND_MS, result);
		assertEquals(900 * 2400, Files.size(dat.toPath()) - Files.readAllLines(dat.toPath(), StandardCharsets.ISO_8859_1).get(0).length() - 1);
	}

	@Test
	public void deviceInfoDescribesCardAndRecording() throws Exception {
		connect().dispose();
		HolterAmbulantDeviceInfo info = (HolterAmbulantDeviceInfo) driver.getAmbulantDeviceInfo(null);
		assertEquals("LIVETEC ECG LIVEECG1234567", info.getSerialNumber());
		// State 2 is what a card holding a recording reports, shown as Aufnahme vorhanden.
		assertEquals(2, info.getRecordingInfo().getState());
		assertEquals(3, info.getRecordingInfo().getLeadSystem().getAbleitungsAnzahl());
		assertEquals("Nachname", driver.getPatientInfo().getPatient().getLastname());
		assertEquals("Gerätetreiber für LIVETEC ECG", driver.getName());
		assertEquals("LIVETEC ECG Langzeit-EKG Rekorder", driver.getDescription()[0]);
		assertEquals("Status: Aufnahme vorhanden", ((JLabel) info.getInfoPanel().getComponent(3)).getText());
	}

	@Test
	public void connectionEndsWithDisconnectOrCancel() throws Exception {
		connect().dispose();
		assertTrue(driver.isConnected());
		// Both disconnect and cancelConnection end the connection, and connect works again after
		// either one.
		driver.disconnect();
		assertFalse(driver.isConnected());
		connect().dispose();
		driver.cancelConnection();
		assertFalse(driver.isConnected());
	}

	@Test
	public void gdtPatientIsRegisteredComparedAndMadeActive() throws Exception {
		connect().dispose();
		// Names that differ only in case, with no birthday, count as the same patient, so there is
		// no difference and no profile.
		Patient same = new Patient("vorname", "NACHNAME", null);
		driver.registerGdtPatient(same);
		assertFalse(driver.isGdtPatientDiff());
		assertEquals("", driver.getGdtPatientProfile());

		Patient gdt = new Patient("Gerd", "Gdt", PadsyDateFormat.parse("05.06.1960"));
		driver.registerGdtPatient(gdt);
		assertTrue(driver.isGdtPatientDiff());
		// The profile reads last name, first name, then the birthday.
		assertEquals("Gdt, Gerd; 05.06.1960", driver.getGdtPatientProfile());
		// Registering again replaces the patient being compared, so the difference clears.
		driver.registerGdtPatient(same);
		assertFalse("a matching GDT patient replaces the earlier one", driver.isGdtPatientDiff());
		driver.registerGdtPatient(gdt);
		// setGdtPatientActive makes the registered GDT patient the patient of the driver, the
		// assistant and the patient info.
		driver.setGdtPatientActive();
		assertSame(gdt, driver.getPatient());
		assertSame(gdt, assistant.getPatient());
		assertEquals("Gdt", driver.getPatientInfo().getPatient().getLastname());
	}

	@Test
	public void debuggingStartReportsAMissingCard() {
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// stderr is captured because main prints the exception there rather than throwing it; the
		// finally block restores it.
		System.setErr(new PrintStream(printed, true));
		try {
			LiveecgDeviceDriver.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains(DeviceException.class.getName()));
	}
}
