/*
 * Computes a reflected, bit-by-bit CRC-32 over the values DataTools.readData2 yields for a string,
 * with the polynomial passed as hex, and converts full-width characters to ASCII with toDBC, as
 * main demonstrates with polynomial edb88320.
 */
package com.calrovia.ble.protocol.a4.buffer;

public class CRC32 {
	
	/**
	 * CRC32
	 * 
	 * @param input
	 *            : 传入的数据ASCII字符串
	 * @param poly
	 *            : 传入的 CRC32 生成多项式的反转值，用十六进制表示
	 * @return 返回 CRC32校验值
	 */
	public static long CRC32(String input, String poly) {
		long crc = 0xFFFFFFFFL;
		long icrc = 0xFFFFFFFF;
		long icrc1 =0x00000000;
		long ipoly = 0xFFFFFFFF;

		long i, j;
		long ch = 0xFF;
		// The starting values of ipoly and icrc are overwritten before use; only crc's 0xFFFFFFFF
		// start value matters.
		ipoly = Long.parseLong(poly, 16);
		int[] buffer = DataTools.readData2(input);
		int len = buffer.length;
		for (i = 0; i < len; i++) {
			icrc1 = buffer[(int) i];
			// Each byte is XORed into crc's low byte, shifted out over eight rounds against the
			// reflected polynomial, and the result is XORed into crc shifted right by eight.
			ch = (crc ^ icrc1) & 0xFF;
			icrc = ch;
			for (j = 0; j < 8; j++) {
				if (1 == (icrc & 1)) {
					icrc = ((icrc >> 1) ^ ipoly);
					
				} else {
					icrc = (icrc >> 1);
				}
			}
			crc = ((crc >> 8) ^ icrc);
		}
		// Final inversion, as standard CRC-32 requires.
		crc ^= 0xffffffffL;
		return crc;
	}

	public static void main(String[] argv) {
		
		String serial = "test_device_ios";
		serial = CRC32.toDBC(serial);
		System.out.println(Long.toHexString(CRC32(serial, "edb88320")));
	}
	
	/**
	 * 转换字符串的全角字符到半角字符
	 */
	public static String toDBC(String input) {
		if (input != null) {
			char c[] = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// U+3000 becomes an ASCII space, and U+FF01 to U+FF5E shift down by 0xFEE0, e.g.
				// U+FF21 becomes 0x41 'A'.
				if (c[i] == '\u3000') {
					c[i] = ' ';
				} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
					c[i] -= 0xfee0;
				}
			}
			return new String(c);
		} else {
			return null;
		}
	}
	
}
