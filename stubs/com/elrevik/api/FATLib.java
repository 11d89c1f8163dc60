// Stand-in for the native body-composition library libFATLib (libFATLib.so not available): plain-Java textbook formulas.
package com.elrevik.api;

/**
 * What GoldenBFA's native calls compute, from the scale's frame (the unsigned bytes of the WS0202B measurement:
 * weight as a 24-bit little-endian mantissa in bytes 1..3 with a power-of-ten exponent byte 4, impedance the same in
 * bytes 13..16), the height in cm, the age and the sex (isFemale 1 = woman).
 * Fat-free mass: Sun et al. (2003) bioimpedance equations; body fat = weight - fat-free mass; body water = 73 % of
 * the fat-free mass; bone mineral = 5.5 % of the fat-free mass; muscle (soft lean mass) = fat-free mass - bone
 * mineral; basal metabolism: Katch-McArdle (370 + 21.6 x fat-free mass).
 */
final class FATLib {
	private FATLib() {}

	static double weight(int[] frame) {
		return value(frame, 1);
	}

	static double impedance(int[] frame) {
		return value(frame, 13);
	}

	/** Mantissa (3 bytes, least significant first) and exponent byte (two's complement power of ten). */
	private static double value(int[] f, int at) {
		if (f == null || f.length < at + 4) return 0;
		int exponent = (byte) f[at + 3];
		return (f[at] + (f[at + 1] << 8) + (f[at + 2] << 16)) * Math.pow(10, exponent);
	}

	static double bmi(int[] frame, double heightCm) {
		double m = heightCm / 100;
		return m > 0 ? weight(frame) / (m * m) : 0;
	}

	static double fatFreeMass(int[] frame, double heightCm, int age, int isFemale) {
		double w = weight(frame), z = impedance(frame);
		if (z <= 0 || w <= 0) return 0;
		double ht2z = heightCm * heightCm / z;
		double ffm = isFemale == 1 ? -9.53 + 0.69 * ht2z + 0.17 * w + 0.02 * z : -10.68 + 0.65 * ht2z + 0.26 * w + 0.02 * z;
		return Math.max(0, Math.min(w, ffm));
	}

	static double pbf(int[] frame, double heightCm, int age, int isFemale) {
		double w = weight(frame), ffm = fatFreeMass(frame, heightCm, age, isFemale);
		return ffm > 0 ? (w - ffm) / w * 100 : 0;
	}

	static double muscle(int[] frame, double heightCm, int age, int isFemale) {
		return fatFreeMass(frame, heightCm, age, isFemale) - bone(frame, heightCm, age, isFemale);
	}

	static double basalMetabolism(int[] frame, double heightCm, int age, int isFemale) {
		double ffm = fatFreeMass(frame, heightCm, age, isFemale);
		return ffm > 0 ? 370 + 21.6 * ffm : 0;
	}

	static double bone(int[] frame, double heightCm, int age, int isFemale) {
		return 0.055 * fatFreeMass(frame, heightCm, age, isFemale);
	}

	/** Body water as a percentage of the weight. */
	static double bodyWater(int[] frame, double heightCm, int age, int isFemale) {
		double w = weight(frame);
		return w > 0 ? 0.73 * fatFreeMass(frame, heightCm, age, isFemale) / w * 100 : 0;
	}
}
