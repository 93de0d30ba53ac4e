package com.privovia.hardware.ambulant.livetec.file;

/**
 * Die Dateien der Karte sind little-endian, RandomAccessFile liest big-endian.
 * Dreht die Byte-Reihenfolge eines Wertes um.
 */
public class ByteSwapper {

	/**
	 * Swapping twice gives back the original value.
	 */
	public static int swap(int value) {
		return Integer.reverseBytes(value);
	}

	public static long swap(long value) {
		return Long.reverseBytes(value);
	}
}
