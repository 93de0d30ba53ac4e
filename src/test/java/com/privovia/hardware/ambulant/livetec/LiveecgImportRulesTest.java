/*
 * Checks three rules of the import against data from the card writer. Successive liveecgToDat
 * calls cut an export into time slices. A DatFileInputStream joins the export's chunks and refuses
 * a chunk over 32 KiB. A recording's start date and time can be set apart, copied and reverted.
 * Each test builds its own card or chunks, so the tests share no state.
 */
package com.privovia.hardware.ambulant.livetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privovia.cardiolight.data.filter.FilterService;
import com.privovia.database.datfile.DatFileManager;
import com.privovia.ecg.filter.FilterSettings;
import com.privovia.hardware.ambulant.livetec.model.LiveecgRecording;
import com.privovia.util.progress.ProgressViewPanel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules the import rests on: slicing, the 32 KiB stream, the editable start of a recording. */
public class LiveecgImportRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void longRecordingIsCutIntoSlicesOfTheSplit() throws Exception {
		File card = folder.newFolder();
		// 100 blocks of 2000 ms give a recording of 200000 ms, with the full header on block 1.
		LiveecgCardWriter.writeRecording(card, 0, LiveecgCardWriter.RECORDING_ID, 0, 100,
				Collections.singletonMap(1, LiveecgCardWriter.PATIENT_HEADER + LiveecgCardWriter.CHANNEL_HEADER));
		LiveecgDeviceDriver driver = new LiveecgDeviceDriver();
		driver.setImportFiles(Arrays.asList("liveECG_1.00", "liveECG_0.00"), card.getPath());
		LiveecgDeviceDataExport export = new LiveecgDeviceDataExport(driver, driver.getReadProgress());

		List<Integer> slices = new ArrayList<Integer>();
		List<Long> sizes = new ArrayList<Long>();
		// Each call writes the next slice into a fresh file until the export reports its end; the
		// returned value is the slice length in ms, so 200000 ms split at 60000 give three full
		// slices and a rest of 20000.
		while (!export.isEndOfRecording()) {
			File dat = folder.newFile();
			slices.add(export.liveecgToDat(new DatFileManager(dat), new FilterService(new FilterSettings(false, false, false)),
					null, new ProgressViewPanel(), 60000, 200000, 0L, 4, 1, 1));
			// The first line is the text header, so its length plus the newline is taken off and
			// only sample bytes are counted.
			sizes.add(dat.length() - Files.readAllLines(dat.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).get(0).length() - 1);
		}
		assertEquals(Arrays.asList(60000, 60000, 60000, 20000), slices);
		// 2400 bytes a 2 s block at 200 Hz
		assertEquals(Arrays.asList(72000L, 72000L, 72000L, 24000L), sizes);
	}

	/** An export whose chunks are given. */
	private static DatFileInputStream stream(byte[]... chunks) {
		// The chunks are handed out in order, and an empty array follows the last one, which the
		// stream reads as the end.
		List<byte[]> left = new ArrayList<byte[]>(Arrays.asList(chunks));
		return new DatFileInputStream(new LiveecgDeviceDataExport(new LiveecgDeviceDriver(), null) {
			@Override
			public byte[] next() {
				return left.isEmpty() ? new byte[0] : left.remove(0);
			}
		});
	}

	@Test
	public void datFileInputStreamCarriesChunksAcrossItsBlock() throws IOException {
		byte[] chunk = new byte[24000];
		for (int i = 0; i < chunk.length; i++) {
			chunk[i] = (byte) (i % 251);
		}
		DatFileInputStream in = stream(chunk, chunk, chunk);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		// The 10000-byte buffer is smaller than a 24000-byte chunk, so reads end inside a chunk
		// and must go on from there in the next call.
		byte[] buffer = new byte[10000];
		int count;
		while ((count = in.read(buffer)) > 0) {
			read.write(buffer, 0, count);
		}
		assertEquals("the end reads -1", -1, count);
		byte[] expected = new byte[72000];
		for (int i = 0; i < 3; i++) {
			System.arraycopy(chunk, 0, expected, i * chunk.length, chunk.length);
		}
		assertArrayEquals(expected, read.toByteArray());

		// A byte of 0xFF comes back as 255, not as -1, so it is not taken for the end.
		assertEquals(0xFF, stream(new byte[] { (byte) 0xFF }).read());
		try {
			// 0x8001 is 32769 bytes, one more than 32 KiB.
			stream(new byte[0x8001]).read();
			fail("a chunk over 32 KiB was taken");
		} catch (IOException expectedError) {
			assertTrue(expectedError.getMessage().contains("zu großen Datenblock"));
		}
	}

	@Test
	public void recordingStartCombinesDateAndTimeAndReverts() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		Date start = format.parse("03.04.2005 10:20:30");
		// A length of 86400001 ms against 86400000 ms is one ms over a day, so it needs 2 slices.
		LiveecgRecording recording = new LiveecgRecording(1, start, 86400001L, 86400000, null);
		assertEquals("slices round up", 2, recording.getRecordingSlices());
		assertEquals("03.04.2005 00:00:00", format.format(recording.getRecordingStartDate()));
		assertEquals(start, recording.getRecordingStartDateTime());

		// Only the day of the date and only the clock time of the time are used: 05.04.2005 and
		// 08:15 combine to 05.04.2005 08:15:00.
		recording.setRecordingStartDate(format.parse("05.04.2005 23:00:00"));
		recording.setRecordingStartTime(format.parse("01.01.1970 08:15:00"));
		assertEquals("05.04.2005 08:15:00", format.format(recording.getRecordingStartDateTime()));
		LiveecgRecording copy = recording.clone();
		assertEquals("05.04.2005 08:15:00", format.format(copy.getRecordingStartDateTime()));
		// The clone also keeps the first start, so revert restores 03.04.2005 10:20:30 on both
		// objects.
		recording.revert();
		assertEquals(start, recording.getRecordingStartDateTime());
		copy.revert();
		assertEquals(start, copy.getRecordingStartDateTime());
	}
}
