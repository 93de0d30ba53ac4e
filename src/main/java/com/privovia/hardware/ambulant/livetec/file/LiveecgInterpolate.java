package com.privovia.hardware.ambulant.livetec.file;

import com.privovia.numeric.Bspline;

import java.util.ArrayList;
import java.util.List;

public class LiveecgInterpolate {

	
	/**
	 * resamples data
	 * 
	 * @param data
	 * @param newFrequency
	 * @param oldFrequency
	 * @param channelcount
	 * @return the resampled, interleaved data or null if data is null
	 */
	public static double[] resample(double[] data, int newFrequency, int oldFrequency, int channelcount) {

		double[] resamplingData = null;
		
		if (data != null) {
			
			List<double[]> interpolList = new ArrayList<>();
			
			// Channel numbers start at 1, to match getCanalData.
			for (int chnlno = 1; chnlno <= channelcount; chnlno++) {
				
				interpolList.add(getInterpolatedData(data, chnlno, newFrequency, oldFrequency, channelcount));
			}
			
			// Every channel's output is assumed to be as long as channel 0's.
			resamplingData = new double[interpolList.get(0).length * channelcount];
			
			int sample = 0;
			// Interleaving is written out for exactly three channels. Fewer than three throws
			// IndexOutOfBoundsException, and any beyond the third end up as zeros.
			for (int i = 0 ; i < resamplingData.length; i += channelcount) {
			
				resamplingData[i] = interpolList.get(0)[sample];
				resamplingData[i + 1] = interpolList.get(1)[sample];
				resamplingData[i + 2] = interpolList.get(2)[sample];
				
				sample ++;
			}
			
			return resamplingData;
		}
		
		return resamplingData;
	}
	
	/**
	 * interpolates the data of a single channel
	 * 
	 * @param data
	 * @param canalpos
	 * @param newFrequency
	 * @param oldFrequency
	 * @param channelcount
	 * @return the interpolated channel data
	 */
	protected static double[] getInterpolatedData(double[] data, int canalpos, int newFrequency, int oldFrequency, int channelcount) {
		
		double[] canal = getCanalData(data, canalpos, channelcount);
	
		Bspline bspline = Bspline.calculateLinearBspline(canal);
		
		return bspline.interpolateArray(canal, newFrequency, oldFrequency);
	}
	
	/**
	 * extracts the data of a single channel from interleaved data
	 * 
	 * @param data
	 * @param canalNumber 1-based channel number
	 * @param channelcount
	 * @return the channel data
	 */
	protected static double[] getCanalData(double[] data, int canalNumber,  int channelcount) {
		
		// Integer division drops a trailing partial frame. For example, 10 values across 3
		// channels give 3 per channel.
		double[] canalData = new double[data.length/channelcount];
		int k = 0;
		
		// Starting from canalNumber-1 and stepping by channelcount selects one channel out of
		// frames such as ABCABC.
		for (int i = canalNumber - 1; k < canalData.length; i = i + channelcount) {
		
			canalData[k] = data[i];
			k++;
		}
		
		return canalData;
	}
	
	/**
	 * resamples data
	 * 
	 * @param data
	 * @param newFrequency
	 * @param oldFrequency
	 * @param channelcount
	 * @return the resampled, interleaved data or null if data is null
	 */
	public static int[] resample(int[] data, int newFrequency, int oldFrequency, int channelcount) {

		int[] resamplingData = null;
		
		if (data != null) {
			
			List<int[]> interpolList = new ArrayList<>();
			
			// Same three-channel assumption as the double version.
			for (int chnlno = 1; chnlno <= channelcount; chnlno++) {
				
				interpolList.add(getInterpolatedData(data, chnlno, newFrequency, oldFrequency, channelcount));
			}
			
			resamplingData = new int[interpolList.get(0).length * channelcount];
			
			int sample = 0;
			for (int i = 0 ; i < resamplingData.length; i += channelcount) {
			
				resamplingData[i] = interpolList.get(0)[sample];
				resamplingData[i + 1] = interpolList.get(1)[sample];
				resamplingData[i + 2] = interpolList.get(2)[sample];
				
				sample ++;
			}
			
			return resamplingData;
		}
		
		return resamplingData;
	}
	
	/**
	 * interpolates the data of a single channel
	 * 
	 * @param data
	 * @param canalpos
	 * @param newFrequency
	 * @param oldFrequency
	 * @param channelcount
	 * @return the interpolated channel data
	 */
	protected static int[] getInterpolatedData(int[] data, int canalpos, int newFrequency, int oldFrequency, int channelcount) {
		
		int[] canal = getCanalData(data, canalpos, channelcount);
	
		Bspline bspline = Bspline.calculateLinearBspline(canal);
		
		return bspline.interpolateArray(canal, newFrequency, oldFrequency);
	}
	
	/**
	 * extracts the data of a single channel from interleaved data
	 * 
	 * @param data
	 * @param canalpos 1-based channel number
	 * @param channelcount
	 * @return the channel data
	 */
	protected static int[] getCanalData(int[] data, int canalpos,  int channelcount) {
		
		// Trailing values that do not fill a whole frame are dropped, because the length is
		// data.length / channelcount.
		int[] canalData = new int[data.length/channelcount];
		int k = 0;
		
		for (int i = canalpos - 1; k < canalData.length; i = i + channelcount) {
		
			canalData[k] = data[i];
			k++;
		}
		
		return canalData;
	}
}
