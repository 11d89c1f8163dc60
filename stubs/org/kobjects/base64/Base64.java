// Stand-in for kobjects' Base64 (shipped inside ksoap2, which no registry serves): encodes bytes as base64 text.
package org.kobjects.base64;

public class Base64 {
	/** Base64 text with "\r\n" after every 60 characters. */
	public static String encode(byte[] data) {
		String s = java.util.Base64.getEncoder().encodeToString(data);
		StringBuilder sb = new StringBuilder(s.length() + s.length() / 30);
		for (int i = 0; i < s.length(); i += 60) {
			if (i > 0) sb.append("\r\n");
			sb.append(s, i, Math.min(s.length(), i + 60));
		}
		return sb.toString();
	}
}
