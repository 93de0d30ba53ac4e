/* Stand-in for the host application: an ECG lead. */
package com.privovia.ecg.ableitung;

public class Ableitung {

	private final int code;

	Ableitung(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
