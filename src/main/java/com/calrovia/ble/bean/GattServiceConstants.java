/*
 * Holds the fixed identifiers a Bluetooth Low Energy client uses with the supported devices:
 * service, characteristic and descriptor UUIDs, plus the single-byte command and subcommand codes
 * sent to a device. Most UUIDs are built on the Bluetooth base UUID
 * 0000xxxx-0000-1000-8000-00805f9b34fb, so only the 16-bit short value in the first group varies.
 * The DFU group uses its own 128-bit base. The static final values are read through the class name
 * and never change at run time.
 */
package com.calrovia.ble.bean;

import java.util.UUID;

public class GattServiceConstants {

	/**
	 * The private constructor stops other classes from creating instances, since the class only
	 * carries values.
	 */
	private GattServiceConstants() {

	}


	public final UUID GLUCOSE_RECORD_ACCESS_CONTROL_POINT_CHARACTERISTIC_UUID = UUID
			.fromString("00002a52-0000-1000-8000-00805f9b34fb");

	// Common UUIDs
	public final static UUID DEVICEINFO_SERVICE_UUID = UUID
			.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	public final static UUID DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = UUID
			.fromString("00008a81-0000-1000-8000-00805f9b34fb");

	public final static UUID UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a82-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2902 is the standard Client Characteristic Configuration Descriptor; a client writes it on
	 * a characteristic to switch notifications or indications on or off.
	 */
	public final static UUID DESCRIPTOR_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// weight scale UUIDs
	public final static UUID WEIGHT_SCALE_SERVICE_UUID = UUID
			.fromString("00007802-0000-1000-8000-00805f9b34fb");

	/**
	 * The device groups follow one numbering pattern: service 0x780n with characteristics from
	 * 0x8An0 upward. For weight, n is 2, giving service 0x7802 with 0x8A20 feature, 0x8A21
	 * measurement, 0x8A22 append and 0x8A23 intermediate.
	 */
	public final static UUID WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a21-0000-1000-8000-00805f9b34fb");

	/**
	 * UUID.fromString ignores the case of hex digits, so this value equals
	 * WEIGHT_SCALE_APPEND_MEASUREMENT_UUID below, and equals() matches a characteristic against
	 * either constant.
	 */
	public final static UUID WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a22-0000-1000-8000-00805f9b34fb");

	public final static UUID INTERMEDIATE_WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a23-0000-1000-8000-00805f9b34fb");

	public final static UUID WEIGHT_SCLAE_FEATURE_CHARACTERISTIC_UUID = UUID
			.fromString("00008a20-0000-1000-8000-00805f9b34fb");

	// blood pressure UUIDs
	public final static UUID BLOOD_PRESSURE_SERVICE_UUID = UUID
			.fromString("00007809-0000-1000-8000-00805f9b34fb");

	/**
	 * The same pattern with n = 9: service 0x7809 and characteristics 0x8A90 to 0x8A92.
	 */
	public final static UUID BLOOD_PRESSURE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a91-0000-1000-8000-00805f9b34fb");

	public final static UUID INTERMEDIATE_CUFF_PRESSURE_CHARACTERISTIC_UUID = UUID
			.fromString("00008a92-0000-1000-8000-00805f9b34fb");
	
	public final static UUID BLOOD_PRESSURE_FEATURE_CHARACTERISTIC_UUID = UUID
			.fromString("00008a90-0000-1000-8000-00805f9b34fb");

	// pedometer UUIDs
	public final static UUID PEDOMETER_SERVICE_UUID = UUID
			.fromString("00007801-0000-1000-8000-00805f9b34fb");

	/**
	 * With n = 1 the pedometer service 0x7801 has only the feature 0x8A10 and measurement 0x8A11
	 * characteristics.
	 */
	public final static UUID PEDOMETER_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a11-0000-1000-8000-00805f9b34fb");

	public final static UUID PEDOMETER_FEATURE_CHARACTERISTIC_UUID = UUID
			.fromString("00008a10-0000-1000-8000-00805f9b34fb");

	// kitchen scale UUIDs
	public final static UUID KITCHEN_SCALE_SERVICE_UUID = UUID
			.fromString("0000780a-0000-1000-8000-00805f9b34fb");

	/**
	 * Here n is the hex digit a: service 0x780A with characteristics 0x8AA0 to 0x8AA2.
	 */
	public final static UUID KITCHEN_SCALE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008aa1-0000-1000-8000-00805f9b34fb");
	
