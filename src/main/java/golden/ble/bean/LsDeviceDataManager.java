/*
 * Answers lookups between service UUIDs, product codes and DeviceType from fixed static tables.
 * The singleton holds no state of its own, so every method is a pure lookup.
 */
package golden.ble.bean;

import app.device.state.ProtocolTypes;
import golden.ble.commom.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tables of the A2 and glucose-meter devices: service UUID to product code ("01" weight, "02" fat
 * scale, "03" height, "04" pedometer, "06" glucose, "08" blood pressure, "09" kitchen scale) and
 * product code to device type. A model key (the five characters after the broadcast tag of an
 * advertised name, e.g. "405A0") starts with the product code's digit.
 */
public class LsDeviceDataManager {
	/**
	 * The Bluetooth base UUID suffix; each entry puts a 16-bit id in front of it.
	 */
	private static final String BASE = "-0000-1000-8000-00805f9b34fb";
	/**
	 * Several UUIDs share one code (four for "02", three for "08"); getUuidsByProductCode returns
	 * them in this order.
	 */
	private static final String[][] A2_UUIDS = {
			{"00007801" + BASE, "04"}, {"00007802" + BASE, "01"}, {"00007803" + BASE, "03"},
			{"00007809" + BASE, "08"}, {"0000780a" + BASE, "09"}, {"00007892" + BASE, "02"},
			{"000078d2" + BASE, "02"}, {"00007882" + BASE, "02"}, {"000078a2" + BASE, "02"},
			{"00007889" + BASE, "08"}, {"00007899" + BASE, "08"}};
	private static final String GLUCOSE_UUID = "00001808" + BASE;
	/**
	 * CODES and TYPES are parallel: the same index pairs a code with its type, so both must change
	 * together.
	 */
	private static final String[] CODES = {"01", "02", "03", "04", "06", "08", "09"};
	private static final DeviceType[] TYPES = {DeviceType.WEIGHT_SCALE, DeviceType.BODY_FAT_SCALE, DeviceType.HEIGHT_SCALE,
			DeviceType.PEDOMETER, DeviceType.GLUCOSE_METER, DeviceType.BLOOD_PRESSURE, DeviceType.KITCHEN_SCALE};
	private static LsDeviceDataManager mInstance;

	public static synchronized LsDeviceDataManager getInstance() {
		if (mInstance == null) {
			mInstance = new LsDeviceDataManager();
		}
		return mInstance;
	}

	public List<String> getUuidsByProtocol(ProtocolTypes protocol) {
		List<String> list = new ArrayList<String>();
		if (protocol == ProtocolTypes.A2) {
			for (String[] row : A2_UUIDS) {
				list.add(row[0]);
			}
		} else if (protocol == ProtocolTypes.GLUCOSE_METER_PROTOCOL) {
			list.add(GLUCOSE_UUID);
		}
		// Other protocols get an empty list, never null.
		return list;
	}

	/**
	 * The product code of the service UUID, or null when the UUID is not an A2 or glucose one.
	 */
	public String getModelByUuid(String uuid) {
		for (String[] row : A2_UUIDS) {
			// Compared ignoring case, so upper-case UUID strings also match.
			if (row[0].equalsIgnoreCase(uuid)) {
				return row[1];
			}
		}
		return GLUCOSE_UUID.equalsIgnoreCase(uuid) ? "06" : null;
	}

	/**
	 * Accepts a product code ("04") or a model key ("405A0"); unknown ones give UNKNOWN.
	 */
	public DeviceType getDeviceTypeByModel(String model) {
		if (model == null || model.length() == 0) {
			return DeviceType.UNKNOWN;
		}
		// Length 2 is taken as a code as it is; anything else keeps only its first character.
		// "405A0" gives "04" and PEDOMETER, while "4A" stays "4A" and gives UNKNOWN.
		String code = model.length() == 2 ? model : "0" + model.charAt(0);
		int i = Arrays.asList(CODES).indexOf(code);
		return i < 0 ? DeviceType.UNKNOWN : TYPES[i];
	}

	public String getModelNumber(String modelKey) {
		return modelKey;
	}

	/**
	 * Null for UNKNOWN and for a null type.
	 */
	public String getProductCodeByType(DeviceType type) {
		int i = Arrays.asList(TYPES).indexOf(type);
		return i < 0 ? null : CODES[i];
	}

	/**
	 * The service UUIDs of a product code; null when the code has none.
	 */
	public List<String> getUuidsByProductCode(String productCode) {
		List<String> list = new ArrayList<String>();
		for (String[] row : A2_UUIDS) {
			if (row[1].equals(productCode)) {
				list.add(row[0]);
			}
		}
		if ("06".equals(productCode)) {
			list.add(GLUCOSE_UUID);
		}
		// Unlike getUuidsByProtocol, no match gives null, so callers must check for it; "06" gives
		// only the glucose UUID.
		return list.isEmpty() ? null : list;
	}
}
