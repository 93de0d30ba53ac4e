/* Stand-in for the host application: gives the ECG lead of a code. */
package com.privovia.ecg.ableitung;

public class AbleitungsFactory {

	public static Ableitung getAbleitung(int code) {
		return new Ableitung(code);
	}
}