	public final static UUID KITCHEN_SCALE_INTERMEDIATE_CHARACTERISTIC_UUID = UUID
			.fromString("00008aa2-0000-1000-8000-00805f9b34fb");

	public final static UUID KITCHEN_SCALE_FEATURE_CHARACTERISTIC_UUID = UUID
			.fromString("00008aa0-0000-1000-8000-00805f9b34fb");

	// height UUIDs
	public final static UUID HEIGHT_SERVICE_UUID = UUID
			.fromString("00007803-0000-1000-8000-00805f9b34fb");

	/**
	 * The height group uses n = 3: service 0x7803 with 0x8A30 to 0x8A32.
	 */
	public final static UUID HEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a31-0000-1000-8000-00805f9b34fb");

	public final static UUID INTERMEDIATE_HEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00008a32-0000-1000-8000-00805f9b34fb");

	public final static UUID HEIGHT_SCLAE_FEATURE_CHARACTERISTIC_UUID = UUID
			.fromString("00008a30-0000-1000-8000-00805f9b34fb");

	// download information commands
	public final static byte DOWNLOAD_INFORMATION_RESULT_COMMAND = 0x20; // 0010,
																			// 0000
	public final static byte DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND = 0x21; // 0010,
																				// 0001
	public final static byte DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND = 0x22; // 0010,
																					// 0010

	public final static byte DOWNLOAD_INFORMATION_CURRENT_TIME_COMMAND = 0x01; // 0000,
																				// 0001
	public final static byte DOWNLOAD_INFORMATION_UTC_COMMAND = 0x02; // 0000,
																		// 0010
	public final static byte DOWNLOAD_INFORMATION_USER_NAME_COMMAND = 0x03; // 0000,
																			// 0011
	public final static byte DOWNLOAD_INFORMATION_USER_MESSAGE_COMMAND = 0x04; // 0000,
																				// 0100
	public final static byte DOWNLOAD_INFORMATION_CURRENT_STATE_COMMAND = 0x05; // 0000,
																				// 0101
	public final static byte DOWNLOAD_INFORMATION_TARGET_STATE = 0x06; // 0000,
																		// 0110
	public final static byte DOWNLOAD_INFORMATION_DAY_TARGET_COMMAND = 0x07; // 0000,
																				// 0111
	public final static byte DOWNLOAD_INFORMATION_WEEK_TARGET_COMMAND = 0x08; // 0000,
																				// 1000
	public final static byte DOWNLOAD_INFORMATION_DEVICE_NAME_COMMAND = 0x09; // 0000
																				// 1001

	public final static byte DOWNLOAD_INFORMATION_DISPLAY_AND_FUNCTION_COMMAND = 0x41; // 0100,
																						// 0001
	public final static byte DOWNLOAD_INFORMATION_ALARM_CLOCK_COMMAND = 0x42; // 0100,
																				// 0010
	public final static byte DOWNLOAD_INFORMATION_DRINKING_REMINDER_COMMAND = 0x43; // 0100,
																					// 0011
	public final static byte DOWNLOAD_INFORMATION_EXERCISE_REMINDER_COMMAND = 0x44; // 0100,
																					// 0100

	public final static byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_COMMAND = 0x40; // 0100,
																					// 0000
	public final static byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_INVALID_SUBCOMMAND = 0x00;
	/**
	 * Subcommands 0x00 to 0x03 reuse numbers that are also top-level codes; for example 0x01 is
	 * also the current-time command. A subcommand byte therefore only has meaning after the 0x40
	 * operating-product command. The trailing comments give each code in binary split into
	 * nibbles, e.g. 0x42 is 0100 0010. Every code here is at most 0x53, so each fits a signed Java
	 * byte without a cast. A code of 0x80 or more would need (byte) and would read back as
	 * negative.
	 */
	public final static byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_DELETE_ALL_MEMORY_DATA_SUBCOMMAND = 0x01; // 0000,
																											// 0001
	public final static byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_POWER_OFF_SUBCOMMAND = 0x02; // 0000,
																											// 0010
	public final static byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_FLIGHT_MODE_SUBCOMMAND = 0x03; // 0000,
																										// 0011

	public final static byte DOWNLOAD_INFORMATION_COMFIRM_INFORMATION_COMMAND = 0x50; // 0101,
																						// 0000

	public final static byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_IN_PRODUCT_COMMAND = 0x51; // 0101,
																								// 0001

	public final static byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_AND_SET_INFORMATION_IN_PRODUCT = 0x52; // 0101,
																												// 0010

