/*
 * Builds command bodies as fresh byte arrays. Each builder puts a command byte at index 0 and
 * fills fixed offsets from its arguments, using the shared helpers for "HH:mm" times, repeat-day
 * masks, hundredths floats and hex addresses. Nothing is kept between calls, so the builders can
 * run in any order. Every (byte) cast keeps only the low 8 bits, so counts, durations and
 * intensities outside 0..255 wrap without error. Nulls are mapped to 0 only where a check is
 * written; elsewhere, null beans and malformed text end in a runtime exception.
 */
package com.calrovia.ble.commom;

import java.util.List;

import com.calrovia.ble.DeviceConfigInfoType;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.UpgradeType;
import com.calrovia.ble.bean.DeviceFlashInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerAntiLostInfo;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.WeekDay;
import com.calrovia.ble.protocol.common.DatatypeFormater;

/**
 * The commands the A5 handlers and the push manager send to a band, each the body of one packet
 * (command byte first; DataPackageHandler frames it). The byte layouts are nowhere in the code
 * beyond the command values of PacketProfile, so each takes the plainest layout consistent with
 * the parsers: a setting is laid out as the band reports it back in raw.PatternBuilder ("userInfo",
 * "alarmSetting", "callingRemind", "sedentarySetting", "antilostSetting", "flash") without the
 * report's dataType byte; times are an hour and a minute byte; floats are PatternBuilder's FLOAT
 * (signed exponent byte, 3-byte mantissa), here in hundredths; repeat days are one bit a day
 * (Monday 1 ... Sunday 64, as DataWrapper reads them back). The login exchange: the band's login
 * request is command 0x01, the app's answer 0x81 with the result; every other packet is answered
 * with PACKET_RESPONSE_COMMAND, the result and the command answered.
 */
public class BleCommandProfiles {
	/** The band's login (auth) request and the app's answer. */
	public static final int LOGIN_REQUEST = 0x01, AUTH_RESPONSE = 0x81;
	/** Query commands: a setting the band reports back as UPLOAD_DEVICE_CONFIG_INFO. */
	public static final int QUERY_CONFIG = 0x0A;
	/** The Apollo MCU upgrade announcement. */
	private static final int APOLLO_UPGRADE_NOTIFY = 0x01;

	/**
	 * Only static builders, so no instance is ever needed.
	 */
	private BleCommandProfiles() {
	}

	/** [0x81, result] */
	public static byte[] getAuthResponseCommand(String result, String commandVersion) {
		// result is hex text, so "01" sends 1 and "FF" sends 0xFF; null or non-hex text throws
		// NumberFormatException before any array is built.
		return new byte[] { (byte) AUTH_RESPONSE, (byte) Integer.parseInt(result, 16) };
	}

	/** [response, result, command answered] */
	public static byte[] getNormalResponsePackage(String result, String command) {
		// Both strings are hex: answering command "51" with result "00" gives 00 00 51. Larger
		// values keep only their low byte, so "1FF" goes out as FF.
		return new byte[] { (byte) PacketProfile.PACKET_RESPONSE_COMMAND.getCommndValue(), (byte) Integer.parseInt(result, 16),
				(byte) Integer.parseInt(command, 16) };
	}

	/** [cmd, weight, height, target state, week target] (weights in kg, height in m, floats in hundredths) */
	public static byte[] getPedometerUserInfoByte(PedometerUserInfo info) {
		// Fixed 14 bytes: command at 0, weight at 1-4, height at 5-8, target state at 9 and week
		// target at 10-13. Each putFloat takes four bytes, so moving one field means moving every
		// offset after it.
		byte[] b = new byte[1 + 4 + 4 + 1 + 4];
		b[0] = (byte) PacketProfile.PUSH_USER_INFO_TO_PEDOMETER.getCommndValue();
		putFloat(b, 1, info.getWeight());
		putFloat(b, 5, info.getHeight());
		b[9] = (byte) (info.getTargetState() == null ? 0 : info.getTargetState().getValue());
		// The int step target is widened to float and then encoded in hundredths, like the body
		// values.
		putFloat(b, 10, info.getWeekTargetSteps());
		return b;
	}

	/**
	 * Pushes use the same 14-byte layout as the direct user-info command.
	 */
	public static byte[] getPedometerUserInfoForPush(PedometerUserInfo info) {
		return getPedometerUserInfoByte(info);
	}

