/* Stand-in for the host application: the settings of an installed device, kept in a properties file. */
package com.privovia.install;

import com.privovia.padsy.PadsyException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class ConfigDevice {

	private final File file;
	private final Properties parameters = new Properties();

	public ConfigDevice(File file) throws PadsyException {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				parameters.load(in);
			} catch (IOException e) {
				throw new PadsyException("Geräteeinstellungen nicht lesbar: " + file + ": " + e.getMessage());
			}
		}
	}

	public String getParameter(String key, String defaultValue) {
		return parameters.getProperty(key, defaultValue);
	}

	public void setParameter(String key, String value) {
		parameters.setProperty(key, value);
	}

	public void save() throws PadsyException {
		try (OutputStream out = new FileOutputStream(file)) {
			parameters.store(out, "LIVETEC ECG");
		} catch (IOException e) {
			throw new PadsyException("Geräteeinstellungen nicht schreibbar: " + file + ": " + e.getMessage());
		}
	}
}
