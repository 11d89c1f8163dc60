/*
 * Runs one Bluetooth LE GATT client for a bound caller and turns its callbacks into app
 * broadcasts. A caller binds, calls initialize, then calls connect with an address. The callback
 * announces the link, starts service discovery and announces the services, after which the caller
 * reads, writes or subscribes through the service. Every read, notification and write completion
 * passes through broadcastUpdate, which picks a decoder from the characteristic's UUID, its
 * service, and the device type and name the caller set beforehand. The GATT handle, the device
 * type and name, and the blood pressure subscription flag are state shared by the caller's calls
 * and the GATT callback.
 */
package com.elrevik.bluetooth.le;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * GATT link for GoldenBLEDeviceManager (bound service). Link events and values are broadcast as
 * com.icare.bluetooth.le.ACTION_*; ACTION_DATA_AVAILABLE carries, by characteristic: the
 * manufacturer name (EXTRA_DATA), blood pressure (systolic, diastolic, pulseRate,
 * irregularPulseDetectionFlag, ackCmd; zeros for frames without a reading and for writes to a
 * blood pressure device), glucose (unit, glucose and cholesterol in mg/dL), G-950 frames
 * (mode "G950", data and the decoded fields), or else the value as "%02X " text. Write
 * completions are broadcast too; descriptor writes are not.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class BluetoothLeService extends Service {
	private static final String TAG = "BluetoothLeService";
	public static final String ACTION_GATT_CONNECTED = "com.icare.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.icare.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.icare.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.icare.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.icare.bluetooth.le.EXTRA_DATA";

	// The client configuration descriptor whose value setCharacteristicNotification writes to turn
	// notification or indication on or off.
	private static final UUID CCCD = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
	private static final UUID MANUFACTURER = UUID.fromString(SampleGattAttributes.MANUFACTURER_NAME_CHARACTERISTIC);
	private static final UUID BP_MEASUREMENT = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_MEASUREMENT);
	private static final UUID BP_CUFF = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_CUFFPRESSURE);
	// fff4 serves both the blood pressure and glucose devices, so broadcastUpdate uses
	// mDeviceType, not this UUID alone, to choose the decoder.
	private static final UUID FFF4 = UUID.fromString(SampleGattAttributes.BLOOD_PRESSURE_BP822_NOTIFY_CHARACTERISTIC);
	private static final UUID G950_SERVICE = UUID.fromString(SampleGattAttributes.WEIGHT_G950_SERVICE);
	private static final UUID G950_USER = UUID.fromString(SampleGattAttributes.WEIGHT_G950_UPLOAD_INF_NOTIFY_CHARACTERISTIC);
	private static final UUID G950_MEASURE = UUID.fromString(SampleGattAttributes.WEIGHT_G950_MEASURE_CHARACTERISTIC);
	private static final UUID G950_APPEND = UUID.fromString(SampleGattAttributes.WEIGHT_G950_APPEND_MEASURE_CHARACTERISTIC);

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	// Non-null only between connect and close; every public GATT call checks it and does nothing
	// while it is null.
	private BluetoothGatt mBluetoothGatt;
	// Chooses the blood pressure or glucose decoder in broadcastUpdate; while it is empty only the
	// manufacturer name, G-950 frames and the hex text are reported.
	private String mDeviceType = "";
	// Compared, ignoring case, with GSH-BP822 to pick that frame layout in putBloodPressure.
	private String mDeviceName = "";
	// While true, broadcastUpdate drops 2a36 cuff pressure updates without any broadcast.
	private boolean mBpMeasurementEnabled = false;

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding releases the GATT client, so a caller that binds again has to connect again.
		close();
		return super.onUnbind(intent);
	}

	// Must succeed before connect, which refuses to run while the adapter is null; returns false
	// when the system gives no Bluetooth manager or adapter.
	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "connect: not initialized or no address");
			return false;
		}
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Any earlier client is released before the new one is made, so at most one connection is
		// held; the flag is reset so the new device starts with cuff pressure updates passing
		// through.
		close();
		mBpMeasurementEnabled = false;
		// autoConnect false asks for a direct connection; the outcome arrives later in
		// onConnectionStateChange, so true here only means the attempt started.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		return mBluetoothGatt != null;
	}

	// Drops the link but keeps the client, so the callback can still report the disconnection;
	// close is what releases the client.
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType == null ? "" : deviceType;
	}

	public void setDeviceName(String deviceName) {
		mDeviceName = deviceName == null ? "" : deviceName;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Null before connect or after close; the list is filled only once
		// ACTION_GATT_SERVICES_DISCOVERED has been sent.
		return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null && characteristic != null) {
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null && characteristic != null) {
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}

	/**
	 * Also writes the client configuration descriptor: indication when the characteristic
	 * indicates, else notification.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (mBluetoothGatt == null || characteristic == null) {
			return;
		}
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		// The subscription state of 2a35 is kept so broadcastUpdate can drop cuff pressure frames
		// while measurements are subscribed.
		if (BP_MEASUREMENT.equals(characteristic.getUuid())) {
			mBpMeasurementEnabled = enabled;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
		if (descriptor != null) {
			// Indication wins when the characteristic supports it, so one with both properties
			// gets ENABLE_INDICATION_VALUE; disabling always writes DISABLE_NOTIFICATION_VALUE.
			boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
			descriptor.setValue(!enabled ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					: indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Services are discovered only after a successful connection; a connected state with a
			// failure status broadcasts nothing.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Failed reads are not broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(characteristic, false);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(characteristic, false);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Every write completion is broadcast with written set, whatever its status; the
			// decoders then report zeros or "Update User" instead of parsing the value.
			broadcastUpdate(characteristic, true);
		}
	};

	private void broadcastUpdate(BluetoothGattCharacteristic characteristic, boolean written) {
		UUID uuid = characteristic.getUuid();
		// A null value becomes an empty array, so the hex text is empty and the decoders' length
		// checks reject it.
		byte[] data = characteristic.getValue();
		if (data == null) {
			data = new byte[0];
		}
		// Cuff pressure updates return here with no broadcast while 2a35 notifications are on.
		if (BP_CUFF.equals(uuid) && mBpMeasurementEnabled) {
			return;
		}
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		// The hex text is built for every frame and goes into Raw. For example, the bytes 0x0A
		// 0x1F give "0A 1F ". It also becomes EXTRA_DATA when no decoder set that extra.
		StringBuilder hex = new StringBuilder();
		for (byte b : data) {
			hex.append(String.format(Locale.US, "%02X ", b));
		}
		intent.putExtra("Raw", hex.toString());
		// A characteristic without a service is never treated as G-950.
		boolean g950 = characteristic.getService() != null && G950_SERVICE.equals(characteristic.getService().getUuid());
		// Branch order matters: a read manufacturer name comes first, then any characteristic of
		// the G-950 service, then the device type; a written manufacturer name falls through to
		// the later branches.
		if (MANUFACTURER.equals(uuid) && !written) {
			intent.putExtra(EXTRA_DATA, new String(data));
		} else if (g950) {
			putG950(intent, uuid, data, written);
		} else if ("BLOOD_PRESSURE".equalsIgnoreCase(mDeviceType)) {
			putBloodPressure(intent, uuid, data, written);
		} else if ("BLOOD_GLUCOSE".equalsIgnoreCase(mDeviceType) && FFF4.equals(uuid) && !written) {
			// A glucose frame shorter than five bytes is dropped with no broadcast at all.
			if (data.length < 5) {
				return;
			}
			int unit = data[0] & 0xFF;
			int glucose = (data[1] & 0xFF) * 256 + (data[2] & 0xFF);
			int cholesterol = (data[3] & 0xFF) * 256 + (data[4] & 0xFF);
			if (unit != 0) {
				// A nonzero unit byte scales both values by 1.8 with integer division, e.g. a raw
				// 55 becomes 55 * 18 / 10 = 99.
				glucose = glucose * 18 / 10;
				cholesterol = cholesterol * 18 / 10;
			}
			intent.putExtra("unit", String.valueOf(unit));
			intent.putExtra("glucose", String.valueOf(glucose));
			intent.putExtra("cholesterol", String.valueOf(cholesterol));
		}
		// Only the manufacturer branch sets EXTRA_DATA, so every other frame falls back to the hex
		// text.
		if (intent.getStringExtra(EXTRA_DATA) == null) {
			intent.putExtra(EXTRA_DATA, hex.toString());
		}
		sendBroadcast(intent);
	}

	/**
	 * GSH-BP822 (fff4): frame id at byte 2; ids 0x29 and 0xC8 carry SYS byte 5, DIA byte 6, pulse
	 * byte 8 with their bit 8 in byte 3 (bits 0, 1, 3). GSH-BP / GSH BP (fff4): 10, 12 or 14 byte
	 * frames with big-endian SYS at 1, DIA at 3, pulse at 7. 0802A0 (2a35): SFLOAT SYS at 1, DIA
	 * at 3, pulse at 14, status byte 18 bit 2 = irregular pulse.
	 */
	private void putBloodPressure(Intent intent, UUID uuid, byte[] d, boolean written) {
		// All five extras are always sent, so writes and frames matching no branch report zeros,
		// false and an ack of 0.
		int sys = 0, dia = 0, pulse = 0, ack = 0;
		boolean irregular = false;
		// BP822 frames need at least nine bytes since the pulse is at byte 8; other frame ids
		// still report their id as ackCmd with zero values.
		if (!written && FFF4.equals(uuid) && mDeviceName.equalsIgnoreCase("GSH-BP822") && d.length > 8) {
			ack = d[2] & 0xFF;
			if (ack == 0x29 || ack == 0xC8) {
				int high = d[3] & 0xFF;
				// Each value gains 256 when its flag bit in byte 3 is set, e.g. byte 3 = 0x01 and
				// byte 5 = 0x04 give a systolic of 260.
				sys = (d[5] & 0xFF) + ((high & 0x01) != 0 ? 256 : 0);
				dia = (d[6] & 0xFF) + ((high & 0x02) != 0 ? 256 : 0);
				pulse = (d[8] & 0xFF) + ((high & 0x08) != 0 ? 256 : 0);
			}
		} else if (!written && FFF4.equals(uuid) && (d.length == 10 || d.length == 12 || d.length == 14)) {
			sys = (d[1] & 0xFF) * 256 + (d[2] & 0xFF);
			dia = (d[3] & 0xFF) * 256 + (d[4] & 0xFF);
			pulse = (d[7] & 0xFF) * 256 + (d[8] & 0xFF);
		} else if (!written && BP_MEASUREMENT.equals(uuid) && d.length >= 19) {
			sys = (int) sfloat(d, 1);
			dia = (int) sfloat(d, 3);
			pulse = (int) sfloat(d, 14);
			irregular = (d[18] & 0x04) != 0;
		}
		intent.putExtra("systolic", String.valueOf(sys));
		intent.putExtra("diastolic", String.valueOf(dia));
		intent.putExtra("pulseRate", String.valueOf(pulse));
		intent.putExtra("irregularPulseDetectionFlag", String.valueOf(irregular));
		intent.putExtra("ackCmd", String.valueOf(ack));
	}

	private static float sfloat(byte[] d, int offset) {
		// Little-endian 16 bits: the low 12 bits are the mantissa and the top four the exponent,
		// both two's complement. For example, the bytes 0xE8 0xF3 give raw 0xF3E8, mantissa 1000,
		// exponent -1 and so 100.0. The bytes 0x78 0x00 give 120.0.
		int raw = (d[offset] & 0xFF) | ((d[offset + 1] & 0xFF) << 8);
		int mantissa = raw & 0x0FFF;
		// raw is built from masked bytes, so it lies in 0..0xFFFF and this shift yields 0..15
		// before the sign correction below.
		int exponent = raw >> 12;
		if (mantissa >= 0x0800) mantissa -= 0x1000;
		if (exponent >= 0x8) exponent -= 0x10;
		return (float) (mantissa * Math.pow(10, exponent));
	}

	/**
	 * 24-bit little-endian mantissa followed by a signed exponent byte e (value / 10^-e).
	 */
	private static double g950Float(byte[] d, int offset) {
		// Four bytes are needed; a frame too short for them yields 0 instead of an exception.
		if (offset + 3 >= d.length) return 0;
		int mantissa = (d[offset] & 0xFF) + (d[offset + 1] & 0xFF) * 256 + (d[offset + 2] & 0xFF) * 65536;
		// The exponent byte is used signed, e.g. bytes 0x9C 0x18 0x00 0xFF give mantissa 6300
		// divided by 10^1, so 630.0.
		return mantissa / Math.pow(10, -d[offset + 3]);
	}

	/**
	 * 12-bit mantissa with a signed exponent n in the top nibble of the second byte (value / 10^-n).
	 */
	private static double g950Ratio(byte[] d, int offset) {
		if (offset + 1 >= d.length) return 0;
		// Two bytes are needed, else 0. The second byte stays a signed byte, so >> 4 keeps its
		// sign. For example, the bytes 0x2C 0xF1 give 44 + 1 * 256 = 300, divided by 10^1, so
		// 30.0.
		return ((d[offset] & 0xFF) + (d[offset + 1] & 0x0F) * 256) / Math.pow(10, -(d[offset + 1] >> 4));
	}

	private static int u8(byte[] d, int offset) {
		// Reads past the end give 0, so short G-950 frames decode with zeros instead of failing.
		return offset < d.length ? d[offset] & 0xFF : 0;
	}

	private static int le32(byte[] d, int offset) {
		return u8(d, offset) | u8(d, offset + 1) << 8 | u8(d, offset + 2) << 16 | u8(d, offset + 3) << 24;
	}

	/**
	 * G-950 frames, each led by a mask byte: user info (8a82, after a C0 byte), measurement
	 * (8a24) and appended composition (8a22); writes are reported as "Update User", anything
	 * else as "feature".
	 */
	private void putG950(Intent intent, UUID uuid, byte[] d, boolean written) {
		intent.putExtra("mode", "G950");
		if (written) {
			intent.putExtra("data", "Update User");
		} else if (G950_USER.equals(uuid)) {
			// Fields after the user id at byte 2 are packed in mask bit order from byte 3; an
			// absent field takes no bytes and reports 0.
			int mask = u8(d, 1), i = 3;
			int sex = (mask & 0x01) != 0 ? u8(d, i++) : 0;
			int age = (mask & 0x02) != 0 ? u8(d, i++) : 0;
			int height = 0;
			if ((mask & 0x04) != 0) {
				// Height is 12 bits over two bytes, divided by 10 with integer division: bytes
				// 0x6E 0x06 give 1646 and a height of 164.
				height = (u8(d, i) + ((u8(d, i + 1) & 0x0F) << 8)) / 10;
				i += 2;
			}
			int aal = (mask & 0x08) != 0 ? u8(d, i++) : 0;
			int unit = (mask & 0x10) != 0 ? u8(d, i++) : 0;
			double goal = (mask & 0x20) != 0 ? g950Float(d, i) : 0;
			intent.putExtra("data", "user_info");
			intent.putExtra("user_id", String.valueOf(u8(d, 2)));
			intent.putExtra("Sex", String.valueOf(sex));
			intent.putExtra("Age", String.valueOf(age));
			intent.putExtra("Height", String.valueOf(height));
			intent.putExtra("Athlete_Activity_level", String.valueOf(aal));
			intent.putExtra("Unit", String.valueOf(unit));
			intent.putExtra("GoalWeight", String.valueOf(goal));
		} else if (G950_MEASURE.equals(uuid)) {
			// Weight occupies bytes 1 to 4, so the optional fields start at byte 5; mask bit 0
			// adds a four-byte time before the weight difference.
			int mask = u8(d, 0), i = 5, utc = 0;
			if ((mask & 0x01) != 0) {
				utc = le32(d, i);
				i += 4;
			}
			// The weight difference is read whatever the mask holds and always moves the impedance
			// block four bytes further on.
			double diff = g950Float(d, i);
			i += 4;
			double impedance = 0;
			int userId = 0, status = 0;
			// Bit 2 adds impedance in four bytes, followed by the user id and a status byte.
			if ((mask & 0x04) != 0) {
				impedance = g950Float(d, i);
				userId = u8(d, i + 4);
				status = u8(d, i + 5);
			}
			intent.putExtra("data", "normal");
			intent.putExtra("weight", String.valueOf(g950Float(d, 1)));
			intent.putExtra("utc", String.valueOf(utc));
			intent.putExtra("weight_diff", String.valueOf(diff));
			intent.putExtra("impedance", String.valueOf(impedance));
			intent.putExtra("user_id", String.valueOf(userId));
			intent.putExtra("status", String.valueOf(status));
		} else if (G950_APPEND.equals(uuid)) {
			// The time occupies bytes 1 to 4, so the optional fields start at byte 5 in mask bit
			// order.
			int mask = u8(d, 0), i = 5;
			int userId = (mask & 0x01) != 0 ? u8(d, i++) : 0;
			int bmr = 0;
			if ((mask & 0x02) != 0) {
				bmr = u8(d, i) + (u8(d, i + 1) << 8);
				i += 2;
			}
			String[] names = {"BodyFatRatio", "BodyWaterRatio", "VF", "MuscleMassRatio", "Bone"};
			for (int k = 0; k < names.length; k++) {
				double value = 0;
				// Bits 2 to 6 select the five ratios in names order, two bytes each. For example,
				// mask 0x05 puts the user id at byte 5 and the body fat ratio at bytes 6 and 7,
				// leaving the other ratios at 0.
				if ((mask & (0x04 << k)) != 0) {
					value = g950Ratio(d, i);
					i += 2;
				}
				intent.putExtra(names[k], String.valueOf(value));
			}
			intent.putExtra("data", "append");
			intent.putExtra("user_id", String.valueOf(userId));
			intent.putExtra("utc", String.valueOf(le32(d, 1)));
			intent.putExtra("BasalMetabolism", String.valueOf(bmr));
			// Bit 7 adds a battery byte after all the other present fields.
			intent.putExtra("Battery", String.valueOf((mask & 0x80) != 0 ? u8(d, i) : 0));
		} else {
			intent.putExtra("data", "feature");
		}
	}
}
