/*
 * Runs LiveecgFileImport.setupParameters on a partly mocked LiveecgDeviceDriver and FilterService
 * and checks the resulting parameter map. The mocks replace only the getters that setupParameters
 * reads, and their call counts match the reads it makes.
 */
package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.cardiolight.data.filter.FilterService;
import com.privovia.ecg.filter.FilterSettings;
import com.privovia.ecg.filter.IoFilter;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceDriver;
import com.privovia.hardware.ambulant.livetec.LiveecgDeviceReadProgress;

import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.easymock.EasyMock;
import org.junit.Assert;
import org.junit.Test;

public class LiveecgFileImportTest {
	
	@Test
	public void testSetupParameters() {
		
		String NAME = "Vorname Nachname";
		// DU is built as "" + value, so the expected string is exactly the Double text of this
		// number.
		double SCALE = 228.88882106997895;
		
		final LiveecgDeviceReadProgress readProgress = EasyMock.createMockBuilder(LiveecgDeviceReadProgress.class).createMock();
		
		// Unmocked methods such as getOverFlowType run on the real driver, so OVERFLOWTYPE is
		// filled but not asserted.
		LiveecgFileWorker liveecgFileWorker = EasyMock.createMockBuilder(LiveecgDeviceDriver.class).addMockedMethod("getChannelCount")
																.addMockedMethod("getChannelCount")
																.addMockedMethod("getPatientName")
																.addMockedMethod("getStartDate")
																.addMockedMethod("getFixedScaleUnit").createMock();
		EasyMock.expect(liveecgFileWorker.getChannelCount()).andReturn(3).times(1);
		EasyMock.expect(liveecgFileWorker.getPatientName()).andReturn(NAME).times(1);
		Date date = new Date();
		// START performs a null check and then a format; DU is read by two log lines as well as by
		// the put.
		EasyMock.expect(liveecgFileWorker.getStartDate()).andReturn(date).times(2);
		EasyMock.expect(liveecgFileWorker.getFixedScaleUnit()).andReturn(SCALE).times(3);
		
		IoFilter iofilter = EasyMock.createMockBuilder(FilterService.class).addMockedMethod("getFilterSettings").createMock();
		// setupParameters reads the filter settings once, and only when an IoFilter is passed.
		EasyMock.expect(iofilter.getFilterSettings()).andReturn(createFilterSettings()).times(1);
		
		EasyMock.replay(liveecgFileWorker);
		EasyMock.replay(iofilter);
		
		Hashtable<String, String> pars = new LiveecgFileImport(liveecgFileWorker, readProgress).setupParameters(iofilter);
		
		Assert.assertNotNull(pars);
		Assert.assertEquals(pars.get("DU"), "" + SCALE);
		Assert.assertEquals(pars.get("DT"), "5ms");
		Assert.assertEquals(pars.get("BASELINEFILTER"), "true");
		Assert.assertEquals(pars.get("MUSCLEFILTER"), "true");
		Assert.assertEquals(pars.get("POWERLINEFILTER"), "true");
		Assert.assertEquals(pars.get("POWERLINEFREQUENCY"), "50Hz");
		// KAN is the first channel-count letters of "ABCD", so 3 channels give "ABC".
		Assert.assertEquals(pars.get("KAN").length(), 3);
		Assert.assertEquals(pars.get("NAME"), NAME);
		// The expected value is built with the same default-locale DateFormat, so the check holds
		// under any locale.
		Assert.assertEquals(pars.get("START"), DateFormat.getDateInstance().format(date));
	}
	
	private FilterSettings createFilterSettings() {
		
		// From these three true arguments the test expects all three filter flags to be true and a
		// powerline frequency of 50Hz.
		return new FilterSettings(true, true, true);
	}
}
