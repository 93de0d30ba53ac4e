/* Stand-in for the host application: an ECG lead. */
package com.privovia.ecg.ableitung;

public class Ableitung {

	Ableitung(int code) {
	}
}
