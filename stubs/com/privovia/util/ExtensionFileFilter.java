/* Stand-in for the host application: a file chooser filter on one extension. */
package com.privovia.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter {

	private final String extension;
	private final String description;

	public ExtensionFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith("." + extension);
	}

	@Override
	public String getDescription() {
		return description + " (*." + extension + ")";
	}
}
