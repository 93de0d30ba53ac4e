/* Stand-in for the host application: its date formats. Style 100 is the date only, style 10 date and time. */
package com.privovia.padsy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PadsyDateFormat {

	private static String datePattern() {
		return ProgramSettingsManager.getInstance().getDateOutputFormat();
	}

	public static String format(Date date) {
		return format(date, 100);
	}

	public static String format(Date date, int style) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(style == 10 ? datePattern() + " HH:mm:ss" : datePattern()).format(date);
	}

	public static String formatTime(Date date, int style) {
		return date == null ? "" : new SimpleDateFormat("HH:mm:ss").format(date);
	}

	public static Date parse(String text) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(datePattern());
		format.setLenient(false);
		return format.parse(text);
	}
}
