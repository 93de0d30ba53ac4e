/*
 * Checks the driver's analysis of a card's file pairs and the data it reads back, using card files
 * written into a temporary folder. Most rejection cases build one info and data pair with analyse,
 * which runs next(true) twice, and assertRejected then expects that run to fail with isDataOk
 * false and an error text holding a given German message. The remaining tests cover battery values
 * and event markers per block, scaling units and durations as text, and a full read resampled to
 * 200 Hz that ends with every info file marked read.
 */
package com.privovia.hardware.ambulant.livetec.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privovia.hardware.ambulant.livetec.LiveecgCardWriter;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.SwingDriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the header analysis and the reading of a card rest on. */
public class LiveecgFileWorkerRulesTest {

	/**
	 * The same id goes into every info file written by info(), so a block written with ID + 1 no
	 * longer matches.
	 */
	private static final int ID = LiveecgCardWriter.RECORDING_ID;
	/**
	 * Patient and channel header together; blocks after the first are given an empty header.
	 */
	private static final String FULL = LiveecgCardWriter.PATIENT_HEADER + LiveecgCardWriter.CHANNEL_HEADER;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static byte[] block(int blockId, int recordingId, long offset, String header) {
		// Fixes the writer's last two arguments, so a case varies only the block id, recording id,
		// time offset and header text.
		return LiveecgCardWriter.block(blockId, recordingId, offset, header, 3, LiveecgCardWriter.SAMPLES_PER_BLOCK);
	}

