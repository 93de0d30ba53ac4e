/* Stand-in for the host application: checks card drives. */
package com.privovia.hardware;

import java.io.File;

public class CardDriverService {

	private static final CardDriverService INSTANCE = new CardDriverService();

	public static CardDriverService getInstance() {
		return INSTANCE;
	}

	/** True where the folder exists and can be read. */
	public boolean checkDrive(String driveName) {
		File drive = new File(driveName);
		return drive.isDirectory() && drive.canRead();
	}
}
