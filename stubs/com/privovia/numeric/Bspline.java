/* Stand-in for the host application: its spline library, here linear resampling only. */
package com.privovia.numeric;

public class Bspline {

	private Bspline() {
	}

	public static Bspline calculateLinearBspline(double[] data) {
		return new Bspline();
	}

	public static Bspline calculateLinearBspline(int[] data) {
		return new Bspline();
	}

	/**
	 * n * new / old samples; sample k lies at input position k * old / new, between its two
	 * neighbours.
	 */
	public double[] interpolateArray(double[] data, int newFrequency, int oldFrequency) {
		double[] result = new double[(int) ((long) data.length * newFrequency / oldFrequency)];
		for (int k = 0; k < result.length; k++) {
			double position = (double) k * oldFrequency / newFrequency;
			int index = (int) position;
			double fraction = position - index;
			double next = index + 1 < data.length ? data[index + 1] : data[index];
			result[k] = data[index] + (next - data[index]) * fraction;
		}
		return result;
	}

	public int[] interpolateArray(int[] data, int newFrequency, int oldFrequency) {
		double[] values = new double[data.length];
		for (int i = 0; i < data.length; i++) {
			values[i] = data[i];
		}
		double[] interpolated = interpolateArray(values, newFrequency, oldFrequency);
		int[] result = new int[interpolated.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (int) Math.round(interpolated[i]);
		}
		return result;
	}
}
