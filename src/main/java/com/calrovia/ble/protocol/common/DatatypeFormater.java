/*
 * Converts numbers to the byte and hex-string forms sent to devices: a two-byte big-endian
 * unsigned value, zero-padded strings, and a float encoded as a one-byte exponent followed by a
 * six-digit hex mantissa. floatToHexString rounds the value with BigDecimal, counts its decimal
 * digits from String.valueOf, scales it to an integer by that many powers of ten, and pads the hex
 * result with getX0.
 */
package com.calrovia.ble.protocol.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 
 * 数据格式化转换类
 * 
 * 主要功能：
 * 1.实现不同类型的数据格式的转换
 *
 */
public class DatatypeFormater {

	/**
	 * 
	 * 将int类型的数据封装成UINT16的字节数组
	 * 
	 * @param mValue
	 * @return
	 */
	public static byte[] formatValueWithUint16(int mValue)
	{
		// Example: 0x12345 is written as bytes 00 01 23 45 and the last two, {0x23, 0x45}, are
		// returned; bits above 16 are dropped and -1 gives {0xFF, 0xFF}.
		byte[] datas = new byte[2];
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.order(ByteOrder.BIG_ENDIAN);
		bb.asIntBuffer().put(mValue);
		
		System.arraycopy(bb.array(), 2, datas, 0, 2);
		return datas;
	}
	
	/**
	 * 指定数据格式化，不足前面补零
	 * 
	 * @param sourceData
	 * @param fixedLength
	 * @return
	 */
	public static String formatWithFixedLength(String sourceData, int fixedLength)
	{
		StringBuilder strBuilder = new StringBuilder();
		// Null or empty input returns an empty string; input at or beyond fixedLength comes back
		// unchanged, e.g. ("7", 3) gives "007" and ("1234", 3) gives "1234".
		if(sourceData != null && sourceData.length() > 0)
		{
			if(sourceData.length() < fixedLength)
			{
				int fixedIndex = fixedLength-sourceData.length();
				if(fixedIndex > 0)
				{
					for(int i=0; i<fixedIndex; i++)
					{
						strBuilder.append("0");
					}
					strBuilder.append(sourceData);
				}
				else
				{
					strBuilder.append(sourceData);
				}
			}
			else
			{
				strBuilder.append(sourceData);
			}
		}
		return strBuilder.toString();
	}
	
	/**
	 * 将Float类型的数据转换为十六进制的字符串格式(指数字节 + 补零后的尾数)
	 * 
	 * @param sourceData
	 * @return
	 */
	public static String floatToHexString(float sourceData)
	{
		int fixedLength = 6;
		sourceData = matchFloatWithSpecificLength(sourceData, fixedLength);
		int targetLengthAfterDot = getFloatLengthAfterDot(sourceData);
		
		// Example for 12.5f: rounding keeps 12.5, one decimal digit gives exponent -1, masked to
		// "ff"; the mantissa 125 is "7d", padded to "00007d", so the result is "ff00007d".
		String targetExponent = Integer.toHexString(-targetLengthAfterDot & 0xFF);
		
		//计算分子大小的值
		String temp = powerUpToHexString(sourceData);
		if(temp.length() < fixedLength)
		{
			temp = getX0(fixedLength-temp.length())+temp;
		}
		
		targetExponent = targetExponent + temp;
		
		return targetExponent;
	}
	
	/**
	 * 将具体的数据移动10的N次方转换为整数
	 * 
	 * @param sourceData
	 * @return
	 */
	private static String powerUpToHexString(float sourceData)
	{
		int length = getFloatLengthAfterDot(sourceData);
		for(int i=0;i<length; i++)
		{
			sourceData = (float)(sourceData*10.0);
		}
		String mString = Integer.toHexString((int)sourceData);
		return mString;
	}
	
	/**
	 * 获取N个”0“字符串
	 * 
	 * @param n
	 * @return
	 */
	private static String getX0(int n)
	{
		StringBuilder sb = null;
		if(n > 0)
		{
			sb = new StringBuilder();
			for(int i=0; i<n;i++)
			{
			   sb.append("0");	
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * 获取小数点后的数据的长度
	 * 
	 * @param sourceData
	 * @return
	 */
	private static int getFloatLengthAfterDot(float sourceData)
	{
		int length = 0;
		String floatVal =String.valueOf(sourceData);
		if(floatVal.contains("."))
		{
			// Counts characters after the dot in String.valueOf, so 3.0f counts as one decimal
			// digit and is sent as mantissa 30.
			length = floatVal.length()-floatVal.indexOf(".")-1;
		}
		return length;
	}
	
	/**
	 * 获取小数点前的数据的长度
	 * 
	 * @param sourceData
	 * @return
	 */
	private static int getFloatLengthBeforeDot(float sourceData)
	{
		int length = 0;
		String floatVal =String.valueOf(sourceData);
		if(floatVal.contains("."))
		{
			length = floatVal.indexOf(".");
		}
		return length;
	}
	
	/**
	 * 按照指定长度进行数字格式化
	 * 
	 * @param sourceData
	 * @param reservedLength
	 * @return
	 */
	private static float matchFloatWithSpecificLength(float sourceData, int reservedLength)
	{
		BigDecimal b = new BigDecimal(sourceData);
		int lengthBeforeDot = getFloatLengthBeforeDot(sourceData);
		// The scale is six minus the characters before the dot, e.g. 12.5 gets scale 4 and stays
		// 12.5.
		return b.setScale(reservedLength-lengthBeforeDot,  RoundingMode.HALF_UP ).floatValue();
	}
	
}