	/** [cmd, 1 (on), n, then per alarm: number, on, hour, minute, repeat days, vibration mode, duration, intensity 1, intensity 2] */
	public static byte[] getPedometerAlarmClockCommand(List<PedometerAlarmClock> alarms) {
		// Three header bytes plus nine per alarm, so two alarms make 21 bytes. A null list throws
		// before anything is built, and an empty one gives just the header with count 0.
		byte[] b = new byte[3 + 9 * alarms.size()];
		b[0] = (byte) PacketProfile.PUSH_ALARM_CLOCK_TO_PEDOMETER.getCommndValue();
		b[1] = 0x01;
		// The count is one byte, so 256 alarms would be announced as 0.
		b[2] = (byte) alarms.size();
		int i = 3;
		for (int n = 0; n < alarms.size(); n++) {
			PedometerAlarmClock a = alarms.get(n);
			// Alarms are numbered from 1 in list order, so reordering the list renumbers them.
			b[i++] = (byte) (n + 1);
			b[i++] = (byte) (a.isEnableSwitch() ? 1 : 0);
			// A null time or one without a colon throws here, so no partial command is ever
			// returned.
			b[i++] = (byte) getTimeHourValue(a.getTime());
			b[i++] = (byte) getTimeMinuteValue(a.getTime());
			b[i++] = getReminderRepeatDay(a.getRepeatDay());
			// A missing vibration mode is sent as 0.
			b[i++] = (byte) (a.getVibrationMode() == null ? 0 : a.getVibrationMode().getValue());
			b[i++] = (byte) a.getVibrationDuration();
			b[i++] = (byte) a.getVibrationIntensity1();
			b[i++] = (byte) a.getVibrationIntensity2();
		}
		return b;
	}

	/** [cmd, on, delay, type, vibration time, intensity 1, intensity 2] */
	public static byte[] getCallReminderCommand(boolean enable, PedometerCallReminderInfo info) {
		// Always seven bytes; with a null info, only the command and the on/off byte are set and
		// the other five stay 0.
		byte[] b = new byte[7];
		b[0] = (byte) PacketProfile.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getCommndValue();
		b[1] = (byte) (enable ? 1 : 0);
		if (info != null) {
			b[2] = (byte) info.getVibrationDelay();
			b[3] = (byte) info.getRemindType();
			b[4] = (byte) info.getVibrationTime();
			b[5] = (byte) info.getVibrationIntensity1();
			b[6] = (byte) info.getVibrationIntensity2();
		}
		return b;
	}

	/** [cmd, 1 (on), n, then per reminder: number, on, start hour, minute, end hour, minute, repeat days, mode, duration, intensity 1, intensity 2] */
	public static byte[] getSedentaryReminderInfoCommand(List<PedometerSedentaryInfo> infos) {
		// Three header bytes plus eleven per reminder, two more than an alarm because both a start
		// and an end time are sent.
		byte[] b = new byte[3 + 11 * infos.size()];
		b[0] = (byte) PacketProfile.PUSH_SEDENTARY_TO_PEDOMETER.getCommndValue();
		b[1] = 0x01;
		b[2] = (byte) infos.size();
		int i = 3;
		for (int n = 0; n < infos.size(); n++) {
			PedometerSedentaryInfo s = infos.get(n);
			b[i++] = (byte) (n + 1);
			b[i++] = (byte) (s.isEnableSedentaryReminder() ? 1 : 0);
			b[i++] = (byte) getTimeHourValue(s.getReminderStartTime());
			b[i++] = (byte) getTimeMinuteValue(s.getReminderStartTime());
			b[i++] = (byte) getTimeHourValue(s.getReminderEndTime());
			b[i++] = (byte) getTimeMinuteValue(s.getReminderEndTime());
			b[i++] = getReminderRepeatDay(s.getRepeatDay());
			b[i++] = (byte) (s.getVibrationMode() == null ? 0 : s.getVibrationMode().getValue());
			b[i++] = (byte) s.getVibrationDuration();
			b[i++] = (byte) s.getVibrationIntensity1();
			b[i++] = (byte) s.getVibrationIntensity2();
		}
		return b;
	}

	/** [cmd, 1]: the anti-lost alarm on */
	public static byte[] getAntiLostInfoCommand(PedometerAntiLostInfo info) {
		return new byte[] { (byte) PacketProfile.PUSH_ANTI_LOST.getCommndValue(), 0x01 };
	}

	/** [query, setting code] with the codes the handler reads back ("01" user info ... "06" anti-lost) */
	public static byte[] getQueryConfigInfoCommand(DeviceConfigInfoType type) {
		int code;
		// Switching on a null type throws NullPointerException.
		switch (type) {
		case MOMBO_PLUS_PEDOMETER_FLASH_INFO:
			// Flash info uses code 0, the same value getQueryFlashInfoCommand writes at index 1.
			code = 0;
			break;
		case A5_PEDOMETER_USER_INFO:
			code = 1;
			break;
		case A5_PEDOMETER_ALARM_CLOCK:
			code = 2;
			break;
		// Both call-related types query the same setting code, 3.
		case PEDOMETER_INCOMING_CALL_MESSAGE:
		case CALL_REMINDER_INFO:
			code = 3;
			break;
		case A5_HEART_RATE_DETECTION:
			code = 4;
			break;
		case A5_PEDOMETER_SEDENTARY:
			code = 5;
			break;
		case A5_PEDOMETER_ANTI_LOST:
			code = 6;
			break;
		default:
			// Any type not listed goes out as the byte 0xFF.
			code = 0xFF;
		}
		return new byte[] { (byte) QUERY_CONFIG, (byte) code };
	}

