/* Stand-in for the host application: writes a DAT file. Each entry is a text line
 * "ENTRY type;KEY=value;..." followed by its raw data; appended data goes to the last entry. */
package com.privovia.database.datfile;

import com.privovia.database.DatabaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class DatFileManager {

	private final File file;

	public DatFileManager(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public DatFileEntry newEntry(String type, Map<String, String> parameters, byte[] data) throws DatabaseException {
		DatFileEntry entry = writeHeader(type, parameters);
		appendData(entry, data);
		return entry;
	}

	/** Reads the stream to its end; a read of 0 or -1 bytes ends it. */
	public DatFileEntry newEntry(String type, Map<String, String> parameters, InputStream data) throws DatabaseException {
		DatFileEntry entry = writeHeader(type, parameters);
		try (OutputStream out = new FileOutputStream(file, true)) {
			byte[] buffer = new byte[0x8000];
			int count;
			while ((count = data.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		} catch (IOException e) {
			throw new DatabaseException("DAT-Datei " + file + ": " + e.getMessage());
		}
		return entry;
	}

	public void appendData(DatFileEntry entry, byte[] data) throws DatabaseException {
		write(data);
	}

	private DatFileEntry writeHeader(String type, Map<String, String> parameters) throws DatabaseException {
		StringBuilder header = new StringBuilder("ENTRY ").append(type);
		for (Map.Entry<String, String> parameter : new TreeMap<String, String>(parameters).entrySet()) {
			header.append(';').append(parameter.getKey()).append('=').append(parameter.getValue());
		}
		write(header.append('\n').toString().getBytes(StandardCharsets.UTF_8));
		return new DatFileEntry();
	}

	private void write(byte[] data) throws DatabaseException {
		try (OutputStream out = new FileOutputStream(file, true)) {
			out.write(data);
		} catch (IOException e) {
			throw new DatabaseException("DAT-Datei " + file + ": " + e.getMessage());
		}
	}
}
