/*
 * Converts a whole Intel HEX file into a byte array at construction time and then serves that
 * array as an InputStream. The constructor splits the input into lines at CR or LF and hands each
 * line to parseRecord, which appends data bytes to a buffer and reports the end record. Later
 * reads only advance position through the stored image.
 */
package com.calrovia.ble.dfu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an Intel HEX firmware file and yields its binary image: the data bytes of the data
 * records (type 00) in file order, up to the end-of-file record. available() is the number of
 * image bytes not yet read.
 */
public class HexInputStream extends InputStream {
	private final byte[] image;
	private int position = 0;

	/**
	 * bufferSize is only the initial capacity of the output buffer. The given stream is closed
	 * once parsing finishes without an exception.
	 */
	public HexInputStream(InputStream in, int bufferSize) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
		StringBuilder line = new StringBuilder();
		int c;
		boolean end = false;
		// Reading stops right after the end-of-file record, so anything after it is never read
		// from the stream.
		while (!end && (c = in.read()) != -1) {
			// A CRLF pair produces an empty line between the CR and the LF, and parseRecord skips
			// it.
			if (c == '\n' || c == '\r') {
				end = parseRecord(line.toString().trim(), out);
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		}
		// A last record with no line break after it is parsed here.
		if (!end) {
			parseRecord(line.toString().trim(), out);
		}
		in.close();
		image = out.toByteArray();
	}

	/**
	 * Returns true at the end-of-file record.
	 */
	private static boolean parseRecord(String record, ByteArrayOutputStream out) throws IOException {
		if (record.length() == 0) {
			return false;
		}
		if (record.charAt(0) != ':' || record.length() < 11) {
			throw new IOException("Not an Intel HEX record: " + record);
		}
		// Record layout is ':' then length (chars 1-2), address (3-6), type (7-8) and data from
		// char 9. Example ":0300000002337A1E" has length 3 and type 00, so it appends 02 33 7A.
		// Other record types add nothing.
		int length = Integer.parseInt(record.substring(1, 3), 16);
		int type = Integer.parseInt(record.substring(7, 9), 16);
		if (type == 0x00) {
			for (int i = 0; i < length; i++) {
				out.write(Integer.parseInt(record.substring(9 + i * 2, 11 + i * 2), 16));
			}
		}
		return type == 0x01;
	}

	@Override
	public int available() {
		return image.length - position;
	}

	@Override
	public int read() {
		// The & 0xFF returns 0..255, so a data byte 0xFF is not mistaken for the -1 end marker.
		return position < image.length ? image[position++] & 0xFF : -1;
	}

	@Override
	public int read(byte[] buffer) {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) {
		if (position >= image.length) {
			return -1;
		}
		int n = Math.min(count, image.length - position);
		System.arraycopy(image, position, buffer, offset, n);
		position += n;
		return n;
	}
}