	public final static byte DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND = 0x53; // 0101,
																									// 0011

	// device information characteristic UUIDs
	public final static UUID DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID = UUID
			.fromString("00002a29-0000-1000-8000-00805f9b34fb");

	/**
	 * These are standard characteristics of the Device Information service 0x180A declared above.
	 * 0x2A29 is Manufacturer Name, and 0x2A24 is Model Number, a UTF-8 string.
	 */
	public final static UUID DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002a24-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A25 is the standard Serial Number String characteristic.
	 */
	public final static UUID DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID = UUID
			.fromString("00002a25-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A27 is the standard Hardware Revision String; 0x2A26 and 0x2A28 below are the firmware
	 * and software revision strings.
	 */
	public final static UUID DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID = UUID
			.fromString("00002a27-0000-1000-8000-00805f9b34fb");

	public final static UUID DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID = UUID
			.fromString("00002a26-0000-1000-8000-00805f9b34fb");

	public final static UUID DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID = UUID
			.fromString("00002a28-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A23 is the standard System ID, an 8-byte binary value rather than text.
	 */
	public final static UUID DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID = UUID
			.fromString("00002a23-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A50 is the standard PnP ID, a 7-byte value carrying a vendor ID source, vendor ID,
	 * product ID and product version.
	 */
	public final static UUID DEVICEINFO_SERVICE_PNP_ID_CHARACTERISTIC_UUID = UUID
			.fromString("00002a50-0000-1000-8000-00805f9b34fb");

	public final static UUID DEVICEINFO_SERVICE_UNKNOWN_CHARACTERISTIC_UUID = UUID
			.fromString("00002a2a-0000-1000-8000-00805f9b34fb");

	// glucose service UUID
	public final static UUID GLUCOSE_SEVICE_UUID = UUID
			.fromString("00001808-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A18 is the standard Glucose Measurement characteristic of the glucose service 0x1808
	 * above.
	 */
	public final static UUID GLUCOSE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
			.fromString("00002a18-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A34 is the standard Glucose Measurement Context; it carries extra data for a measurement
	 * with the same sequence number.
	 */
	public final static UUID GLUCOSE_MEASUREMENT_CONTEXT_CHARACTERISTIC_UUID = UUID
			.fromString("00002a34-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x2A51 is the standard Glucose Feature characteristic, read to learn what the meter
	 * supports.
	 */
	public final static UUID GLUCOSE_FEATURE_CHARACTERISTIC_UUID = UUID
			.fromString("00002a51-0000-1000-8000-00805f9b34fb");

	// A3 UUIDs
	public final static UUID FAT_SCALE_A3_SERVICE_UUID = UUID
			.fromString("00007892-0000-1000-8000-00805f9b34fb");

	/**
	 * The A3 services use short values 0x7889 and 0x7892, outside the 0x780n range of the groups
	 * above.
	 */
	public final static UUID BLOOD_PRESSURE_A3_SERVICE_UUID = UUID
			.fromString("00007889-0000-1000-8000-00805f9b34fb");

	/**
	 * 0x8A24 continues the weight characteristic numbering past 0x8A23 used above.
	 */
	public final static UUID WEIGHT_SCALE_MEASUREMENT_UUID = UUID
			.fromString("00008A24-0000-1000-8000-00805f9b34fb");

	public final static UUID WEIGHT_SCALE_APPEND_MEASUREMENT_UUID = UUID
			.fromString("00008A22-0000-1000-8000-00805f9b34fb");

	// Salter fat scale UUIDs
	public final static UUID FAT_SCALE_A3_SALTER_SERVICE_UUID = UUID
			.fromString("00007882-0000-1000-8000-00805f9b34fb");

	// generic fat UUIDs
	public final static UUID GENERIC_FAT_SCALE_SERVICE_UUID = UUID
			.fromString("000078a2-0000-1000-8000-00805f9b34fb");

	
	// A4 pedometer UUIDs
	public final static UUID PEDOMETER_SERVICE_UUID_A4 = UUID
			.fromString("0000A400-0000-1000-8000-00805f9b34fb");
	
	/**
	 * The A4 group puts the write characteristic at 0xA401 and the data characteristic at 0xA402,
	 * one above the 0xA400 service.
	 */
	public final static UUID PEDOMETER_CHARACTERISTIC_UUID_A4 = UUID
			.fromString("0000A402-0000-1000-8000-00805f9b34fb");
	
	public final static UUID PEDOMETER_WRITE_CHARACTERISTIC_UUID_A4 = UUID
			.fromString("0000A401-0000-1000-8000-00805f9b34fb");
	
	// we chat pedometer UUIDs
	public final static UUID PEDOMETER_SERVICE_UUID_WECHAT = UUID
			.fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Service 0xFEE7 uses 0xFEC8 for indications and 0xFEC7 for writes.
	 */
	public final static UUID PEDOMETER_WECHAT_INDICATE_CHARACTERISTIC_UUID = UUID
			.fromString("0000FEC8-0000-1000-8000-00805f9b34fb");
	
	public final static UUID PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID = UUID
			.fromString("0000FEC7-0000-1000-8000-00805f9b34fb");
	
	// blood pressure command-start
	public final static UUID BLOOD_PRESSURE_SERVICE_UUID_COMMAND_START = UUID
			.fromString("000078E9-0000-1000-8000-00805f9b34fb");
	
	// Philips fat UUIDs
	public final static UUID FAT_SCALE_A3_PHILIPS_SERVICE_UUID = UUID
					.fromString("000078D2-0000-1000-8000-00805f9b34fb");
	
	// Philips blood pressure UUIDs
	public final static UUID BLOOD_PRESSURE_A3_PHILIPS_SERVICE_UUID = UUID
							.fromString("00007899-0000-1000-8000-00805f9b34fb");

	
	public final static UUID PEDOMETER_SERVICE_UUID_A5 = UUID.fromString("0000A500-0000-1000-8000-00805f9b34fb");
	/**
	 * The A5 group reverses the A4 order: indicate at 0xA501 and write at 0xA502 under service
	 * 0xA500.
	 */
	public final static UUID PEDOMETER_A5_INDICATE_CHARACTERISTIC_UUID = UUID.fromString("0000A501-0000-1000-8000-00805f9b34fb");
	public final static UUID PEDOMETER_A5_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000A502-0000-1000-8000-00805f9b34fb");
	
	//----------------------------ANCS---------------------------
	public final static UUID PEDOMETER_ANCS_SERVICE_UUID = UUID.fromString("0000fcc0-0000-1000-8000-00805f9b34fb");
	/**
	 * Service 0xFCC0 splits its roles over three characteristics: write at 0xFCC6, indicate at
	 * 0xFCC7 and read at 0xFCC8.
	 */
	public final static UUID PEDOMETER_ANCS_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fcc6-0000-1000-8000-00805f9b34fb");
	public final static UUID PEDOMETER_ANCS_INDICATE_CHARACTERISTIC_UUID = UUID.fromString("0000fcc7-0000-1000-8000-00805f9b34fb");
	public final static UUID PEDOMETER_ANCS_READ_CHARACTERISTIC_UUID = UUID.fromString("0000fcc8-0000-1000-8000-00805f9b34fb");
	
	
	//----------------------------DFU -------------------------
	 
	public final static UUID DEVICE_DFU_SERVICE_UUID  = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
	/**
	 * The DFU UUIDs do not use the Bluetooth base. They share their own 128-bit base and differ
	 * only in the first group: 0x1530 service, 0x1531 control point, 0x1532 packet, 0x1534
	 * version. They must therefore be compared as full UUIDs, not as 16-bit short values.
	 */
	public final static UUID DEVICE_DFU_CONTROL_POINT_UUID   = UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123");
	public final static UUID DEVICE_DFU_PACKET_UUID  = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");
	public final static UUID DEVICE_DFU_VERSION_UUID   = UUID.fromString("00001534-1212-EFDE-1523-785FEABCD123");
	
    /**
     * This group goes back to the Bluetooth base, with service 0xA700 and characteristics 0xA701
     * to 0xA703.
     */
    public final static UUID APOLLO_DEVICE_DFU_SERVICE_UUID  = UUID.fromString("0000A700-0000-1000-8000-00805f9b34fb");
	public final static UUID APOLLO_DEVICE_DFU_INDICATE_UUID = UUID.fromString("0000A701-0000-1000-8000-00805f9b34fb");
	/**
	 * Writes with response and writes without response each get their own characteristic, 0xA702
	 * and 0xA703.
	 */
	public final static UUID APOLLO_DEVICE_DFU_WRITE_RESPONSE_UUID = UUID.fromString("0000A702-0000-1000-8000-00805f9b34fb");
	public final static UUID APOLLO_DEVICE_DFU_WRITE_WITHOUT_RESPONSE_UUID = UUID.fromString("0000A703-0000-1000-8000-00805f9b34fb");
		


}
