/* Stand-in for the host application: the maker's data shown in reports and mails (plain). */
package com.privovia.oem;

import java.awt.Image;
import java.awt.image.BufferedImage;

public class OemManager {

	private static final OemManager HANDLER = new OemManager();

	public static OemManager getOemHandler() {
		return HANDLER;
	}

	public String getVendorName() {
		return "Host stand-in";
	}

	public Image getWindowIcon() {
		return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}

	public String getServiceEmail() {
		return System.getProperty("padsy.serviceEmail", "service@localhost");
	}

	public String getServiceTelefonNo() {
		return "-";
	}

	public String getFaxNo() {
		return "-";
	}
}
