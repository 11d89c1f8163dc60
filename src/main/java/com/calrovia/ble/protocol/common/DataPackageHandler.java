/*
 * Gathers A5 band packets from their frames and WeChat AirSync packets from hex fragments, and
 * builds outgoing A5 frames and the incoming-call message. For an A5 packet, parsingDataPackage
 * stores frames in the shared map under the current serial until the frame count is reached. join
 * then concatenates the stored parts in frame-serial order, and packet splits off the version,
 * command and CRC and checks the CRC through crc. formatResponsePacket runs the same layout in
 * reverse. The two parsing methods are synchronized because they share the reassembly fields; the
 * formatting methods keep no state.
 */
package com.calrovia.ble.protocol.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.calrovia.ble.commom.BleCommandProfiles;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.protocol.a4.buffer.CRC32;

/**
 * Framing of the A5 band protocol and of the WeChat AirSync packets. Nowhere in the code beyond
 * what BleToolsCenter.parseDataPackage reads, so the A5 frame takes the plainest layout consistent
 * with it: a frame is [packet serial (2 bytes, top bit set), frame count, frame serial (from 1),
 * body part]; the frames' body parts joined are [command version (2 bytes, when one is used),
 * command, payload, CRC32 (4 bytes, standard reflected CRC32 of all before it)]. A frame holds at
 * most 16 body bytes (a 20-byte write). A WeChat packet is "fe01", a 2-byte total length, command
 * type and serial, then the protobuf body, in frames of up to 20 bytes. The incoming-call message
 * to the fcc0 service is [0x01, length of the rest, 0xB1, the caller's number (ASCII), 2-byte sum
 * of the bytes from the command on], the frame the band's own fcc0 commands use.
 */
public class DataPackageHandler {
	/**
	 * Polynomial string passed to CRC32.CRC32 both when checking incoming packets and when signing
	 * outgoing ones, so changing it changes both directions at once.
	 */
	private static final String CRC_POLY = "edb88320";
	/**
	 * Limits only outgoing frames: 4 header bytes plus 16 body bytes make a 20-byte write.
	 * Incoming frames may carry any number of body bytes after their 4-byte header.
	 */
	private static final int FRAME_BODY = 16;
	/**
	 * The cap keeps the call message at 3 + 15 + 2 = 20 bytes.
	 */
	private static final int CALL_MESSAGE = 0xB1, CALL_NUMBER_MAX = 15;

	private final OnDataPackageHandlerListener listener;
	private String macAddress;
	/** Frames of the A5 packet being received, by frame serial. */
	private final Map<Integer, byte[]> frames = new LinkedHashMap<Integer, byte[]>();
	/**
	 * Hex of the first two bytes of the packet being gathered. It is null between packets, so the
	 * next frame always starts a new packet.
	 */
	private String serial;
	/** The WeChat packet being received, as hex, and its total length in bytes. */
	private StringBuilder protobuf;
	/**
	 * Total byte count taken from bytes 2 and 3 of the "fe01" header frame, header included, and
	 * compared against half the gathered hex length.
	 */
	private int protobufLength;

	public DataPackageHandler(OnDataPackageHandlerListener listener) {
		this.listener = listener;
	}

