/*
 * Static converters between hex text and bytes, Dates and padded strings, used by the packet
 * parsers. None keeps state, and all assume two hex digits per byte.
 */
package com.calrovia.ble.protocol.a4.buffer;

import java.util.Date;
import java.util.Locale;

/**
 * Hex-string helpers of the band packet parsers.
 */
public class DataTools {

	/**
	 * Two hex digits per byte; an odd digit count throws.
	 */
	public static byte[] decodeHex(char[] data) {
		if (data.length % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + data.length);
		}
		byte[] out = new byte[data.length / 2];
		for (int i = 0; i < out.length; i++) {
			// Example: "0A1F" gives 0x0A, 0x1F. Values of 0x80 and up wrap to negative bytes in
			// the cast, and a non-hex digit throws NumberFormatException.
			out[i] = (byte) Integer.parseInt(new String(data, i * 2, 2), 16);
		}
		return out;
	}

	public static byte[] HexStringToBinary(String hex) {
		// Spaces anywhere are removed first, so "0a 1f" decodes the same as "0a1f"; null stays
		// null.
		return hex == null ? null : decodeHex(hex.replace(" ", "").toCharArray());
	}

	/**
	 * Upper-case hex, two digits per byte.
	 */
	public static String asHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The hex digits of bytes startByte..endByte (inclusive) of a hex string.
	 */
	public static String getByteHexCode(String hex, int startByte, int endByte) {
		// Bytes 1 to 2 of "A1B2C3" are characters 2 to 6, which gives "B2C3". An end byte past the
		// text throws.
		return hex.substring(startByte * 2, endByte * 2 + 2);
	}

	/**
	 * Seconds since 1970 now, as lower-case hex.
	 */
	public static String getCurrentUTCTimeHexCode() {
		// There is no zero padding, so the length of the result follows the value.
		return Long.toHexString(System.currentTimeMillis() / 1000);
	}

	/**
	 * The text padded on the right with "0" to the given length.
	 */
	public static String getX0(String content, int length) {
		// Example: ("1A", 4) gives "1A00"; text that is already that long comes back unchanged.
		StringBuilder sb = new StringBuilder(content);
		while (sb.length() < length) {
			sb.append('0');
		}
		return sb.toString();
	}

	/**
	 * Hex seconds since 1970 (big-endian, or little-endian byte order) as a Date.
	 */
	public static Date parseUTCCode(String hex, boolean littleEndian) {
		if (littleEndian) {
			StringBuilder sb = new StringBuilder();
			// Reverses whole byte pairs, so "78563412" becomes "12345678" before parsing.
			for (int i = hex.length() - 2; i >= 0; i -= 2) {
				sb.append(hex, i, i + 2);
			}
			hex = sb.toString();
		}
		return new Date(Long.parseLong(hex, 16) * 1000L);
	}

	/**
	 * The characters of the text as unsigned byte values.
	 */
	public static int[] readData2(String input) {
		int[] data = new int[input.length()];
		for (int i = 0; i < data.length; i++) {
			// Only the low 8 bits of each char are kept; for example, "A" gives 65.
			data[i] = input.charAt(i) & 0xFF;
		}
		return data;
	}
}
