/* Stand-in for the host application: the texts of a driver, read from the properties file named after the driver class
 * (for example LiveecgDeviceDriver.properties) beside it. */
package com.privovia.hardware;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Logger;

public class DriverBundle {

	private static final Logger logger = Logger.getLogger(DriverBundle.class.getName());

	private final Properties texts = new Properties();

	public DriverBundle(Class<?> driverClass) {
		try (InputStream in = driverClass.getResourceAsStream(driverClass.getSimpleName() + ".properties")) {
			if (in != null) {
				texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			} else {
				logger.warning("no texts for " + driverClass.getName());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getText(String key) {
		String text = texts.getProperty(key);
		if (text == null) {
			logger.warning("missing text <" + key + ">");
			return key;
		}
		return text;
	}

	public String getFormattedText(String key, Object... args) {
		return MessageFormat.format(getText(key), args);
	}
}