	public void setDeviceMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * One A5 frame from the band; when the packet's last frame is in, the packet goes to the
	 * listener: a login request to onLoginRequestDataPackage, any other to
	 * onMeasuredDataDataPackage, with isVerified telling whether its CRC matched.
	 */
	public synchronized void parsingDataPackage(UUID characteristic, byte[] frame, String commandVersion) {
		// Frames shorter than 4 bytes have no full header, and frames that fail the BleToolsCenter
		// serial check are dropped without a callback.
		if (frame == null || frame.length < 4 || !BleToolsCenter.isContainsPacketSerialNumber(frame))
			return;
		String s = BleToolsCenter.byte2hexString(new byte[] { frame[0], frame[1] });
		// A frame with a new serial abandons any partly gathered packet: the listener gets
		// onUntreatedDataPackage with an empty list, then gathering restarts under this serial.
		if (!s.equals(serial)) {
			if (!frames.isEmpty() && listener != null)
				listener.onUntreatedDataPackage(new ArrayList<DeviceDataPackage>());
			frames.clear();
			serial = s;
		}
		// The frame serial in byte 3 is the map key, so a repeated frame serial replaces the
		// earlier part and does not count twice.
		int count = frame[2] & 0xFF;
		byte[] part = new byte[frame.length - 4];
		System.arraycopy(frame, 4, part, 0, part.length);
		frames.put(frame[3] & 0xFF, part);
		// Completion counts distinct frame serials, not their values. For example, with count 3
		// and serials 1, 2 and 5, the packet completes; join uses 1 and 2 only.
		if (frames.size() < count)
			return;
		byte[] body = join(count);
		// The state is reset before the listener is called, so the next frame starts a fresh
		// packet even if it carries the same serial.
		frames.clear();
		serial = null;
		// A body too short for a command and a CRC gives null, and that packet is dropped with no
		// callback.
		DeviceDataPackage p = packet(s, count, body, commandVersion);
		if (p == null || listener == null)
			return;
		// The CRC result does not affect routing: a packet whose CRC fails is still delivered,
		// with isVerified false.
		if (Integer.parseInt(p.getPacketCommand(), 16) == BleCommandProfiles.LOGIN_REQUEST)
			listener.onLoginRequestDataPackage(p);
		else
			listener.onMeasuredDataDataPackage(p);
	}

	/** One WeChat frame; a whole packet goes to onReceiveProtobufDataPacket as hex. */
	public synchronized void parsingProtobufDataPacket(UUID characteristic, byte[] frame) {
		if (frame == null || frame.length == 0)
			return;
		// Spaces are stripped so every byte is exactly two hex characters, which the length test
		// below relies on.
		String hex = BleToolsCenter.byte2hexString(frame).replace(" ", "");
		// A frame beginning "fe01" always starts a new packet and discards any partial one. The
		// length is big-endian: fe 01 00 1e gives 30 bytes, for example a 20-byte frame followed
		// by a 10-byte one.
		if (hex.toLowerCase().startsWith("fe01") && frame.length >= 4) {
			protobuf = new StringBuilder();
			protobufLength = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
		}
		// Continuation frames that arrive before any header frame are ignored.
		if (protobuf == null)
			return;
		protobuf.append(hex);
		// The header frame's hex is part of the buffer, matching a length that counts the header.
		// If more bytes arrive than the length, the surplus is delivered too.
		if (protobuf.length() / 2 >= protobufLength) {
			String packet = protobuf.toString();
			// Cleared so that later frames are ignored until the next "fe01" header.
			protobuf = null;
			if (listener != null)
				listener.onReceiveProtobufDataPacket(packet);
		}
	}

	/** The command body (command byte first) as one A5 packet with the given serial, as frames written back to back. */
	public byte[] formatResponsePacket(String packetSerial, byte[] command, String commandVersion) {
		// Version bytes are added only when commandVersion has exactly four hex characters;
		// otherwise the body starts with the command.
		byte[] version = commandVersion != null && commandVersion.length() == 4 ? BleToolsCenter.decodeHex(commandVersion.toCharArray()) : new byte[0];
		byte[] body = new byte[version.length + command.length + 4];
		System.arraycopy(version, 0, body, 0, version.length);
		System.arraycopy(command, 0, body, version.length, command.length);
		// The CRC covers the version and command bytes, that is, everything except the four bytes
		// reserved for it.
		long crc = crc(body, body.length - 4);
		// The CRC is written big-endian: 0x12345678 becomes 12 34 56 78, the same order packet()
		// reads back as one hex number.
		for (int i = 0; i < 4; i++)
			body[body.length - 4 + i] = (byte) (crc >>> (24 - 8 * i));
		// Rounds up. For example, a 2-byte version, a 20-byte command and a 4-byte CRC make 26
		// bytes, which gives 2 frames of 16 and 10 bytes and 34 bytes out.
		int count = (body.length + FRAME_BODY - 1) / FRAME_BODY;
		// packetSerial is read as hex and its top bit is forced on: "0012" gives 0x8012. Only the
		// low 16 bits are written.
		int serialValue = Integer.parseInt(packetSerial, 16) | 0x8000;
		byte[] out = new byte[body.length + 4 * count];
		int o = 0;
		for (int f = 0; f < count; f++) {
			int n = Math.min(FRAME_BODY, body.length - f * FRAME_BODY);
			out[o++] = (byte) (serialValue >>> 8);
			out[o++] = (byte) serialValue;
			// The frame count and the frame serial (from 1) each take one byte, so they hold
			// values up to 255.
			out[o++] = (byte) count;
			out[o++] = (byte) (f + 1);
			System.arraycopy(body, f * FRAME_BODY, out, o, n);
			o += n;
		}
		return out;
	}

