/* Stand-in for the host application: selects its log files. */
package com.privovia.padsy.log;

import java.io.File;
import java.io.FileFilter;

public class LogFileFilter implements FileFilter {

	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(".log");
	}
}
