/*
 * Runs one weight-scale session over BLE: after service discovery it enables notifications on the
 * scale's notify characteristic, writes a read command, and parses the notified packets into
 * body-composition values. Packets starting with 0xBB carry an index in their second byte. Indexes
 * 2 to 5 hold ASCII-digit fields, some split across two packets, and index 12 derives muscle, bone
 * and visceral values and checks whether the indexes summed so far reach 78, the total of 1
 * through 12. A complete set goes to the BleManagerCallback as WeightScaleData and the link is
 * closed; otherwise the read command is repeated. The measurement fields and the packet counter
 * are shared state across callbacks, and every delayed command runs through one Handler.
 */
package com.meldarix.weightscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.WeightScaleData;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class GSHBC418BLEDevice
{
	private static String TAG		   		    		= "";
	private static String strName									= "";	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * every delayed setNotify and cmd_read runs on that thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Used both to register the device through BleDevice and to pick the service in writeCommand
	 * and setNotify.
	 */
	public final static UUID UUID_WEIGHT_SCALE_SERVICE              = UUID.fromString("");
	/* NOTIFY */
	private final static UUID UUID_BC418_NOTIFY_CHARACTERISTIC      = UUID.fromString("");
	/* WRITE */
	private final static UUID UUID_BC418_WRITE_CHARACTERISTIC       = UUID.fromString("");
	private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG     = UUID.fromString("");
	
	/**
	 * Defaults stay in effect until setUserInfo runs; intGender and intAge feed only the visceral
	 * calculation in packet 12, and dblHeight appears only in the log message.
	 */
	private int intAge	= 35;
	private int intGender	= 1;
	private double dblHeight	= 170.0;
	/**
	 * Sum of the packet indexes received since the last connect or retry; packet 12 compares it
	 * with 78.
	 */
	private int intPacket_counter		= 0;
	private int mBody_type	= 0;
	private int mGender	= 0;
	private float mHeight = 0;
	private float mWeight = 0;
	private float mBody_fat_percentage = 0; 
	private float mFat_mass = 0;
	private float mFat_free_mass = 0;
	private float mBody_water_mass = 0;
	private float mBody_impedance = 0;
	private float mBone = 0;
	private float mVF = 0;
	private float mAge = 0;
	private float mBMI = 0;
	private float mBMR = 0;
	
	/** 該体重計BleDeviceCallback. */
	public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback()
	{
		public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
        	Log.d(TAG, "onDiscoverDevice " + device.getName() + " RSSI=" +rssi);
		}
			
		public void onConnectDevice(BluetoothDevice device)
		{
			Log.d(TAG, "onConnectDevice ");
			// Starts each connection with an empty sum, so packets from an earlier session cannot
			// complete the count.
			intPacket_counter = 0;
		}
			
		public void onDisconnectDevice(BluetoothDevice device)
		{
			Log.d(TAG, "onDisconnectDevice ");
		}
			
		public void onDiscoverCharacteristicsForService(final BluetoothGatt bluetoothGatt, BluetoothDevice device, List<BluetoothGattService> gattServices)
		{
			Log.d(TAG, "onDiscoverCharacteristicsForService 2");
			// Notifications are enabled at 300 ms and the read command is written at 1600 ms,
			// which leaves time for the descriptor write to finish, since a GATT client handles
			// one operation at a time.
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					Log.d(TAG, "run setNotify ");
					setNotify(bluetoothGatt);
				}
			}, 300);
			
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					cmd_read(bluetoothGatt);
				}
			}, 1600);
		}
			
		@SuppressLint("NewApi") public void onUpdateValueForCharacteristic(final BluetoothGatt bluetoothGatt, BluetoothDevice device, BluetoothGattCharacteristic characteristic, BleManagerCallback bleManagerCallback)
		{
			Log.d(TAG, "onUpdateValueForCharacteristic ");
			String strRawData = "";		
			byte[] data = characteristic.getValue();
		    UUID uuid = characteristic.getUuid();
			
			// Null payloads and notifications from other characteristics are ignored.
			if ((data != null) && (UUID_BC418_NOTIFY_CHARACTERISTIC.equals(uuid)))
			{
				strRawData = byte2hex(new byte[] {data[0]});
				
				Log.d(TAG, "data.length =" + data.length + " raw data=" + strRawData);
				// Every packet of the measurement begins with 0xBB and carries its index in
				// data[1]; any other first byte goes to the check at the end.
				if (data[0] == (byte)0xBB)
				{
					switch (data[1])
					{
							// Indexes 1 and 6 to 11 carry nothing that is read here and only add
							// to the counter.
							case 1:
							intPacket_counter += data[1];
							break;
							
							case 2:
							intPacket_counter += data[1];
							
							// Fields are ASCII digits, so subtracting 48 (the code of '0') gives
							// each digit's value.
							mBody_type = (data[3] - 48);
							mGender = (data[5] - 48);
							mHeight = ((data[7] - 48) * 10000) + ((data[8] - 48) * 1000) + ((data[9] - 48) * 100) + ((data[10] - 48) * 10) + (data[11] - 48);
							// Three integer digits plus one tenth digit, with index 16 skipped;
							// for example '0','6','8' and '4' give 68.4.
							mWeight = (float) (((data[13] - 48) * 100.0) + ((data[14] - 48) * 10.0) + (data[15] - 48) + ((data[17] - 48) * 0.1));
							// Only the tens digit is set here, and packet 3 adds the units and
							// tenths, so 3 must arrive after 2 in the same sequence; '2' here then
							// '3' and '5' in packet 3 give 23.5.
							mBody_fat_percentage = ((data[19] - 48) * 10);
							break;
							
							case 3:
							intPacket_counter += data[1];
							mBody_fat_percentage = (float)(mBody_fat_percentage + (data[2] - 48) + ((data[4] - 48) * 0.1));
							mFat_mass = (float)(((data[6] - 48) * 100) + ((data[7] - 48) * 10) + (data[8] - 48) + ((data[10] - 48) * 0.1));
							mFat_free_mass = (float)(((data[12] - 48) * 100) + ((data[13] - 48) * 10) + (data[14] - 48) + ((data[16] - 48) * 0.1));
							// Hundreds and tens only; packet 4 adds the units and tenths in the
							// same way as body fat.
							mBody_water_mass = (((data[18] - 48) * 100) + ((data[19] - 48) * 10));
							break;
							
							case 4:
							intPacket_counter += data[1];
							mBody_water_mass = (float)( mBody_water_mass + (data[2] - 48) + ((data[4] - 48) * 0.1));
							mAge =(((data[6] - 48) * 10) + (data[7] - 48));
							mBMI = (float)(((data[9] - 48) * 100) + ((data[10] - 48) * 10) + (data[11] - 48) + ((data[13] - 48) * 0.1));
							mBMR = (((data[15] - 48) * 10000) + ((data[16] - 48) * 1000) + ((data[17] - 48) * 100) + ((data[18] - 48) * 10 )+ (data[19] - 48));
							// The five-digit raw value is scaled by 0.239 and rounded, so 07000
							// becomes 7000 × 0.239 = 1673.
							mBMR = Math.round(mBMR * 0.239);
							break;
							
							case 5:
							intPacket_counter += data[1];
							
							// Three digits, used as the divisor in the visceral formula in packet
							// 12.
							mBody_impedance = (((data[3] - 48) * 100) + ((data[4] - 48) * 10) + (data[5] - 48));
							break;
							
							case 6:
							intPacket_counter += data[1];
							break;
							
							case 7:
							intPacket_counter += data[1];
							break;
							
							case 8:
							intPacket_counter += data[1];
							break;
							
							case 9:
							intPacket_counter += data[1];
							break;
							
							case 10:
							intPacket_counter += data[1];
							break;
							
							case 11:
							intPacket_counter += data[1];
							break;
							
							case 12:
							intPacket_counter += data[1];
							
							// Muscle_mass stays local and only feeds the bone estimate; it is not
							// stored or reported.
							double Muscle_mass = 0;
							double bone = 0;
							double VF = 0;
							double vF_tmp = 0;
							
							// mGender comes from packet 2, and a value of 1 selects the first
							// formula: weight 70 and fat 20 give 66.5 − 13.3 − 0.13 = 53.07, and
							// then bone 0.116 + 0.0525 × 53.07 ≈ 2.90.
							if (mGender == 1)
							{
								Muscle_mass = (0.95 * mWeight) - (mWeight * (0.0095 * mBody_fat_percentage)) - 0.13;
							}
							else
							{
								Muscle_mass = 1.13+(0.914 * mWeight) - (mWeight * (0.00914 * mBody_fat_percentage));
							}
							
							if (mGender == 1)
							{
								bone = (0.116 + (0.0525 * Muscle_mass));
								mBone = (float) bone;
							}
							else
							{
								bone = (-1.22+(0.0944 * Muscle_mass));
								mBone = (float)bone;
							}
							
							// Unlike the muscle and bone branches, this one uses the gender and
							// age from setUserInfo, combined with the BMI from packet 4 and the
							// impedance from packet 5.
							if (intGender == 1)
							{
								vF_tmp = (0.758 * mBMI) - ((105.877 * mBMI) / mBody_impedance) + (0.15 * intAge) - 9.486;
							}
							else
							{
								vF_tmp = (0.533 * mBMI) - ((50.883 * mBMI) / mBody_impedance) + (0.05 * intAge) - 6.819;
							}
							
							// Results of 2 or more are rounded down to a half step, so 7.8 becomes
							// 7.5 and 7.3 becomes 7; anything below 2 becomes 1.
							if (vF_tmp >= 2)
							{
								if ((vF_tmp - Math.floor(vF_tmp)) >= 0.5)
								{
									VF = Math.floor(vF_tmp) + 0.5;
								}
								else
								{
									VF = Math.floor(vF_tmp);
								}
							}
							else
							{
								VF = 1;
							}
							
							mVF = (float)VF;
							
							Log.d(TAG, "mBody_impedance: " + mBody_impedance + ", mBone: " + mBone);
							Log.d(TAG, "mBody_fat_percentage: " + mBody_fat_percentage + ""+mFat_mass);
							Log.d(TAG, "mFat_free_mass: " + mFat_free_mass + ""+mVF);
							Log.d(TAG, "mBody_water_mass: " + mBody_water_mass + ", mAge: " + mAge);
							Log.d(TAG, "" + mBMI + ""+mBMR);
							Log.d(TAG, "" +mWeight+ "" + mHeight);
							Log.d(TAG, "gender: " + mGender + ", mBody_type: " + mBody_type);
							
							//Packet counter 78
							if (intPacket_counter == 0x4e)
							{
								// The clear command is written before the data is delivered and
								// the link is dropped.
								cmd_clear(bluetoothGatt);
								
								WeightScaleData wsData;
								wsData = new WeightScaleData(mBody_fat_percentage, mWeight, mBMI,
										mFat_free_mass, mBone, mBody_water_mass, mBMR, 
										mBody_impedance, mVF);
								
								bleManagerCallback.doReceiveLogMessage("Gender=" + intGender + " Age=" + intAge + " Height=" + dblHeight +
										" Weight="+mWeight+""+mBody_fat_percentage+" Muscle="+mFat_mass+""+mBMI+" BasalMetabolism=" + mBMR +" Bone="+mBone+" BodyWater="+mBody_water_mass+""+mVF);
			
								bleManagerCallback.doReceiveWeightScaleMeasurementData(device, wsData);
								
								bluetoothGatt.disconnect();
								Log.d(TAG, "");
							}
							else
							{
								Log.d(TAG, "");
								// On a mismatch the sum restarts and the read is requested again
								// after one second, so the scale resends the whole sequence.
								intPacket_counter = 0;
								mHandler.postDelayed(new Runnable()
								{
									public void run()
									{
										cmd_read(bluetoothGatt);
									}
								}, 1000);
							}
							break;
							
							default:
							break;
					}
				}
				else
				{
					// A non-0xBB packet whose first three bytes match this fixed pattern also ends
					// the connection.
					if ((data[0] == (byte)0x43) && (data[1] == (byte)0x4E) && (data[2] == (byte)0x34))
					{
						bluetoothGatt.disconnect();
					}
				}
			}
		}
			
		public void onReceiveCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, BluetoothDevice device)
		{
			Log.d(TAG, "onReceiveCharacteristicWrite ");
		}
	};

	/**
	 * Hands the scale name, the service UUID and the callback above to BleDevice.
	 */
	public BleDevice bleDevice = new BleDevice(strName,  
										UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);

	
	/**
	 * cmd_read
	 * 
	 */
	private void cmd_read(BluetoothGatt bleGatt)
	{
		// Written 1600 ms after service discovery and again 1000 ms after each incomplete
		// sequence.
		byte[] bytData = new byte[] {
			
		};

		writeCommand(bleGatt, bytData);
	}

	/**
	 * cmd_clear
	 * 
	 */
	private void cmd_clear(BluetoothGatt bleGatt)
	{
		// Written only after a complete sequence, just before the data is delivered and the link
		// is closed.
		byte[] bytData = new byte[] {
			
		};

		writeCommand(bleGatt, bytData);
	}

	
	private void writeCommand(BluetoothGatt bleGatt, byte[] bytCmd)
	{
		BluetoothGattCharacteristic mDeviceCharacteristic = null;
		// Only the first service whose UUID matches is used; if none matches, nothing is written.
		Iterator<BluetoothGattService> services			  = bleGatt.getServices().iterator();
		
		while (services.hasNext())
		{
			BluetoothGattService gattService = services.next();
					
			if (!UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid()))
			{
				continue;
			}
						
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BC418_WRITE_CHARACTERISTIC);
			mDeviceCharacteristic.setValue(bytCmd);
			bleGatt.writeCharacteristic(mDeviceCharacteristic);
			Log.d(TAG, "writeCommand " + bytCmd[0]);
			break;
		}
	}

	
	/**
	 * Enables notifications on the scale's notify characteristic.
	 */
	private void setNotify(BluetoothGatt bleGatt)
	{
		BluetoothGattCharacteristic mDeviceCharacteristic = null;
		Iterator<BluetoothGattService> services			  = bleGatt.getServices().iterator();
		
		Log.d(TAG, "setNotify: 1");
		while (services.hasNext())
		{
			BluetoothGattService gattService = services.next();
			Log.d(TAG, "setNotify: 2"+ gattService.getUuid());
			if (!UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid()))
			{
				continue;
			}
			
			Log.d(TAG, "setNotify: 2");
			mDeviceCharacteristic = gattService.getCharacteristic(UUID_BC418_NOTIFY_CHARACTERISTIC);
			Log.d(TAG, "setCharacteristicNotification ");
			// Writing ENABLE_NOTIFICATION_VALUE to the client configuration descriptor makes the
			// scale send notifications; the setCharacteristicNotification call below makes Android
			// deliver them to the callback.
			BluetoothGattDescriptor descriptor = mDeviceCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);

			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			bleGatt.writeDescriptor(descriptor);
			bleGatt.setCharacteristicNotification(mDeviceCharacteristic, true);
			break;
		}
	}

	/**
	 * setUserInfo
	 */
	public void setUserInfo(int gender, int age, double height)
	{
		// Must run before packet 12 arrives for the visceral value to use these figures.
		intGender = gender;
		intAge = age;
		dblHeight = height;
	}

	/**
	 * string To byte
	 */
	public byte[] hexStringToByte(String hex) 
	{
		// Two characters per byte with the high nibble first, so "1A" gives 0x1A; a trailing odd
		// character is dropped by the integer division.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] arrChar = hex.toCharArray();
				
		for(int i = 0; i < len; i++)
		{
			result[i] = (byte)((to_Byte(arrChar[i * 2]) << 4) | to_Byte(arrChar[i * 2 + 1]));
		}
		
		return result;
	}
	
	/**
	 * char To byte
	 */
	public byte to_Byte(char c)
	{		
		// Only the digits and uppercase A–F are in the lookup string, so any other character gives
		// -1.
		byte b = (byte)"0123456789ABCDEF".indexOf(c);
		return b;
	}

	/**
	 * byte To string
	 */
	public static String byte2hex(byte[] buffer) 
	{
		String h = "";

	    for(int i = 0; i < buffer.length; i++) 
	    {
	        // Masking with 0xFF stops sign extension, and single digits are padded with a zero, so
	        // (byte)0xBB gives "bb" and 5 gives "05".
	        String temp = Integer.toHexString(buffer[i] & 0xFF);
	        
	        if(temp.length() == 1) 
	        {
	            temp = "0" + temp;
	        }
	        
	        h = h + temp;
	    }
	    
	    return h;
	}
}
