/*
 * Checks LiveecgDeviceDriver against files that LiveecgCardWriter writes into this package's class
 * directory before every test. Each reading test calls reset and setImportFiles, steps through the
 * files with next, and then asserts header values, markers, spikes or block sizes. The last test
 * builds the driver from a mocked ConfigDevice and a mocked RemovableMedia.
 */
package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.hardware.DeviceException;
import com.privovia.hardware.ambulant.livetec.LiveecgCardWriter;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.install.ConfigDevice;
import com.privovia.nativecode.media.RemovableMedia;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class LiveecgDeviceDriverTest {

	private List<String> FILES;
	private String DIR;

	private LiveecgDeviceDriver liveecgDeviceDriver;

	@Before
	public void startup() throws IOException {
		// These two names go to setImportFiles as the files to read from DIR.
		FILES = Arrays.asList("liveECG_1.00", "liveECG_0.00");

		// Builds the test-classes root plus this package as a path, e.g.
		// ".../test-classes/com/privovia/.../file/".
		String path = getClass().getResource("/").getPath();
		path += getClass().getName().replace(".", "/").replace(getClass().getSimpleName(), "");
		// The package path ends with "/", so the last character is cut off; for example
		// ".../file/" becomes ".../file".
		DIR = path.substring(0, path.length() - 1);
		// Runs before each test, so every test reads freshly written files.
		LiveecgCardWriter.writeTestCard(new File(DIR));
		
		liveecgDeviceDriver = new LiveecgDeviceDriver();
	}

	@Test
	public void testSetImportFiles() {

		liveecgDeviceDriver.reset();
		liveecgDeviceDriver.setImportFiles(FILES, DIR);

		List<String> files = liveecgDeviceDriver.getImportFiles();
		String dir = liveecgDeviceDriver.getDirName();

		// containsAll only checks that each returned name is one of FILES, not that both were kept
		// or in what order.
		Assert.assertTrue(FILES.containsAll(files));
		Assert.assertEquals(DIR, dir);
	}

	@Test
	public void testNext() {

		liveecgDeviceDriver.reset();
		liveecgDeviceDriver.setImportFiles(FILES, DIR);

		boolean result = liveecgDeviceDriver.next(true);
		Assert.assertTrue(result);

		// After the first step the block count is still 0, while the recording length is already
		// 4080000 ms.
		Assert.assertEquals(0, liveecgDeviceDriver.getBlockCount());
		Assert.assertEquals("2119728729", liveecgDeviceDriver.getRecordingId());
		Assert.assertEquals(4080000, liveecgDeviceDriver.getRecordingLengthInMs());
		Assert.assertEquals(0, liveecgDeviceDriver.getAbortCode());

		result = liveecgDeviceDriver.next(true);
		Assert.assertTrue(result);

		// After the second step 2040 blocks are counted; 4080000 ms / 2040 gives 2000 ms per
		// block.
		Assert.assertEquals(2040, liveecgDeviceDriver.getBlockCount());
		Assert.assertEquals("2119728729", liveecgDeviceDriver.getRecordingId());
		Assert.assertEquals(4080000, liveecgDeviceDriver.getRecordingLengthInMs());
		Assert.assertEquals("01.01.2000 00:00:00", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(liveecgDeviceDriver.getPatientBirthDate()));

		// The analysis flag is cleared before two more steps, and both steps still return true.
		liveecgDeviceDriver.setAnalyseOk(false);
		result = liveecgDeviceDriver.next(false);
		Assert.assertTrue(result);

		result = liveecgDeviceDriver.next(false);
		Assert.assertTrue(result);

		Assert.assertEquals("250Hz", liveecgDeviceDriver.getSampling());
		Assert.assertEquals(2040, liveecgDeviceDriver.getTotalBlockCount());
		Assert.assertEquals(3, liveecgDeviceDriver.getChannelCount());
		Assert.assertEquals("01.01.2000 00:00:00", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(liveecgDeviceDriver.getStartDate()));
		Assert.assertEquals("LIVETEC ECG LIVEECG1234567", liveecgDeviceDriver.getDeviceSerNo());
		// The range 0 to 4080000 equals the whole recording length in ms, so all four markers fall
		// inside it.
		Assert.assertEquals(4, liveecgDeviceDriver.getEventMarkers(0, 4080000).length);

		int[] ints = new int[] { 4059880, 4061092, 4066664, 4069076 };
		int i = 0;

		// The comparison depends on order, so the markers must come back sorted as listed.
		for (int eventmarker : liveecgDeviceDriver.getEventMarkers(0, 4080000)) {
			Assert.assertEquals(eventmarker, ints[i++]);
		}

		// The pacer flag is set before spikes are asked for. The 10 expected values include
		// repeats (168 twice, 4070172 four times), so duplicates must be kept.
		liveecgDeviceDriver.setPacer(true);
		int[] smspikes = liveecgDeviceDriver.getSMSpikes(0, 4080000);

		Assert.assertEquals(10, smspikes.length);
		
		ints = new int[] { 168, 168, 4059692, 4059724, 4059740, 4059772, 4070172, 4070172, 4070172, 4070172 };
		i = 0;

		for (int smspike : liveecgDeviceDriver.getSMSpikes(0, 4080000)) {
			Assert.assertEquals(smspike, ints[i++]);
		}

		// The written files hold no battery list, so an empty array is expected.
		Assert.assertEquals(0, liveecgDeviceDriver.getBatteryVoltage().length);
	}

	@Test
	public void testGetReadData() {

		liveecgDeviceDriver.reset();
		liveecgDeviceDriver.setImportFiles(FILES, DIR);

		boolean result = liveecgDeviceDriver.next(false);
		Assert.assertTrue(result);

		result = liveecgDeviceDriver.next(false);
		Assert.assertTrue(result);
		
		// The analysis flag is set before getReadData, the same order
		// LiveecgFileImport.liveecgToDat uses.
		liveecgDeviceDriver.setAnalyseOk(true);
		Assert.assertEquals(2040, liveecgDeviceDriver.getTotalBlockCount());

		// cnt counts blocks read. One single block, then 203 reads of 10, then 9 single blocks
		// give 1 + 2030 + 9 = 2040, which matches getTotalBlockCount.
		int cnt = 1;
		byte[] data = liveecgDeviceDriver.getReadData(1);
		Assert.assertNotNull(data);
		// Each block is 2400 bytes, so a 10-block read below is expected to return 24000.
		Assert.assertEquals(2400, data.length);

		for (int i = 0; i < 203; i++) {
			
			data = liveecgDeviceDriver.getReadData(10);
			Assert.assertNotNull(data);
			Assert.assertEquals(24000, data.length);
			
			cnt += 10;
		}
		
		for (int i = 0; i < 9; i++) {
			
			data = liveecgDeviceDriver.getReadData(1);
			Assert.assertNotNull(data);
			Assert.assertEquals(2400, data.length);
			
			cnt ++;
		}
		
		Assert.assertEquals(2040, cnt);
	}
	
	@Test
	public void testDeviceDriver() throws DeviceException {
		
		// Only getParameter is mocked, and each expectation fixes the default string passed in and
		// the value returned.
		ConfigDevice configdevice = EasyMock.createMockBuilder(ConfigDevice.class).addMockedMethod("getParameter").createMock();
		EasyMock.expect(configdevice.getParameter("drivename", "-NO-VALUE-")).andReturn(DIR).times(1);
		EasyMock.expect(configdevice.getParameter("Autocalc", "false")).andReturn("false").times(1);
		// The default is 86400*1000 = 86400000 as a string, while the mock returns "86400".
		EasyMock.expect(configdevice.getParameter("LongRecordingsSplitInMS", String.valueOf(86400*1000))).andReturn("86400").times(1);
		EasyMock.replay(configdevice);
		
		RemovableMedia removableMedia = EasyMock.createMock(RemovableMedia.class);
		EasyMock.expect(removableMedia.isWinMediaRemovable(DIR)).andReturn(true).times(1);
		EasyMock.replay(removableMedia);
		
		// The driver is built from the mocked configuration and DIR, and then given the mocked
		// removable-media check.
		LiveecgDeviceDriver liveecgDeviceDriver = new LiveecgDeviceDriver(configdevice, DIR);
		
		liveecgDeviceDriver.reset();
		liveecgDeviceDriver.setRemovableMedia(removableMedia);
	}
}
