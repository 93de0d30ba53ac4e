/*
 * Holds the outcome of analysing a file as a message and an int code; the constants name the
 * codes, 0 for OK and 1 to 7 for the kinds of error.
 */
package com.privovia.hardware.ambulant.livetec.file;

/**
 * Ergebnis der Analyse einer Datei: Code und Meldung.
 */
public class AnalyseResult {

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = 1;
	public static final int RESULT_ERROR_INFO_FILE = 2;
	public static final int RESULT_ERROR_ZERO_FILE = 3;
	public static final int RESULT_ERROR_INVALID_BLOCK_ID = 4;
	public static final int RESULT_ERROR_INVALID_TIME_OFFSET = 5;
	public static final int RESULT_ERROR_INVALID_TIMESTAMP = 6;
	public static final int RESULT_ERROR_INVALID_RECORDING_ID = 7;

	private String message;
	private int code;

	/**
	 * Nothing is checked here: any int is kept as the code, and the message may be null.
	 */
	public AnalyseResult(String message, int code) {
		this.message = message;
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