	/**
	 * Joins the blocks in the given order into the bytes of one data file.
	 */
	private static byte[] blocks(byte[]... blocks) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (byte[] block : blocks) {
			data.write(block);
		}
		return data.toByteArray();
	}

	private static byte[] info(long lengthMs) {
		// Twenty bytes: the recording id, then the length in ms, each turned little-endian by
		// reverseBytes because ByteBuffer writes big-endian; bytes 12 to 19 stay zero, and bytes
		// 16 to 19 are the ones setStatusRead sets in the last test.
		return ByteBuffer.allocate(20).putInt(Integer.reverseBytes(ID)).putLong(Long.reverseBytes(lengthMs)).array();
	}

	/** A driver over one file pair, analysed header only; the last next() result is kept. */
	private boolean lastNext;

	private LiveecgDeviceDriver analyse(byte[] info, byte[] data) throws IOException {
		File dir = folder.newFolder();
		write(new File(dir, "liveECG_1.00"), info);
		write(new File(dir, "liveECG_0.00"), data);
		LiveecgDeviceDriver driver = new LiveecgDeviceDriver();
		driver.setImportFiles(Arrays.asList("liveECG_1.00", "liveECG_0.00"), dir.getPath());
		// The && skips the second next(true) when the first already fails; lastNext is true only
		// when both succeed.
		lastNext = driver.next(true) && driver.next(true);
		return driver;
	}

	private static void write(File file, byte[] bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	private void assertRejected(LiveecgDeviceDriver driver, String message) {
		assertFalse(lastNext);
		assertFalse(driver.isDataOk());
		// The actual error text is the assertion message, so a failing case shows what the driver
		// reported.
		assertTrue(driver.getLastFileError(), driver.getLastFileError().contains(message));
	}

	@Test
	public void blockHeadersOutOfOrderAreRejected() throws IOException {
		// After block 1 comes block 3, so the message names 2 as expected and 3 as found.
		assertRejected(analyse(info(6000), blocks(block(1, ID, 0, FULL), block(3, ID, 2000, ""))),
				"Block-ID 2 erwartet, 3 gefunden");
		// without a header there is no start date: the recording warns of it
		SwingDriver.answerLater("OK", "OK");
		// The only block starts at offset 2000 instead of 0.
		assertRejected(analyse(info(6000), blocks(block(1, ID, 2000, FULL))), "Zeitversatz 0 erwartet");
		// The recording is 2000 ms long, yet the second block starts at 4000.
		assertRejected(analyse(info(2000), blocks(block(1, ID, 0, FULL), block(2, ID, 4000, ""))),
				"liegt hinter der Aufnahmelänge");
		// The block carries ID + 1; the message names the info file's ID as the expected one.
		assertRejected(analyse(info(6000), blocks(block(1, ID + 1, 0, FULL))), "Aufnahme-ID " + ID);

		// the info files of one card carry one recording id
		File dir = folder.newFolder();
		LiveecgCardWriter.writeRecording(dir, 0, ID, 0, 1, java.util.Collections.singletonMap(1, FULL));
		LiveecgCardWriter.writeRecording(dir, 1, ID + 1, 0, 1, java.util.Collections.singletonMap(1, FULL));
		LiveecgDeviceDriver mixed = new LiveecgDeviceDriver();
		mixed.setImportFiles(Arrays.asList("liveECG_1.00", "liveECG_0.00", "liveECG_1.01", "liveECG_0.01"), dir.getPath());
		// The empty loop calls next until it returns false; only the final isDataOk is checked,
		// not an error text.
		while (mixed.next(true)) {
		}
		assertFalse(mixed.isDataOk());
	}

	@Test
	public void filesOfTheWrongSizeAreRejected() throws IOException {
		// The info file is cut to 19 of its 20 bytes.
		assertRejected(analyse(Arrays.copyOf(info(2000), 19), blocks(block(1, ID, 0, FULL))), "erwartet 20 Byte, gefunden 19 Byte");
		// Twenty-seven zero bytes as data; the message is matched only on the size found.
		assertRejected(analyse(info(2000), new byte[27]), "gefunden 27 Byte");
		// One block cut to 1000 bytes.
		assertRejected(analyse(info(2000), Arrays.copyOf(block(1, ID, 0, FULL), 1000)), "exceeds file size");
	}

	@Test
	public void headerKeysMustBeKnownAndThePatientMustNotChange() throws IOException {
		// Only lastNext and the error text are checked here, not isDataOk.
		LiveecgDeviceDriver unknown = analyse(info(2000), blocks(block(1, ID, 0, FULL + "rec.colour=blau;")));
		assertFalse(lastNext);
		assertTrue(unknown.getLastFileError().contains("Unbekannter Header-Schlüssel <rec.colour>"));

		// FULL holds the last name Nachname; block 2 gives another one.
		assertRejected(analyse(info(6000),
				blocks(block(1, ID, 0, FULL), block(2, ID, 2000, "pat.lastname=Anders;"), block(3, ID, 4000, ""))),
				"Abweichender Nachname <Anders>, bisher <Nachname>");
		// without a header there is no start date: the recording warns of it
		SwingDriver.answerLater("OK");
		// The answerLater above answers the single dialog this headerless first block opens.
		assertRejected(analyse(info(2000), blocks(block(1, ID, 0, ""))), "Header Info fehlt");
	}

	@Test
	public void batteryValuesAndEventsAreCollectedPerBlock() throws IOException {
		LiveecgDeviceDriver driver = analyse(info(6000), blocks(
				block(1, ID, 0, FULL + "list.battery.unit=3V;list.battery=(1.2,1.1);"),
				block(2, ID, 2000, "list.battery=(1.0,0.9);event.marker=100,300;event.smspikes=50;"),
				block(3, ID, 4000, "")));
		// Each expected value is the second entry of its block's list times 3000: 1.1 gives 3300,
		// 0.9 gives 2700.
		assertArrayEquals(new int[] { 3300, 2700 }, driver.getBatteryVoltageList(0, 0));
		// Block 2 starts at 2000, so its markers 100 and 300 fall at 2100 and 2300, returned
		// relative to the range start as 0 and 200.
		assertArrayEquals(new int[] { 0, 200 }, driver.getEventMarkers(2100, 2300));
		// Moving each bound inward by one ms drops both markers, so both bounds count as inside.
		assertArrayEquals(new int[0], driver.getEventMarkers(2101, 2299));
		assertArrayEquals("pacer spikes only for a pacer", new int[0], driver.getSMSpikes(0, 6000));
		driver.setPacer(true);
		// The spike at 50 in block 2, which starts at 2000, is expected at 2050.
		assertArrayEquals(new int[] { 2050 }, driver.getSMSpikes(0, 6000));
	}

	@Test
	public void scalingUnitsAreNanovolts() {
		LiveecgDeviceDriver driver = new LiveecgDeviceDriver();
		assertEquals("3200.0", driver.getSkalingUnitAsStringNanoVolts("3.2uV"));
		assertEquals("2000000.0", driver.getSkalingUnitAsStringNanoVolts("2mV"));
		// A nanovolt value keeps no fraction: 2.7 becomes 2.0.
		assertEquals("2.0", driver.getSkalingUnitAsStringNanoVolts("2.7nV"));
		assertEquals("1.5E9", driver.getSkalingUnitAsStringNanoVolts("1.5V"));
		// With no unit the text comes back as given, without ".0".
		assertEquals("7", driver.getSkalingUnitAsStringNanoVolts("7"));
	}

	@Test
	public void durationsAreHoursMinutesAndSeconds() {
		// 3723000 ms is 1 h 2 min 3 s; this form drops the seconds.
		assertEquals("01:02", LiveecgFileWorker.getMsInHrsMins(3723000));
		assertEquals("01:02:03", LiveecgFileWorker.getMsInHrsMinsSecs(3723000));
		// 360059999 ms is 100 h 0 min 59.999 s: hours keep a third digit and the milliseconds are
		// cut off.
		assertEquals("100:00:59", LiveecgFileWorker.getMsInHrsMinsSecs(360059999L));
	}

	@Test
	public void readDataIsResampledTo200HzAndStatusReadMarksEveryInfoFile() throws IOException {
		File dir = folder.newFolder();
		LiveecgCardWriter.writeRecording(dir, 0, ID, 0, 3, java.util.Collections.singletonMap(1, FULL));
		LiveecgCardWriter.writeRecording(dir, 1, ID, 0, 3, java.util.Collections.singletonMap(1, FULL));
		LiveecgDeviceDriver driver = new LiveecgDeviceDriver();
		driver.setImportFiles(Arrays.asList("liveECG_1.00", "liveECG_0.00", "liveECG_1.01", "liveECG_0.01"), dir.getPath());
		while (driver.next(false)) {
		}
		// Analysis is marked successful before the recording's data is requested.
		driver.setAnalyseOk(true);
		byte[] data = driver.getReadData(1);
		// 500 samples at 250 Hz become 400 at 200 Hz, interleaved, big-endian, 3 counts a µV
		assertEquals(3 * 400 * 2, data.length);
		ByteBuffer values = ByteBuffer.wrap(data);
		// (100 − 125) × 2.5 × 3 is −187.5, which the short cast truncates to −187.
		assertEquals((short) ((100 - 125) * 2.5 * 3), values.getShort(0));
		assertEquals((short) ((200 - 125) * 2.5 * 3), values.getShort(2));
		// Byte offset 6 is the second output sample of the first channel, since one sample of all
		// 3 channels takes 6 bytes.
		assertEquals((short) ((101.25 - 125) * 2.5 * 3), values.getShort(6));

		// The read mark is expected as the little-endian int 1 in bytes 16 to 19 of both info
		// files.
		assertTrue(driver.setStatusRead());
		for (String name : new String[] { "liveECG_1.00", "liveECG_1.01" }) {
			byte[] info = Files.readAllBytes(new File(dir, name).toPath());
			assertArrayEquals(name, new byte[] { 1, 0, 0, 0 }, Arrays.copyOfRange(info, 16, 20));
		}
	}
}
