/*
 * Checks LiveecgInterpolate.resample on three interleaved channels. Ten frames converted between
 * the rates 200 and 250 come back as eight linearly interpolated frames, and negative values
 * behave the same way. A trailing partial frame is dropped for both the double and the int
 * overload.
 */
package com.privovia.hardware.ambulant.livetec.file;

import org.junit.Assert;
import org.junit.Test;

public class LiveecgInterpolateTest {

    // Test for positive values
    @Test
    public void testLiveecgInterpolatePos() {
	double dataold[] = { 1, 10, 100, 2, 20, 200, 3, 30, 300, 4, 40, 400,
		5, 50, 500, 6, 60, 600, 7, 70, 700, 8, 80, 800, 9, 90, 900,
		10, 100, 1000 };
	double datanew[] = LiveecgInterpolate.resample(dataold, 200, 250, 3);
	Assert.assertEquals(24, datanew.length);
	StringBuffer sb = new StringBuffer();
	// A stride of 3 from offset 0 picks the first channel; offsets 1 and 2 below pick the other
	// two.
	for (int i = 0; i < datanew.length; i += 3) {
	    sb.append(datanew[i] + ",");
	}
	// Each output frame advances 1.25 input frames, so frame 1 lies a quarter of the way from 2 to
	// 3, giving 2.25, and frame 7 at 8.75 gives 9.75.
	Assert.assertEquals(sb.toString(), "1.0,2.25,3.5,4.75,6.0,7.25,8.5,9.75,");
	sb = new StringBuffer();
	for (int i = 1; i < datanew.length; i += 3) {
	    sb.append(datanew[i] + ",");
	}
	Assert.assertEquals(sb.toString(), "10.0,22.5,35.0,47.5,60.0,72.5,85.0,97.5,");
	sb = new StringBuffer();
	for (int i = 2; i < datanew.length; i += 3) {
	    sb.append(datanew[i] + ",");
	}
	Assert.assertEquals(sb.toString(), "100.0,225.0,350.0,475.0,600.0,725.0,850.0,975.0,");
    }
    
    // A trailing partial frame is dropped
    @Test
    public void testLiveecgInterpolatePartialFrame() {
	// With equal rates the seven doubles hold two whole frames, and the single leftover value is
	// discarded.
	Assert.assertArrayEquals(new double[] { 1, 10, 100, 2, 20, 200 },
		LiveecgInterpolate.resample(new double[] { 1, 10, 100, 2, 20, 200, 3 }, 200, 200, 3), 0);
	// The int input has eight values, which is still two frames with two values left over.
	Assert.assertArrayEquals(new int[] { 1, 10, 100, 2, 20, 200 },
		LiveecgInterpolate.resample(new int[] { 1, 10, 100, 2, 20, 200, 3, 30 }, 200, 200, 3));
    }

    // Test for negative values
    @Test
    public void testLiveecgInterpolateNeg() {
	double dataold[] = { -1, -10, -100, -2, -20, -200, -3, -30, -300, -4, -40, -400,
		-5, -50, -500, -6, -60, -600, -7, -70, -700, -8, -80, -800, -9, -90, -900,
		-10, -100, -1000 };
	double datanew[] = LiveecgInterpolate.resample(dataold, 200, 250, 3);
	Assert.assertEquals(24, datanew.length);
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < datanew.length; i += 3) {
	    sb.append(datanew[i] + ",");
	}
	Assert.assertEquals(sb.toString(), "-1.0,-2.25,-3.5,-4.75,-6.0,-7.25,-8.5,-9.75,");
	sb = new StringBuffer();
	for (int i = 1; i < datanew.length; i += 3) {
	    sb.append(datanew[i] + ",");
	}
	Assert.assertEquals(sb.toString(), "-10.0,-22.5,-35.0,-47.5,-60.0,-72.5,-85.0,-97.5,");
	sb = new StringBuffer();
	for (int i = 2; i < datanew.length; i += 3) {
	    sb.append(datanew[i] + ",");
	}
	Assert.assertEquals(sb.toString(), "-100.0,-225.0,-350.0,-475.0,-600.0,-725.0,-850.0,-975.0,");
    }
}
