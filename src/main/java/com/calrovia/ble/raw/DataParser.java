/*
 * Decodes fields out of a string of hex digits as laid out by a DataPattern. parseAs and
 * parseLooperStructure find one field's offset and length in the pattern, and parseLoopperFrom
 * walks the loop region into a rows-by-fields matrix. All three hand the slice to parseStructure,
 * which cuts it out of the string and converts it to text according to the field's parse type.
 * Offsets and lengths count characters, and several converters read two characters per byte.
 * Results are null when the inputs are null or the type is not handled.
 */
package com.calrovia.ble.raw;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class DataParser {
	
	public static final int PARSE_TYPE_ERROR = -1;
	public static final int PARSE_TYPE_NORMAL = 0;
	public static final int PARSE_TYPE_TO_ASCII = 1;
	public static final int PARSE_TYPE_TO_INTEGER = 2;
	public static final int PARSE_TYPE_TO_TIME_HM = 3;
	public static final int PARSE_TYPE_TO_FLOAT = 4;
	public static final int PARSE_TYPE_TO_S_FLOAT = 5;
	public static final int PARSE_TYPE_TO_STATUS_COLLECTION = 6;
	public static final int PARSE_TYPE_TO_SLEEP_STATUS = 7;
	public static final int PARSE_TYPE_TO_BATTERY_VOLTAGE = 8;
	public static final int PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE = 9;
	public static final int PARSE_TYPE_TO_BYTE = 10;
	public static final int PARSE_TYPE_TO_DELTA_UTC = 11;
	public static final int PARSE_TYPE_TO_MAC = 12;
	public static final int PARSE_TYPE_TO_MEASUREMENT_STATUS = 13;
	
	/**
	 * A field with this type is decoded with its spare type instead; DataPattern.changeParseType
	 * sets that spare type, so one layout can switch how a field is read.
	 */
	public static final int PARSE_TYPE_CHANGABLE = 14;

	public final static String SEPARATOR_TEXT_COMMA = ",";
	public final static String SEPARATOR_TEXT_SEMICOLON = ";";
	public final static String SEPARATOR_TIME_COLON = ":";
	
	/**
	 * Offset added to the hundredths reading in toBatteryVoltage.
	 */
	public static final float BASE_BATTERY_VOLTAGE = 1.6f;
	/**
	 * Multiplier applied to the raw count in toUtcDelta.
	 */
	public static final int BASE_UTC_DELTA = 5;
	
	/**
	 * Fills a matrix from the loop region. In normal mode each row reads every loop field in
	 * order, moving the offset on by each field's length. In unzipping mode only column 0 is
	 * filled. Returns null if either input is null or the looper type is unknown.
	 */
	public static String[][] parseLoopperFrom(String rawData,DataPattern dataPattern){		
		String[][] matrix = null;
		if(rawData != null && dataPattern != null){
			List<DataStructure> looperStructures = dataPattern.getLoopperStructures();
			int parseType = dataPattern.getLooperParseType();
			int times = dataPattern.getLoopTimes();
			int startIndex = dataPattern.getLoopStartIndex();
			int structureSize = looperStructures.size();
			switch (parseType) {
			// Field 0 must decode to "value,nextType", as PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE or
			// PARSE_TYPE_TO_SLEEP_STATUS produce, and field 1 must decode to an integer count.
			// Example: heads "02" then "83" with count "03" give one row "2" followed by three
			// rows "3".
			case DataPattern.LOOPER_PARSE_TYPE_UPZIPPING: // 解压，取前两个位置的字段
				
				int counter = 0;
				int curr = 0, currLoop = 0;
				matrix = (String[][]) Array.newInstance(String.class, new int[]{times, structureSize});
				
				do{
					// get data structure
					DataStructureSingle structure = (DataStructureSingle) looperStructures.get(0);
					String head = parseStructure(rawData, startIndex, structure);
					String data = head.substring(0,head.indexOf(SEPARATOR_TEXT_COMMA));
					int nextType = Integer.parseInt(head.substring(head.indexOf(SEPARATOR_TEXT_COMMA)+1));
					startIndex += structure.getLength();
					switch (nextType) {
					// nextType 0: the value fills exactly one row.
					case 0:
						matrix[currLoop++][0] = data;
						curr = 1;
						break;
					// nextType 1: the following count field says how many rows repeat this value,
					// and the offset also moves past that count field.
					case 1:
						structure = (DataStructureSingle) looperStructures.get(1);
						head = parseStructure(rawData, startIndex, structure);
						curr = Integer.parseInt(head);
						startIndex += structure.getLength();
						for (int j = 0; j <curr; j++) {
							matrix[currLoop++][0] = data;
						}
						break;
					default:break;
					}
					// counter tracks the rows filled, and the loop stops once it reaches times, so
					// times must be the real row count set on the pattern.
					counter += curr;
				}while(times - counter > 0);
				break;
			case DataPattern.LOOPER_PARSE_TYPE_NORMAL:
				// A negative times (LOOP_TIMES_TO_END_OF_PATTERN) means repeat to the end of the
				// string. Example: 30 characters, loop start 10 and loop length 4 give 20/4 = 5
				// rows, and any remainder is ignored.
				if(times <= -1){
					int loopLength = dataPattern.getLoopLength();
					int totalLoopLength = rawData.length() - startIndex;
					times = totalLoopLength/loopLength;
				}
				matrix = (String[][]) Array.newInstance(String.class, new int[]{times, structureSize});
				for (int i = 0; i < times; i++) {
					for (int a = 0; a < structureSize; a++) {	
						DataStructureSingle structure = (DataStructureSingle) looperStructures.get(a);
						matrix[i][a] = parseStructure(rawData, startIndex, structure);
						startIndex += structure.getLength();
					}
				}
				break;
			default:
				break;
			}
		}
		return matrix;
	}
	
	
	/**
	 * Reads one loop field from the first pass of the loop, at the field's offset inside the loop
	 * plus the loop start. Any failure, such as an out-of-range position, is printed and yields
	 * null.
	 */
	public static String parseLooperStructure(String rawData, DataPattern dataPattern,int looperPosition) {
		String data = null;
		try {
			DataStructureSingle structure = (DataStructureSingle) dataPattern.getLoopperStructures().get(looperPosition);
		int startIndex = dataPattern.getLooperStructureIndex(looperPosition);
		if (structure != null) {
			data = parseStructure(rawData, startIndex, structure);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
		
	}

	/**
	 * Decodes a tagged field from the front or below region; offsets in the below region already
	 * include the loop length. Returns null if rawData or dataPattern is null.
	 */
	public static String parseAs(String rawData, DataPattern dataPattern, String tag) {
		String lastData = null;
		if(rawData != null && dataPattern != null){
			DataStructureSingle structure = dataPattern.getStructure(tag);
			int startIndex = dataPattern.getStructureStartIndex(tag);
			lastData = parseStructure(rawData, startIndex, structure);
		}	
		return lastData;
	}
	
	/**
	 * Slices the field and converts it by parse type; a negative length reads to the end of the
	 * string, and an unhandled type returns null.
	 */
	private static String parseStructure(String rawData,int startIndex,DataStructureSingle structure){
		String data = null;
		
		int endIndex = -1;
		int length = structure.getLength();
		// endIndex stays -1, so toStructureData takes the rest of the string.
		if(length < 0){ // unknow length
			
		}else{
			endIndex = startIndex + length;
		}
		
		// A changeable field is decoded with its spare type.
		int parseType = structure.getParseType();
		if(parseType == PARSE_TYPE_CHANGABLE)
			parseType = structure.getSpareType();
			
		StringBuilder rawResult = toStructureData(rawData, startIndex, endIndex);		
		switch (parseType) {
		case PARSE_TYPE_NORMAL:
			data = rawResult.toString();
			break;
		case PARSE_TYPE_TO_ASCII:
			data = toASCII(rawResult);
			break;
		case PARSE_TYPE_TO_INTEGER:
			data = toInteger(rawResult);
			break;
		case PARSE_TYPE_TO_TIME_HM:
			data = toTime(rawResult,SEPARATOR_TIME_COLON);
			break;
		case PARSE_TYPE_TO_FLOAT:
			data = toFloat(rawResult);
			break;	
		case PARSE_TYPE_TO_S_FLOAT:
			data = toSFloat(rawResult);
			break;
		case PARSE_TYPE_TO_STATUS_COLLECTION:
			data = toStatusCollection(rawResult,SEPARATOR_TEXT_COMMA);
			break;
		case PARSE_TYPE_TO_SLEEP_STATUS:
			data = toSleepStatus(rawResult,SEPARATOR_TEXT_COMMA);
			break;
		case PARSE_TYPE_TO_BATTERY_VOLTAGE:
			data = toBatteryVoltage(rawResult);
			break;
		case PARSE_TYPE_TO_DATA_WITH_NEXT_TYPE:
			data = toDataWithNextType(rawResult,SEPARATOR_TEXT_COMMA);
			break;
		case PARSE_TYPE_TO_BYTE:
			data = toByte(rawResult);
			break;
		case PARSE_TYPE_TO_DELTA_UTC:
			data = toUtcDelta(rawResult);
			break;
		case PARSE_TYPE_TO_MAC:
			data = toMac(rawResult);
			break;
		case PARSE_TYPE_TO_MEASUREMENT_STATUS:
			data = toMeasurementStatus(rawResult);
			break;
		default:
			break;
		}
		return data;		
	}

	/**
	 * Turns each pair of hex digits into one char by its code, e.g. "4142" gives "AB".
	 */
	private static String toASCII(StringBuilder rawBytes){
		StringBuilder asciiResult = new StringBuilder();
		String any;
		int anyInt;
		for (int i = 0; i < rawBytes.length(); i += 2) {
			any = rawBytes.substring(i, i + 2);
			if(any != null && any != "" && any != " "){
				anyInt = Integer.parseInt(any, 16);
				asciiResult.append((char)anyInt);
			}
		}
		return asciiResult.toString();
	}
	
	/**
	 * Reads the whole slice as one unsigned hex number, e.g. "01F4" gives "500"; parsing as a long
	 * keeps values above the int range.
	 */
	private static String toInteger(StringBuilder rawBytes){
		return String.valueOf(Long.parseLong(rawBytes.toString(), 16));
	}
	
	/**
	 * Reads the bytes as hour, minute and an optional second, each padded to two digits: "0A05"
	 * gives "10:05" and "0A051E" gives "10:05:30".
	 */
	private static String toTime(StringBuilder rawBytes,String timeSeparator){
		String any = null;
		if(rawBytes != null){
			String h = String.valueOf(Integer.parseInt(rawBytes.substring(0, 2), 16));
			String m = String.valueOf(Integer.parseInt(rawBytes.substring(2, 4), 16));
			if(h.length() == 1)
				h = "0" + h;
			if(m.length() == 1)
				m = "0" + m;
			any = new StringBuilder().append(h).append(timeSeparator).append(m).toString();
			if(rawBytes.length() >= 6){
				String s = String.valueOf(Integer.parseInt(rawBytes.substring(4, 6), 16));
				if(s.length() == 1)
					s = "0" + s;
				any = new StringBuilder().append(any).append(timeSeparator).append(s).toString();
			}
		}
		return any;
	}
	
	/**
	 * The first byte is a signed power-of-ten exponent and the rest is the mantissa, and the
	 * result keeps |exponent| decimals. Example: "FE0064" gives exponent -2 and mantissa 100, so
	 * the result is "1.00".
	 */
	private static String toFloat(StringBuilder rawBytes){
		int twoNumber = Integer.parseInt(rawBytes.substring(2), 16);
		byte exp = (byte) Integer.parseInt(rawBytes.substring(0, 2), 16); 
		double S = twoNumber * (Math.pow(10, (double)exp));
		BigDecimal bigDecimal = BigDecimal.valueOf(S).setScale(Math.abs(exp), RoundingMode.HALF_UP);
		return bigDecimal.toPlainString();
	}
	
	/**
	 * Works like toFloat but with a one-digit exponent. Digits above 7 wrap to negative as 4-bit
	 * two's complement, so "F064" gives exponent -1, mantissa 100 and the result "10.0".
	 */
	private static String toSFloat(StringBuilder rawBytes){
		int twoNumber = Integer.parseInt(rawBytes.substring(1), 16);
		int exp = Integer.parseInt(rawBytes.substring(0, 1), 16); 
		if(exp > 7)
			exp = exp - 16;
		double S = twoNumber * (Math.pow(10, (double)exp));
		BigDecimal bigDecimal = BigDecimal.valueOf(S).setScale(Math.abs(exp), RoundingMode.HALF_UP);
		return bigDecimal.toPlainString();
	}
	
	/**
	 * Splits one byte into bits 7-5, 4-3 and 2-0, joined by the separator: "A5" gives "5,0,5".
	 */
	private static String toStatusCollection(StringBuilder rawResult, String sepatator){
		byte data = (byte)Integer.parseInt(rawResult.toString(), 16);
		int bLv = (data & 0xE0) >>> 5;
		int sS = (data & 0x18) >>> 3;
		int eILv = (data & 0x07);
		StringBuilder line = new StringBuilder();
		line.append(bLv).append(sepatator).append(sS).append(sepatator).append(eILv);
		return line.toString();
	}
	
	/**
	 * The low seven bits are the level and the top bit is the next-type flag, so "85" gives "5,1".
	 * The byte cast turns the value negative when the top bit is set, but the masks still pick the
	 * intended bits.
	 */
	private static String toSleepStatus(StringBuilder rawResult, String separator){
		byte data = (byte)Integer.parseInt(rawResult.toString(), 16);
		int sleepLv = data & 0x7F;
		int nextType = (data & 0x80) >> 7;
		return new StringBuilder().append(sleepLv).append(separator).append(nextType).toString();
	}
	
	/**
	 * Does the same split as toSleepStatus; parseLoopperFrom relies on this "value,flag" shape in
	 * unzipping mode.
	 */
	private static String toDataWithNextType(StringBuilder rawResult, String separator){
		byte data = (byte)Integer.parseInt(rawResult.toString(), 16);
		int curr = data & 0x7F;
		int nextType = (data & 0x80) >> 7;
		return new StringBuilder().append(curr).append(separator).append(nextType).toString();
	}
	
	/**
	 * Splits bit 0, bits 1-3, bit 4, bit 5 and bits 6-7 into five comma-joined numbers, e.g. "35"
	 * gives "1,2,1,1,0".
	 */
	private static String toMeasurementStatus(StringBuilder rawResult){
		int data = Integer.parseInt(rawResult.toString(),16);
		int weightStatus = data & 0x01;
		int impedanceStatus = (data >>> 0x01) & 7 ;
		int appendStatus = (data >>> 0x04) & 0x01;
		int accuracyStatus = (data >>> 0x05) & 0x01;
		int unknow = (data >>> 0x06) & 0x03;
		return weightStatus + SEPARATOR_TEXT_COMMA 
				+ impedanceStatus + SEPARATOR_TEXT_COMMA
				+ appendStatus + SEPARATOR_TEXT_COMMA
				+ accuracyStatus + SEPARATOR_TEXT_COMMA 
				+ unknow;
	}
	
	/**
	 * Counts in hundredths above the base: "78" is 120, which gives about 2.8. Because the base is
	 * a float, the text can carry extra digits.
	 */
	private static String toBatteryVoltage(StringBuilder rawResult){
		int counter = Integer.parseInt(rawResult.toString(), 16);
		return String.valueOf((counter/100.0) + BASE_BATTERY_VOLTAGE);
	}
	
	/**
	 * Reads the slice as a signed byte, so "FF" gives "-1".
	 */
	private static String toByte(StringBuilder rawResult){
		return String.valueOf((byte)Integer.parseInt(rawResult.toString(), 16));
	}
	
	/**
	 * Scales the count by BASE_UTC_DELTA: "04" gives "20".
	 */
	private static String toUtcDelta(StringBuilder rawResult){
		int delta = Integer.parseInt(rawResult.toString(), 16);
		return String.valueOf(delta*BASE_UTC_DELTA);
	}
	
	/**
	 * Joins each two-digit pair with a colon, e.g. "A1B2C3" gives "A1:B2:C3".
	 */
	private static String toMac(StringBuilder rawResult){
		StringBuilder builder = new StringBuilder();
		int length = rawResult.length();
		for (int i = 0; i < length; i += 2) {
			builder.append(rawResult.subSequence(i, i+2));
			// separator between byte pairs, none after the last one
			if(i < length -2)
				builder.append((char)0x3A);
		}
		return builder.toString();
	}
	
	/**
	 * Copies the slice into a builder; a negative endIndex takes everything from startIndex
	 * onward.
	 */
	private static StringBuilder toStructureData(String rawData, int startIndex, int endIndex){
		StringBuilder data = null;
		if(endIndex < 0){
			data = new StringBuilder(rawData.substring(startIndex));
		}else{
			data = new StringBuilder(rawData.subSequence(startIndex, endIndex));
		}
		return data;
	}
}
