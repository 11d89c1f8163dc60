/*
 * Drives one family of Bluetooth LE body-composition scales through a BleDevice whose callback
 * runs the session. After service discovery, a shared Handler enables indications at 500 ms and
 * writes a one-byte command at 1000 ms. Each completed write is read back 500 ms later. Each scale
 * notification of at least 17 bytes is decoded into weight and resistance, combined with the
 * stored user profile by GoldenBFA, and delivered to the BleManagerCallback as WeightScaleData
 * plus a log line. setUserInfo changes the profile that later measurements use, and subclasses
 * register the same callback under other device names.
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

import com.elrevik.api.BFA_Data;
import com.elrevik.api.GoldenBFA;
import com.meldarix.api.BleDevice;
import com.meldarix.api.BleDeviceCallback;
import com.meldarix.api.BleManagerCallback;
import com.meldarix.api.WeightScaleData;

import java.util.List;
import java.util.UUID;

/**
 * Holds the GATT setup steps, the measurement decoder and the user profile they read; one instance
 * serves one scale session because the profile fields are per instance.
 */
@SuppressLint("NewApi")
public class WS0202B00000000BleDevice {
    private static String TAG = "WS0202B00000000BleDevice";
    /**
     * Device name handed to BleDevice together with the scale service UUID and mBleDeviceCallback.
     */
    private static String strName = "0202B 00000000";
    /**
     * Public so the name-only subclasses can build their own BleDevice for the same service.
     */
    public static final UUID UUID_WEIGHT_SCALE_SERVICE = UUID.fromString("000078a2-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_NOTIFY_CHARACTERISTIC = UUID.fromString("00008a21-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_WEIGHT_SCALE_WRITE_CHARACTERISTIC = UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID .fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_DEVICE_INFORMATION_SERVICE = UUID .fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID UUID_MANUFACTURER_NAME_CHARACTERISTIC = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
     * created on a thread that has one; every delayed GATT step runs there.
     */
    private Handler mHandler = new Handler();

    /**
     * Profile defaults used until setUserInfo is called; gender 1 selects the second visceral-fat
     * coefficient set below.
     */
    private int intAge = 35;
    private int intGender = 1;
    private double dblHeight = 170;

    public BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "onDiscoverDevice " +device.getName() + " RSSI="+rssi);
        }


        @Override
        public void onConnectDevice(BluetoothDevice device) {
            Log.d(TAG, "onConnectDevice ");
        }


        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
            Log.d(TAG, "onDisconnectDevice ");
        }


        // Splits setup into two delayed steps so the descriptor write is issued 500 ms before the
        // command write, rather than both GATT operations at once.
        @Override
        public void onDiscoverCharacteristicsForService(
                final BluetoothGatt bleGatt,
                BluetoothDevice device,
                List<BluetoothGattService> gattServices) {
            Log.d(TAG, "onDiscoverCharacteristicsForService 2");
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    setNotify(bleGatt);
                }
            }, 500);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    writePassword(bleGatt);
                }
            }, 1000);
        }

        @Override
        public void onUpdateValueForCharacteristic(
                final BluetoothGatt bleGatt,
                BluetoothDevice device,
                BluetoothGattCharacteristic gattCharacteristic,
                BleManagerCallback callback) {
            Log.d(TAG, "onUpdateValueForCharacteristic ");



            // Only the scale's notify characteristic and the manufacturer-name characteristic are
            // handled; any other UUID is ignored.
            if (UUID_WEIGHT_SCALE_NOTIFY_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
                byte[] bytData = gattCharacteristic.getValue();
                // Needs at least 17 bytes because indexes up to 16 are read below; shorter or null
                // values produce no measurement.
                if (bytData != null && bytData.length > 16){
                    Log.d(TAG, "data.length =" + bytData.length + " raw data=");
                    for (int j = 0; j < bytData.length; j++) {
                        Log.d(TAG, "," + bytData[j]);

                    }
                    // Formatting each byte as two hex digits and parsing it back turns signed
                    // bytes into unsigned 0 to 255, so 0xFE becomes 254, not -2.
                    final StringBuilder stringBuilder = new StringBuilder(bytData.length);
                    for(byte byteChar : bytData)
                        stringBuilder.append(String.format("%02X ", byteChar));



                    String [] strData = stringBuilder.toString().split(" ");

                    // Every body-composition value starts at 0.0 and stays there unless GoldenBFA
                    // is available and resistance is positive.
                    double dblWeight, dblPBF = 0.0 , dblBMI = 0.0, dblBasalMetabolism = 0.0, dblMuscle = 0.0, dblBone = 0.0, dblBodyWater = 0.0, dblVF = 0.0;
                    int intResistance = 0;


                    // Weight is a 24-bit little-endian mantissa in bytes 1..3 with a signed
                    // power-of-ten exponent in byte 4.
                    int intMantissaData = Integer.valueOf(strData[1], 16) + Integer.valueOf(strData[2], 16) * 256;

                    int intMantissa2Data = Integer.valueOf(strData[3], 16);

                    int intExponentData = Integer.valueOf(strData[4], 16);
                    // Exponent byte is two's complement: 0xFE is -2, negated to 2, so mantissa
                    // 7000 with 0xFE gives 70.00.
                    intExponentData = -(byte) intExponentData;

                    // The third byte adds multiples of 65536, so bytes 58 1B 00 with exponent 0xFE
                    // give (0x1B58 + 0) / 100 = 70.0.
                    dblWeight = (intMantissaData + intMantissa2Data*Math.pow(2, 16)) / Math.pow(10, intExponentData);


                    // Resistance uses the same layout in bytes 13 to 16: a 24-bit little-endian
                    // mantissa with a signed exponent byte.
                    intMantissaData = Integer.valueOf(strData[13], 16) + Integer.valueOf(strData[14], 16) * 256;

                    intMantissa2Data = Integer.valueOf(strData[15], 16);

                    intExponentData = Integer.valueOf(strData[16], 16);
                    intExponentData = -(byte) intExponentData;

                    // Truncated to int, so F4 01 00 00 gives 500 / 10^0 = 500 ohms, and a
                    // fractional result loses its decimals.
                    intResistance = (int)((intMantissaData + intMantissa2Data*Math.pow(2, 16)) / Math.pow(10, intExponentData));



                    GoldenBFA goldenBFA = GoldenBFA.getInstance();
                    // GoldenBFA receives the whole unsigned frame, not the decoded weight, plus
                    // height, age and gender from the profile.
                    int[] intData = new int[strData.length];
                    for (int i = 0; i < strData.length; i++)
                        intData[i] = Integer.valueOf(strData[i], 16);

                    // If no GoldenBFA instance exists, only weight and resistance are reported and
                    // BMI stays 0.0.
                    if (goldenBFA != null) {
                        BFA_Data data = goldenBFA.GetBFA(intData, dblHeight, intAge, intGender);
                        dblBMI = data.getBMI();
                        // Zero resistance leaves everything except BMI at zero, and the guard also
                        // keeps the visceral-fat formula from dividing by zero.
                        if (intResistance > 0) {
                            dblPBF = data.getPBF();
                            // Negative fat percentages from the analyzer are clamped to 0.
                            if (dblPBF < 0) dblPBF = 0;
                            dblMuscle = data.getMuscleWeight();
                            dblBasalMetabolism = data.getBasalMetabolism();
                            dblBone = data.getBone();
                            dblBodyWater = data.getBodyWaterRatio();

                            double VF_tmp = 0;

                            // Gender 0 uses the first coefficient set, and any other value uses
                            // the second.
                            if (intGender == 0) {
                                VF_tmp = (0.758 * dblBMI - 105.877 * dblBMI / intResistance + 0.15 * intAge - 9.486);
                            } else {
                                VF_tmp = (0.533 * dblBMI - 50.883 * dblBMI / intResistance + 0.05 * intAge - 6.819);

                            }
                            // Values of 2.0 or more round down to the nearest half, so 7.8 gives
                            // 7.5 and 7.3 gives 7.0; anything below 2.0, including negatives,
                            // becomes 1.0.
                            if (VF_tmp >= 2.0) {
                                if (VF_tmp - Math.floor(VF_tmp) >= 0.5)
                                    VF_tmp = Math.floor(VF_tmp) + 0.5;
                                else
                                    VF_tmp = Math.floor(VF_tmp);
                            }
                            else
                                VF_tmp = 1.0;
                            dblVF = VF_tmp;
                        }
                    }

                    WeightScaleData wsData = new WeightScaleData(dblPBF, dblWeight, dblBMI, dblMuscle, dblBone,
                            dblBodyWater, dblBasalMetabolism, intResistance, dblVF);


                    // Log text is sent before the measurement so that a listener sees the inputs
                    // and results of the same reading.
                    callback.doReceiveLogMessage(
                            "Gender=" + intGender + " Age=" + intAge + " Height=" + dblHeight
                                    + " Weight=" + dblWeight
                                    + " R=" + intResistance
                                    + " PBF=" + dblPBF + " Muscle=" + dblMuscle
                                    + " BMI=" + dblBMI
                                    + " BasalMetabolism=" + dblBasalMetabolism
                                    + " Bone=" + dblBone
                                    + " BodyWater=" + dblBodyWater
                                    + " VF=" + dblVF
                    );

                    // Delivered once per notification; the decoder keeps no state between
                    // notifications.
                    callback.doReceiveWeightScaleMeasurementData(device, wsData);
                }
                else
                    return;
            }
            else if (UUID_MANUFACTURER_NAME_CHARACTERISTIC.equals(gattCharacteristic.getUuid())) {
                byte[] bytData = gattCharacteristic.getValue();

                // Decodes the name with the platform default charset, and disconnects the link
                // when the name lacks the "GSH" prefix; a null or empty value is ignored.
                if (bytData != null && bytData.length > 0) {
                    Log.i(TAG, "MANUFACTURER_NAME_CHARACTERISTIC:" + new String(bytData));
                    if (!new String(bytData).startsWith("GSH"))
                        bleGatt.disconnect();
                }
                return;
            }
            else
                return;



        }

        // Schedules a read of the written characteristic on the Handler 500 ms after each write
        // completes.
        @Override
        public void onReceiveCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, BluetoothDevice device) {
            Log.i(TAG, "onReceiveCharacteristicWrite");
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    gatt.readCharacteristic(characteristic);
                }
            }, 500);
        }
    };

    /**
     * Built during field initialization, after mBleDeviceCallback exists, so it never receives a
     * null callback.
     */
    public BleDevice bleDevice = new BleDevice(strName, UUID_WEIGHT_SCALE_SERVICE.toString(), mBleDeviceCallback);

    /**
     * Sends the single byte 0x02 to the scale's write characteristic; it runs 500 ms after
     * indication setup has been started.
     */
    private void writePassword(final BluetoothGatt bleGatt){

        byte[] bytWriteValue = new byte[1];
        bytWriteValue[0] = 0x02;
        writeCommand(bleGatt, bytWriteValue);
    }

    private void readManufacturerName(final  BluetoothGatt bleGatt){
        BluetoothGattCharacteristic mDeviceCharacteristic;
        List<BluetoothGattService> gattServices = bleGatt.getServices();
        for (BluetoothGattService gattService : gattServices) {


            if (UUID_DEVICE_INFORMATION_SERVICE.equals(gattService.getUuid())) {
                mDeviceCharacteristic = gattService
                        .getCharacteristic(UUID_MANUFACTURER_NAME_CHARACTERISTIC);
                bleGatt.readCharacteristic(mDeviceCharacteristic);
                break;
            }

        }
    }

    private void writeCommand(final  BluetoothGatt bleGatt, byte[] bytCmd){
        BluetoothGattCharacteristic mDeviceCharacteristic;
        List<BluetoothGattService> gattServices = bleGatt.getServices();
        for (BluetoothGattService gattService : gattServices) {


            // Only the first service matching the scale UUID is used; if none is found, nothing is
            // written.
            if (UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid())) {
                mDeviceCharacteristic = gattService
                        .getCharacteristic(UUID_WEIGHT_SCALE_WRITE_CHARACTERISTIC);
                mDeviceCharacteristic.setValue(bytCmd);
                bleGatt.writeCharacteristic(mDeviceCharacteristic);
                Log.d(TAG, "writeCommand "+bytCmd);
                break;
            }
        }
    }

    private void setNotify(final  BluetoothGatt bleGatt) {
        BluetoothGattCharacteristic mDeviceCharacteristic;
        BluetoothGattDescriptor descriptor;
        List<BluetoothGattService> gattServices = bleGatt.getServices();
        for (BluetoothGattService gattService : gattServices) {


            // Enables the characteristic locally first, and writes the descriptor only when that
            // succeeds.
            if (UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid())) {
                mDeviceCharacteristic = gattService
                        .getCharacteristic(UUID_WEIGHT_SCALE_NOTIFY_CHARACTERISTIC);
                if (bleGatt.setCharacteristicNotification(
                        mDeviceCharacteristic, true)) {
                    Log.d(TAG, "setCharacteristicNotification ");
                    descriptor = mDeviceCharacteristic
                            .getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    // Requests indications, not plain notifications, through the configuration
                    // descriptor.
                    descriptor .setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    bleGatt.writeDescriptor(descriptor);
                }
                break;
            }
        }
    }

    /**
     * Affects only measurements decoded after the call; height is in centimetres and gender must
     * match the 0/other convention of the visceral-fat formula.
     */
    public void setUserInfo(int gender, int age, double height){

        intGender         = gender;
        intAge            = age;
        dblHeight         = height; // cm
    }

}
