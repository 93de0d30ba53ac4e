package com.privovia.hardware.ambulant.livetec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Test helper: schreibt eine LIVETEC ECG Karte in ein Verzeichnis.<br>
 * Info-Datei liveECG_1.NN: Aufnahme-ID, Länge in ms, Abbruch-Code, Status, 20 Byte little-endian.<br>
 * Daten-Datei liveECG_0.NN: Blöcke aus Block-ID (ab 1), Aufnahme-ID, Zeitversatz, Blocklänge,
 * Headerlänge, dem Header "key=value;", den 16-bit Werten je Kanal und einer Prüfsumme.
 */
public class LiveecgCardWriter {

	/**
	 * Both recordings written by writeCard carry this ID.
	 */
	public static final int RECORDING_ID = 2119728729;
	/**
	 * 500 samples in 2000 ms is 250 samples per second per channel, which matches sampling=250Hz
	 * in CHANNEL_HEADER.
	 */
	public static final int MS_PER_BLOCK = 2000;
	public static final int SAMPLES_PER_BLOCK = 500;

	public static final String PATIENT_HEADER = "pat.lastname=Nachname;pat.firstname=Vorname;pat.birthday=01/01/2000;"
			+ "pat.idnumber=;pat.sex=male;device.serial=LIVEECG1234567;rec.starttime=01/01/2000,00/00/00;";

	public static final String CHANNEL_HEADER = "rec.pacemakerdetection=true;rec.ableitungssystem=3;rec.channels=ECG1,ECG2,ECG3;"
			+ channel(1) + channel(2) + channel(3);

	private static String channel(int no) {
		String prefix = "rec.channel." + no + ".";
		return prefix + "unit=2.5uV;" + prefix + "sampling=250Hz;" + prefix + "count=" + SAMPLES_PER_BLOCK + ";"
				+ prefix + "v=1;" + prefix + "offset=0;";
	}

	/** The recording of LiveecgDeviceDriverTest: 2040 blocks, 4 event markers, 10 pacer spikes. */
	public static void writeTestCard(File dir) throws IOException {
		Map<Integer, String> events = new HashMap<Integer, String>();
		events.put(1, PATIENT_HEADER + CHANNEL_HEADER + "event.smspikes=168,168;");
		events.put(2030, "event.marker=1880;event.smspikes=1692,1724,1740,1772;");
		events.put(2031, "event.marker=1092;");
		events.put(2034, "event.marker=664;");
		events.put(2035, "event.marker=1076;");
		events.put(2036, "event.smspike=172,172,172,172;");
		writeRecording(dir, 0, RECORDING_ID, 0, 2040, events);
	}

	/** Writes recording NN; headers maps a block id to its header, block 1 should carry the full one. */
	public static void writeRecording(File dir, int nn, int recordingId, int status, int blocks, Map<Integer, String> headers)
			throws IOException {
		// nn 3 gives ".03" and 12 gives ".12". From 100 on, the suffix has three digits.
		String suffix = "." + (nn < 10 ? "0" : "") + nn;
		// The cast to long keeps the length from overflowing int. 2040 blocks give 4080000 ms.
		writeInfoFile(new File(dir, "liveECG_1" + suffix), recordingId, (long) blocks * MS_PER_BLOCK, 0, status);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int block = 1; block <= blocks; block++) {
			String header = headers.containsKey(block) ? headers.get(block) : "";
			// Block n starts at (n - 1) * 2000 ms, so block 1 starts at 0.
			data.write(block(block, recordingId, (long) (block - 1) * MS_PER_BLOCK, header, 3, SAMPLES_PER_BLOCK));
		}
		write(new File(dir, "liveECG_0" + suffix), data.toByteArray());
	}

	public static void writeInfoFile(File file, int recordingId, long lengthMs, int abortCode, int status) throws IOException {
		// Layout is 4 bytes ID, 8 bytes length, 4 bytes abort code, 4 bytes status, 20 bytes in
		// all. The status sits at byte 16.
		write(file, le(20).putInt(recordingId).putLong(lengthMs).putInt(abortCode).putInt(status).array());
	}

	/** One data block; the samples form a slow ramp that differs per channel. */
	public static byte[] block(int blockId, int recordingId, long timeOffset, String header, int channels, int samples) {
		// ISO-8859-1 writes one byte per character, so the header length in bytes equals its
		// length in characters.
		byte[] text = header.getBytes(StandardCharsets.ISO_8859_1);
		// The block is a 24-byte head, the header text, 2 bytes per sample and channel, and a
		// 4-byte CRC. An empty header with 3 channels of 500 samples gives 24 + 3000 + 4 = 3028.
		int length = 24 + text.length + channels * samples * 2 + 4;
		ByteBuffer block = le(length).putInt(blockId).putInt(recordingId).putLong(timeOffset).putInt(length).putInt(text.length);
		CRC32 crc = new CRC32();
		// The checksum covers the head fields in big-endian order, the ByteBuffer default, and
		// then the header text. The samples are not in it.
		crc.update(ByteBuffer.allocate(24).putInt(blockId).putInt(recordingId).putLong(timeOffset).putInt(length)
				.putInt(text.length).array());
		crc.update(text);
		block.put(text);
		for (int channel = 0; channel < channels; channel++) {
			for (int sample = 0; sample < samples; sample++) {
				// Channel 0 runs from -25 to 224, and each further channel sits 100 higher. The
				// ramp repeats every 250 samples, one second at 250 Hz.
				block.putShort((short) ((channel + 1) * 100 + sample % 250 - 125));
			}
		}
		// CRC32 gives an unsigned 32-bit value in a long. The cast keeps its low 32 bits.
		return block.putInt((int) crc.getValue()).array();
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void write(File file, byte[] bytes) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/** Two recordings of 68 and 30 minutes with the same start, as the recorder writes them. */
	public static void writeCard(File dir) throws IOException {
		// Creates the folder first so the file streams can open.
		dir.mkdirs();
		writeTestCard(dir);
		Map<Integer, String> headers = new HashMap<Integer, String>();
		headers.put(1, PATIENT_HEADER + CHANNEL_HEADER);
		writeRecording(dir, 1, RECORDING_ID, 0, 900, headers);
	}

	/**
	 * Writes a card for trying the driver: LiveecgCardWriter FOLDER [bad]; "bad" breaks a block
	 * id in the second recording.
	 */
	public static void main(String[] args) throws IOException {
		File dir = new File(args[0]);
		writeCard(dir);
		if (args.length > 1 && args[1].equals("bad")) {
			File data = new File(dir, "liveECG_0.01");
			try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(data, "rw")) {
				// The end of block 1 is where the ID of block 2 starts. This only holds if block 1
				// has the same header that writeCard gives it.
				file.seek(block(1, RECORDING_ID, 0, PATIENT_HEADER + CHANNEL_HEADER, 3, SAMPLES_PER_BLOCK).length);
				// Writes 7 little-endian where the reader expects 2.
				file.writeInt(Integer.reverseBytes(7));
			}
		}
		System.out.println("card written to " + dir.getAbsolutePath());
	}
}