	/** [query, 0 (flash), flash chip, start address (4 bytes), end address (4 bytes)] */
	public static byte[] getQueryFlashInfoCommand(DeviceFlashInfo flash) {
		byte[] b = new byte[11];
		b[0] = (byte) QUERY_CONFIG;
		b[1] = 0;
		// The chip byte is the enum ordinal of the flash type, so reordering that enum changes
		// what is sent; null sends 0.
		b[2] = (byte) (flash.getFlashInfoType() == null ? 0 : flash.getFlashInfoType().ordinal());
		putHex(b, 3, flash.getStartAddress());
		putHex(b, 7, flash.getEndAddress());
		return b;
	}

	/** [1 (notify), upgrade type, file size (4 bytes), frames between confirms, check model (ASCII), CRC] */
	public static byte[] getUpgradeNotfiyCommandForApollo(UpgradeType type, int size, int maxFrame, String checkModel, byte[] crc) {
		// getBytes uses the platform default charset, so ASCII model text adds one byte per
		// character.
		byte[] model = checkModel == null ? new byte[0] : checkModel.getBytes();
		byte[] c = crc == null ? new byte[0] : crc;
		// Seven fixed bytes, then the model, then the CRC: model "AB" with a 2-byte CRC gives 11
		// bytes, and a null model or CRC adds nothing.
		byte[] b = new byte[7 + model.length + c.length];
		b[0] = APOLLO_UPGRADE_NOTIFY;
		b[1] = (byte) type.ordinal();
		// The size goes big-endian, highest byte first: 0x00012345 becomes 00 01 23 45.
		for (int i = 0; i < 4; i++)
			b[2 + i] = (byte) (size >>> (24 - 8 * i));
		// A single byte, so 256 frames between confirms would go out as 0.
		b[6] = (byte) maxFrame;
		System.arraycopy(model, 0, b, 7, model.length);
		System.arraycopy(c, 0, b, 7 + model.length, c.length);
		return b;
	}

	/** One bit a day: Monday 1, Tuesday 2 ... Sunday 64; none is 0. */
	public static byte getReminderRepeatDay(List<WeekDay> days) {
		// Each day sets the bit at its ordinal, so the order of the WeekDay constants defines the
		// mask: ordinals 0 and 2 give 0b101 = 5. Null lists and null entries add nothing, and a
		// repeated day sets the same bit again.
		int v = 0;
		if (days != null)
			for (WeekDay d : days)
				if (d != null)
					v |= 1 << d.ordinal();
		return (byte) v;
	}

	/** The hour of "HH:mm". */
	public static int getTimeHourValue(String time) {
		// Trims, then parses the text before the first colon: " 7:05 " gives 7. Null throws
		// NullPointerException, and non-numeric text throws NumberFormatException.
		return Integer.parseInt(time.trim().split(":")[0]);
	}

	/** The minute of "HH:mm". */
	public static int getTimeMinuteValue(String time) {
		// Needs a colon: "0730" has no second part and throws ArrayIndexOutOfBoundsException,
		// while "7:05" gives 5.
		return Integer.parseInt(time.trim().split(":")[1]);
	}

	/** PatternBuilder's FLOAT in hundredths: exponent -2, then the value times 100 in 3 bytes. */
	private static void putFloat(byte[] b, int at, float value) {
		// Rounds to the nearest hundredth, so 70.504 gives 7050. Only the low 24 bits are written:
		// values from 0 to 167772.15 fit as unsigned, negative values come out as 24-bit two's
		// complement, and anything larger loses its top bits.
		int m = Math.round(value * 100);
		b[at] = (byte) -2;
		b[at + 1] = (byte) (m >>> 16);
		b[at + 2] = (byte) (m >>> 8);
		b[at + 3] = (byte) m;
	}

	/** A hex address ("0001F000") as 4 bytes; a missing one is 0. */
	private static void putHex(byte[] b, int at, String hex) {
		// Asks DatatypeFormater for an eight-character form, then reads it as four hex pairs in
		// order: "0001F000" gives 00 01 F0 00. A null address is formatted from "0", and non-hex
		// characters throw NumberFormatException.
		String h = DatatypeFormater.formatWithFixedLength(hex == null ? "0" : hex, 8);
		for (int i = 0; i < 4; i++)
			b[at + i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
	}
}