	/** The incoming-call message for the fcc0 service, one frame (hex) per message. */
	public List<String> formatTelephonyCallMessage(String callerId) {
		List<String> list = new ArrayList<String>();
		// A null callerId gives an empty number and the message 01 03 B1 00 B1.
		String number = callerId == null ? "" : callerId;
		// Longer numbers keep their last 15 characters.
		if (number.length() > CALL_NUMBER_MAX)
			number = number.substring(number.length() - CALL_NUMBER_MAX);
		// Characters outside ASCII are encoded by String.getBytes as '?'.
		byte[] digits = number.getBytes(StandardCharsets.US_ASCII);
		byte[] m = new byte[3 + digits.length + 2];
		m[0] = 0x01;
		// The length byte counts from the command byte through the checksum.
		m[1] = (byte) (m.length - 2);
		m[2] = (byte) CALL_MESSAGE;
		System.arraycopy(digits, 0, m, 3, digits.length);
		int sum = 0;
		// For the number "12", the bytes B1 31 32 sum to 276 = 0x0114, giving the message 01 05 B1
		// 31 32 01 14.
		for (int i = 2; i < m.length - 2; i++)
			sum += m[i] & 0xFF;
		m[m.length - 2] = (byte) (sum >>> 8);
		m[m.length - 1] = (byte) sum;
		list.add(BleToolsCenter.byte2hexString(m).replace(" ", ""));
		return list;
	}

	/**
	 * Parts are joined in frame-serial order 1..count, not in arrival order. Missing serials are
	 * skipped, and serials above count are ignored.
	 */
	private byte[] join(int count) {
		int length = 0;
		for (int f = 1; f <= count; f++)
			length += frames.containsKey(f) ? frames.get(f).length : 0;
		byte[] body = new byte[length];
		int o = 0;
		for (int f = 1; f <= count; f++) {
			byte[] part = frames.get(f);
			if (part == null)
				continue;
			System.arraycopy(part, 0, body, o, part.length);
			o += part.length;
		}
		return body;
	}

	/** The joined body as a packet; null when too short to hold a command and a CRC. */
	private DeviceDataPackage packet(String serialHex, int count, byte[] body, String commandVersion) {
		// With any commandVersion longer than two characters, the first two body bytes are read as
		// the version and the command byte moves to index 2.
		int v = commandVersion != null && commandVersion.length() > 2 ? 2 : 0;
		// The minimum is 5 bytes without a version and 7 with one.
		if (body.length < v + 1 + 4)
			return null;
		DeviceDataPackage p = new DeviceDataPackage();
		p.setPacketSerialNumber(serialHex.replace(" ", ""));
		p.setFrameCount(count);
		p.setFrameSerialNumber(count);
		p.setTotalPacketLength(body.length);
		p.setFrameLength(body.length);
		if (v > 0)
			p.setCommandVersion(hex(body, 0, 2));
		p.setPacketCommand(hex(body, v, 1));
		// The data hex is everything before the CRC, so it includes the version and command bytes.
		p.setData(hex(body, 0, body.length - 4));
		String crc = hex(body, body.length - 4, 4);
		p.setCrc32Value(crc);
		// The CRC hex is parsed into a long, so a value with its top bit set still compares as an
		// unsigned 32-bit number.
		p.setVerified(Long.parseLong(crc, 16) == crc(body, body.length - 4));
		return p;
	}

	private static long crc(byte[] b, int length) {
		// ISO-8859-1 maps each byte 0–255 to the char with the same code, so the string passed on
		// carries the bytes unchanged.
		return CRC32.CRC32(new String(b, 0, length, StandardCharsets.ISO_8859_1), CRC_POLY);
	}

	private static String hex(byte[] b, int from, int n) {
		byte[] x = new byte[n];
		System.arraycopy(b, from, x, 0, n);
		return BleToolsCenter.byte2hexString(x).replace(" ", "");
	}
}
