/*
 * Describes one field of a layout: its length in characters, the parse type that decides how it is
 * decoded, and a spare type used when that parse type is changeable. initCode is recomputed from
 * length and parse type whenever either is set. Equality and hashing use only those two values.
 */
package com.calrovia.ble.raw;

public class DataStructureSingle implements DataStructure {
	
	public static final long LENGTH_MUTIPLE = 7;
	public static final long PARSE_TYPE_MUTIPLE = 19;
	
	private int length = 0;
	private int parseType = 0;
	private int spareType = 0;
	private long initCode = 0;
	
	public DataStructureSingle(){
		
	}
	
	public DataStructureSingle(int length,int parseType){
		this.length = length;
		this.parseType = parseType;
		this.initCode = getInitCode(length, parseType);
	}
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int length) {
		this.length = length;
		initCode = getInitCode(length,parseType);
	}

	public int getParseType() {
		return parseType;
	}

	public void setParseType(int parseType) {
		this.parseType = parseType;
		initCode = getInitCode(length,parseType);
	}
	
	public int getSpareType() {
		return spareType;
	}
	
	public void setSpareType(int spareType) {
		this.spareType = spareType;
	}

	public long getInitCode() {
		return initCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + length;
		result = prime * result + parseType;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataStructureSingle other = (DataStructureSingle) obj;
		if (length != other.length)
			return false;
		if (parseType != other.parseType)
			return false;
		return true;
	}
	@Override
	public String toString() {
		return "DataStructureSingle [length=" + length + ", parseType=" + parseType + ", spareType=" + spareType
				+ ", initCode=" + initCode + "]";
	}
	
	/**
	 * Sum of the squares of 7×length and 19×parseType, negated when the length is unknown
	 * (negative), in which case the length counts as 1. Length 2 with type 1 gives 196 + 361 =
	 * 557; length -1 with type 1 gives -(49 + 361) = -410. The long multipliers widen the products
	 * to long.
	 */
	public static long getInitCode(int length,int parseType){
		long LENGTH_UNKNOW_FLAG = 1;
		if(length < 0){
			LENGTH_UNKNOW_FLAG = -1;
			length = 1;
		}
		return  ((length*LENGTH_MUTIPLE) * (length*LENGTH_MUTIPLE) + (parseType*PARSE_TYPE_MUTIPLE) * (parseType*PARSE_TYPE_MUTIPLE) ) * LENGTH_UNKNOW_FLAG;
	}
}
