/*
 * Drives a Bluetooth LE body-composition scale: once services are discovered it turns on
 * indications for three characteristics of one vendor service, then writes the current time to the
 * scale, and it decodes the frames the scale sends back. A user-info frame (command byte 192) is
 * compared with the stored profile, and the class answers with either a disconnect command or a
 * profile write. A measurement frame supplies weight and impedance, plus a BMI computed from the
 * stored height. An appended frame supplies body-composition values, and BMR and visceral fat are
 * estimated locally when the scale sends none. Measurement and appended frames share instance
 * fields, so results from an appended frame depend on the most recent measurement frame, and
 * results go to the BleManagerCallback passed with each update.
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

import java.util.List;
import java.util.UUID;

/**
 * Not a BleDevice subclass; it owns a BleDevice built in the constructor and supplies the callback
 * that object uses for scan, connect, discovery and value events.
 */
@SuppressLint("NewApi")
public class WSGBP950BleDevice  {
    private static String TAG = WSGBP950BleDevice.class.getSimpleName();
    //for the delayed setup steps after service discovery
    private Handler mHandler = new Handler();
    /**
     * Device name passed to the BleDevice constructor along with the service UUID.
     */
    private static String strName = "G-950";
    /**
     * User slot as last reported by the scale. The measurement and appended handlers reset it to 0
     * before reading it, so it stays 0 when their flag for it is clear, and the profile write
     * sends it back as one byte.
     */
    private int intUserId;
    /**
     * Weight from the latest measurement frame, kept so that the appended frame's BMR fallback and
     * its report can use it.
     */
    private double dblWeight;
    /**
     * Impedance from the latest measurement frame; it is 0 when that frame lacks it, which drives
     * the fallback visceral-fat estimate down to 1.
     */
    private double dblImpedance;
    /**
     * BMI from the latest measurement frame, computed from weight and the stored profile height,
     * not from anything the scale sends.
     */
    private double dblBMI;
    /**
     * Profile defaults (age 35, gender 1, height 170 cm) are used until the public setUserInfo
     * overwrites them. Gender 0 maps to scale code 1, and any other value maps to 2.
     */
    private int intUserAge = 35;
    private int intUserGender = 1;
    private double dblUserHeight = 170.0;// in cm
    /**
     * Set when the scale's user-info frame reports no height, age or gender; from then on each
     * measurement frame is reported at once with only weight and BMI. Only the user-info branch
     * assigns it.
     */
    boolean blnWeightOnly;

    /**
     * Body-composition results from the appended frame. Each is reset to 0 per frame and left at 0
     * when its flag bit is clear, before the BMR and visceral-fat fallbacks run.
     */
    private int intBasalMetabolism; // BMR
    private double dblBodyFatRatio;
    private double dblBodyWaterRatio;
    private double dblVF;
    private double dblMuscleMassRatio;
    private double dblBone;

    // constants
    private static final UUID UUID_WEIGHT_SCALE_SERVICE =
            UUID.fromString("000078f2-0000-1000-8000-00805f9b34fb");

    // Characteristics for weight scale device
    private static final UUID UUID_WEIGHT_SCALE_DOWNLOAD_INF_CHARACTERISTIC =
            UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb");

    /**
     * Channel on which the scale sends user-info frames, whose first byte is 192.
     */
    private static final UUID UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC =
            UUID.fromString("00008a82-0000-1000-8000-00805f9b34fb");

    /**
     * Measurement frames: weight, optional time, weight difference, impedance, user id and status.
     */
    private static final UUID UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC =
            UUID.fromString("00008a24-0000-1000-8000-00805f9b34fb");

    /**
     * Appended frames: time, then flagged body-composition values.
     */
    private static final UUID UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC =
            UUID.fromString("00008a22-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_WEIGHT_SCALE_FEATURE_CHARACTERISTIC =
            UUID.fromString("00008a20-0000-1000-8000-00805f9b34fb");

    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"); // Client Characteristic Configuration

    /**
     * write command
     */
    private void writeCommand(BluetoothGatt bleGatt, byte[] bytCmd) {
        // Writes to the download characteristic of the first service carrying the scale's UUID; if
        // no such service was discovered, nothing is written and the call simply returns.
        List<BluetoothGattService> gattServices = bleGatt.getServices();
        for(BluetoothGattService gattService:gattServices)
        {
            if(UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid()))
            {
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(UUID_WEIGHT_SCALE_DOWNLOAD_INF_CHARACTERISTIC);
                mDeviceCharacteristic.setValue(bytCmd);
                bleGatt.writeCharacteristic(mDeviceCharacteristic);
                Log.d(TAG,"writeCommand " + bytCmd);
                break;
            }
        }
    }
    /**
     * Turns on local delivery for the given characteristic in the scale's service. Only if that
     * succeeds does it write the configuration descriptor, so that the scale starts sending.
     */
    private void setNotify(BluetoothGatt bleGatt,UUID uuid) {
        List<BluetoothGattService> gattServices = bleGatt.getServices();
        for(BluetoothGattService gattService:gattServices)
        {
            if(UUID_WEIGHT_SCALE_SERVICE.equals(gattService.getUuid()))
            {
                BluetoothGattCharacteristic mDeviceCharacteristic = gattService.getCharacteristic(uuid);
                if (bleGatt.setCharacteristicNotification(mDeviceCharacteristic, true)) {
                    Log.d(TAG,"setCharacteristicNotification "+uuid.toString());
                    BluetoothGattDescriptor descriptor = mDeviceCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                    // Indication is requested for every characteristic passed in; unlike
                    // notifications, indications are acknowledged by the receiving side.
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    bleGatt.writeDescriptor(descriptor);
                }
                break;
            }
        }
    }

    /**
     * Sends command 2 followed by the current Unix time in seconds, least significant byte first.
     */
    private void setUTC(BluetoothGatt bleGatt)
    {
        Log.d(TAG,"setUTC");
        long lngTime = System.currentTimeMillis();
        lngTime=lngTime/1000;
        // The seconds value is turned into hex text and parsed back two digits at a time, which
        // yields its big-endian bytes; an odd digit count gives the lone leading digit a byte of
        // its own.
        char[] chrTimeHex = Integer.toHexString((int)lngTime).toCharArray();
        byte[] bytTime= new byte[4];
        bytTime[0]=0;bytTime[1]=0;bytTime[2]=0;bytTime[3]=0;
        int intTimeCount=0;
        String strTemp2;
        int intTimeNo;
        // Right-aligns the bytes in the 4-byte buffer: 0x1A2B3C has 6 hex digits, so writing
        // starts at index 4 - 3 = 1, giving {0x00,0x1A,0x2B,0x3C}.
        intTimeCount=4-((chrTimeHex.length + 1) / 2);
        for(int intTempCount2=0;intTempCount2 < chrTimeHex.length;intTempCount2++) {
            strTemp2=""+chrTimeHex[intTempCount2];
            // With an odd count such as "abc", the first pass takes "a" alone (index 4 - 2 = 2
            // gets 0x0A), and the next pass takes the pair "bc" (0xBC at index 3).
            if((chrTimeHex.length % 2 == 1) && (intTempCount2==0)){
                //do nothing
            }
            else
            {
                // The pre-increment consumes the second digit here, so the loop's own increment
                // then moves on to the next pair.
                strTemp2 += chrTimeHex[++intTempCount2];
            }
            intTimeNo = Integer.parseInt(strTemp2, 16);
            intTimeNo = intTimeNo & 0xFF;
            bytTime[intTimeCount++] = new Integer(intTimeNo).byteValue();
        }
        // Reversing the order puts the low byte first: {0x00,0x1A,0x2B,0x3C} is sent as
        // {2,0x3C,0x2B,0x1A,0x00}.
        byte[] bytWriteValue = {2,bytTime[3],bytTime[2],bytTime[1],bytTime[0]};
        writeCommand(bleGatt,bytWriteValue);
    }


    /**
     * Sends the stored profile as the 7-byte frame {81, 7, user id, gender code, age, height low
     * byte, height high bits or'ed with 0xD0}. Height goes in whole millimetres, split into bytes
     * by the same hex-text method as setUTC.
     */
    private void setUserInfo(BluetoothGatt bleGatt)
    {
        Log.d(TAG,"setUserInfo");
        char[] chrHeight;
        double dblHeightmm = dblUserHeight*10;
        chrHeight = Integer.toHexString((int)dblHeightmm).toCharArray();
        byte[] bytHeight= new byte[2];
        bytHeight[0]=0;bytHeight[1]=0;
        int intHeightCount=0;
        String strTemp;
        int intHeightNo;
        // 170 cm gives 1700 mm, hex "6a4" (3 digits), so writing starts at 2 - 2 = 0 and bytHeight
        // becomes {0x06, 0xA4}, most significant byte first.
        intHeightCount=2-((chrHeight.length + 1) / 2);
        for(int intTempCount=0;intTempCount < chrHeight.length;intTempCount++){
            strTemp=""+chrHeight[intTempCount];
            if((chrHeight.length % 2 == 1) && (intTempCount==0)){
                ;
            }
            else
            {
                strTemp += chrHeight[++intTempCount];
            }
            intHeightNo = Integer.parseInt(strTemp, 16);
            intHeightNo = intHeightNo & 0xFF;
            bytHeight[intHeightCount++] = new Integer(intHeightNo).byteValue();
        }
        byte bytGender;
        if(intUserGender == 0)
        {
            bytGender = new Integer(1).byteValue();// scale gender code: 1 for user gender 0, 2 otherwise
        }
        else
        {
            bytGender = new Integer(2).byteValue();
        }
        // The low byte goes first, then the high byte with 0xD0 or'ed in; for 1700 mm the last two
        // bytes are 0xA4, 0xD6. The user id is the one the user-info frame just reported.
        byte[] bytWriteValue = {81,7,(byte)intUserId,bytGender,(byte)intUserAge,bytHeight[1],(byte)(bytHeight[0] | 0xd0)};
        writeCommand(bleGatt,bytWriteValue);
    }

    /**
     * Single-byte command 0x22, sent when the scale's profile needs no update.
     */
    private void setDisconnectCmd(BluetoothGatt bleGatt)
    {
        Log.d(TAG,"setDisconnectCmd");
        byte[] bytWriteValue = {0x22};
        writeCommand(bleGatt,bytWriteValue);
    }

    //sets the user profile used for the calculations and sent to the scale
    public void setUserInfo(int gender, int age, double height)
    {
        // Height is in centimetres: it is used as-is for BMI and the profile match, and multiplied
        // by 10 and truncated when sent. The new values apply to frames handled after this call.
        intUserGender = gender;
        intUserAge = age;
        dblUserHeight = height;
    }

    /**
     * Callback handed to BleDevice; its discovery and value methods carry the whole setup and
     * decode sequence.
     */
    public  BleDeviceCallback.bleDeviceCallback mBleDeviceCallback = new BleDeviceCallback.bleDeviceCallback() {
        @Override
        public void onDiscoverDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.d(TAG, "onDiscoverDevice "+device.getName()+" RSSI="+rssi);
        }

        @Override
        public void onConnectDevice(BluetoothDevice device) {
            Log.d(TAG, "onConnectDevice ");

        }

        @Override
        public void onDisconnectDevice(BluetoothDevice device) {
            Log.d(TAG, "onDisconnectDevice ");

        }

        // Android's BluetoothGatt runs one operation at a time and rejects a new write while one
        // is pending. So the three indication setups and the time write are spaced at 0, 300, 600
        // and 1000 ms instead of being issued back to back.
        @Override
        public void onDiscoverCharacteristicsForService(final BluetoothGatt bleGatt,BluetoothDevice device,List<BluetoothGattService> gattServices) {
            Log.d(TAG, "onDiscoverCharacteristicsForService ");
            setNotify(bleGatt,UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt,UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC);
                }
            }, 300);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotify(bleGatt,UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC);
                }
            }, 600);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The time is written only after all three subscriptions have been requested.
                    setUTC(bleGatt);
                }
            }, 1000);

        }

        // Dispatches on the characteristic UUID. Each branch reads the value one byte at a time,
        // with intCount as the running offset, and parses only the fields whose mask bit is set,
        // so each field's offset depends on which earlier bits were set.
        @Override
        public void onUpdateValueForCharacteristic(final BluetoothGatt bleGatt,BluetoothDevice device,BluetoothGattCharacteristic gattCharacteristic,
                                                   BleManagerCallback callback) {
            Log.d(TAG, "onUpdateValueForCharacteristic "+gattCharacteristic.getUuid());
            if(UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
            {
                byte[] bytData = gattCharacteristic.getValue();
                int intCount=0;
                if (bytData != null) {
                    Log.d(TAG,"UUID_WEIGHT_SCALE_UPLOAD_INF_NOTIFY_CHARACTERISTIC"+" data.length =" + bytData.length + " raw data=");
                    for (int i = 0; i < bytData.length; i++) {
                        Log.d(TAG,"," + bytData[i]);
                    }
                    // The first byte is the command; only 192 (0xC0) is handled, and any other
                    // value is ignored.
                    int intCmd = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    if (intCmd == 192) {
                        int intMask;
                        int intGender = 0;
                        int intAge = 0;
                        double dblHeight = 0;
                        int intAthleteActivityLevel = 0;
                        double dblGoalWeight = 0;
                        double dblWeightTemp;
                        double dblWeightTempE;
                        int intUnit = 0;
                        intUserId = 0;

                        // The mask byte and user id always come first. Bits 0x01 to 0x20 then
                        // select gender, age, height (2 bytes), activity level, unit and goal
                        // weight (4 bytes), in that order.
                        intMask = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intUserId = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        if ((intMask & 0x01) != 0) {
                            intGender = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        }
                        if ((intMask & 0x02) != 0) {
                            intAge = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        }
                        if ((intMask & 0x04) != 0) {
                            int intHeightTemp = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                            // Height is 12 bits in millimetres: the low byte plus the second
                            // byte's low nibble shifted up 8, so bytes 0xA4,0x06 give 0x6A4 =
                            // 1700. The division is integer, so 1705 also gives 170.0 cm.
                            intHeightTemp += ((gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) & 0x000F) << 8);
                            dblHeight = intHeightTemp / 10;
                        }
                        if ((intMask & 0x08) != 0) {
                            intAthleteActivityLevel = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        }
                        if ((intMask & 0x10) != 0) {
                            intUnit = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        }
                        if ((intMask & 0x20) != 0) {
                            // Three-byte little-endian mantissa followed by a signed (two's
                            // complement) power-of-ten exponent byte. Bytes
                            // 0x2C,0x1A,0x00,0xFE give 6700 / 10^2 = 67.0.
                            dblWeightTemp = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                            dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                            dblWeightTemp = dblWeightTemp + dblWeightTempE * 256;
                            dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                            dblWeightTemp = dblWeightTemp + (dblWeightTempE * Math.pow(2, 16));
                            dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                            dblWeightTempE = -(byte) dblWeightTempE;

                            dblGoalWeight = dblWeightTemp / Math.pow(10, dblWeightTempE);
                        }
                        Log.d(TAG, " UserId=" + intUserId + " Gender=" + intGender + " Age=" + intAge + " Height=" + dblHeight + " AthleteActivityLevel=" + intAthleteActivityLevel + " Unit=" + intUnit + " GoalWeight=" + dblGoalWeight);
                        //check the weightOnly

                        int intNewUserGender = 0;
                        // Same gender mapping as the profile write, so the scale's gender code can
                        // be compared directly.
                        if (intUserGender == 0) {
                            intNewUserGender = 1;
                        } else {
                            intNewUserGender = 2;
                        }
                        // All three being zero means the scale holds no profile for this user;
                        // results are then reported from the measurement frame alone, and
                        // disconnect is sent. A full match also sends disconnect, and any
                        // difference rewrites the profile through setUserInfo.
                        if ((dblHeight == 0) && (intAge == 0) && (intGender == 0)) {
                            Log.d(TAG, "Weight Only");
                            blnWeightOnly = true;
                            setDisconnectCmd(bleGatt);
                        } else if ((dblHeight == dblUserHeight) && (intAge == intUserAge) && (intGender == intNewUserGender)) {
                            Log.d(TAG, "User Info all match");
                            setDisconnectCmd(bleGatt);
                        } else {
                            Log.d(TAG, "User Info no match");
                            setUserInfo(bleGatt);
                        }
                    }
                }
            }
            else  if(UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
            {
                byte[] bytData = gattCharacteristic.getValue();
                int intCount=0;
                int intUTC = 0;
                double dblWeightDiff = 0;
                int intStatus = 0;
                if (bytData != null) {
                    Log.d(TAG,"UUID_WEIGHT_SCALE_MEASURE_CHARACTERISTIC" + " data.length =" + bytData.length + " raw data=");
                    for (int i = 0; i < bytData.length; i++) {
                        Log.d(TAG,"," + bytData[i]);
                    }
                    int intMask = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    // Bit 0x02 is forced on, so the 4-byte weight difference is always read,
                    // whether or not the scale's mask has it.
                    intMask |= 2; //always parse the weight difference
                    // Weight is always present: a 3-byte little-endian mantissa and a signed
                    // exponent byte. For example, 0xA2,0x02,0x00,0xFF gives 674 / 10^1 = 67.4.
                    double dblWeightTemp = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    double dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    dblWeightTemp = dblWeightTemp + dblWeightTempE * 256;
                    dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    dblWeightTemp = dblWeightTemp + (dblWeightTempE * Math.pow(2, 16));
                    dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    // The byte cast sign-extends, so 0xFF becomes -1, is negated to 1, and the
                    // mantissa is divided by 10.
                    dblWeightTempE = -(byte) dblWeightTempE;

                    dblWeight = dblWeightTemp / Math.pow(10, dblWeightTempE);
                    if ((intMask & 0x01) != 0) {
                        // The time is 4 bytes, least significant first.
                        intUTC = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intUTC += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 8);
                        intUTC += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 16);
                        intUTC += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 24);
                    }
                    if ((intMask & 0x02) != 0) {
                        dblWeightTemp = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTemp = dblWeightTemp + dblWeightTempE * 256;
                        dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTemp = dblWeightTemp + (dblWeightTempE * Math.pow(2, 16));
                        dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTempE = -(byte) dblWeightTempE;
                        dblWeightDiff = dblWeightTemp / Math.pow(10, dblWeightTempE);
                    }
                    // Cleared for each frame, so a frame without impedance leaves 0, which the
                    // appended frame's visceral-fat fallback treats as no impedance.
                    dblImpedance = 0;
                    if ((intMask & 0x04) != 0) {
                        dblWeightTemp = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTemp = dblWeightTemp + dblWeightTempE * 256;
                        dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTemp = dblWeightTemp + (dblWeightTempE * Math.pow(2, 16));
                        dblWeightTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblWeightTempE = -(byte) dblWeightTempE;

                        dblImpedance = dblWeightTemp / Math.pow(10, dblWeightTempE);
                    }
                    intUserId = 0;
                    // Impedance, user id and status are all gated by the same bit 0x04; when it is
                    // clear, none of the three is read.
                    if ((intMask & 0x04) != 0) {
                        intUserId = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    }
                    if ((intMask & 0x04) != 0) {
                        intStatus = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    }
                    // BMI uses the stored height converted from cm to metres: 67 kg at 170 cm
                    // gives 67 / (1.7 * 1.7) ≈ 23.18.
                    dblBMI = dblWeight / ((dblUserHeight / 100) * (dblUserHeight / 100));
                    Log.d(TAG, " Weight=" + dblWeight + " BMI=" + dblBMI + " Utc=" + intUTC +" Impedance=" + dblImpedance + " UserId=" + intUserId + " WeightDiff=" + dblWeightDiff
                            + " Status="+ intStatus + " WeightOnly=" + blnWeightOnly);
                    // This frame is reported only in weight-only mode; otherwise its values wait
                    // in the fields for the appended frame, which reports them together with body
                    // composition.
                    if(blnWeightOnly)
                    {
                        WeightScaleData wsData = new WeightScaleData(0, dblWeight, dblBMI, 0, 0, 0, 0, 0,0);
                        callback.doReceiveWeightScaleMeasurementData(device, wsData);
                    }
                }
            }
            else  if(UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC.equals(gattCharacteristic.getUuid()))
            {
                byte[] bytData = gattCharacteristic.getValue();
                int intCount=0;
                if (bytData != null) {
                    Log.d(TAG,"UUID_WEIGHT_SCALE_APPEND_MEASURE_CHARACTERISTIC"+" data.length =" + bytData.length + " raw data=");
                    for (int i = 0; i < bytData.length; i++) {
                        Log.d(TAG,"," + bytData[i]);
                    }
                    // The mask and a 4-byte little-endian time always lead. Bits 0x01 to 0x80 then
                    // select user id, BMR (2 bytes), body fat, body water, visceral fat, muscle,
                    // bone (2 bytes each) and battery, in that order.
                    int intMask = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    int intUTC = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    intUTC += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 8);
                    intUTC += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 16);
                    intUTC += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 24);
                    intUserId = 0;
                    if ((intMask & 0x01) != 0) {
                        intUserId = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    }
                    intBasalMetabolism = 0;
                    if ((intMask & 0x02) != 0) {
                        intBasalMetabolism += gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intBasalMetabolism += (gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++) << 8);
                    }
                    dblBodyFatRatio = 0;
                    if ((intMask & 0x04) != 0) {
                        // two bytes: 12-bit mantissa, exponent in the high nibble of the second byte
                        dblBodyFatRatio += gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        // intCount is not advanced here, so the next read sees the same second
                        // byte again and takes its exponent from the high nibble.
                        dblBodyFatRatio += ((gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount) & 0x0F) * 256);
                        int intTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        // The byte cast makes the shift arithmetic, so a high nibble of 0xF yields
                        // -1 and a divisor of 10; bytes 0xDB,0xF0 give 219 / 10 = 21.9.
                        intTempE = -((byte) intTempE >> 4);
                        dblBodyFatRatio = (dblBodyFatRatio / (Math.pow(10, intTempE)));
                    }
                    dblBodyWaterRatio = 0;
                    // Body water, visceral fat, muscle and bone use the same two-byte layout as
                    // body fat.
                    if ((intMask & 0x08) != 0) {
                        dblBodyWaterRatio += gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblBodyWaterRatio += ((gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount) & 0x0F) * 256);
                        int intTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intTempE = -((byte) intTempE >> 4);
                        dblBodyWaterRatio = (dblBodyWaterRatio / (Math.pow(10, intTempE)));
                    }
                    dblVF = 0;
                    if ((intMask & 0x10) != 0) {
                        dblVF += gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblVF += ((gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount) & 0x0F) * 256);
                        int intTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intTempE = -((byte) intTempE >> 4);
                        dblVF = (dblVF / (Math.pow(10, intTempE)));
                    }
                    dblMuscleMassRatio = 0;
                    if ((intMask & 0x20) != 0) {
                        dblMuscleMassRatio += gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblMuscleMassRatio += ((gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount) & 0x0F) * 256);
                        int intTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intTempE = -((byte) intTempE >> 4);
                        dblMuscleMassRatio = (dblMuscleMassRatio / (Math.pow(10, intTempE)));
                    }
                    dblBone = 0;
                    if ((intMask & 0x40) != 0) {
                        dblBone += gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        dblBone += ((gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount) & 0x0F) * 256);
                        int intTempE = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                        intTempE = -((byte) intTempE >> 4);
                        dblBone = (dblBone / (Math.pow(10, intTempE)));
                    }
                    int intBattery = 0;
                    if ((intMask & 0x80) != 0) {
                        intBattery = gattCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, intCount++);
                    }
                    // When the scale sends no BMR, it is estimated from the last frame's weight,
                    // body fat, age and gender through an intermediate value. With gender 0, 67
                    // kg, 20 % fat and age 35, that value is 63.65 - 12.73 - 0.13 = 50.79, and the
                    // BMR rounds to 1527.
                    if(intBasalMetabolism <= 0)
                    {
                        double dblWeightLbs;
                        if (intUserGender == 0) {
                            dblWeightLbs = (0.95 * dblWeight) - (dblWeight * (0.0095 * dblBodyFatRatio)) - 0.13;
                        } else {
                            dblWeightLbs = 1.13 + (0.914 * dblWeight) - (dblWeight * (0.00914 * dblBodyFatRatio));
                        }

                        if (intUserGender == 0) {
                            intBasalMetabolism = (int) Math.round(-72.421 + (30.809 * dblWeightLbs) + (1.795 * dblWeight) - 2.444 * intUserAge);
                        } else {
                            intBasalMetabolism = (int) Math.round(-40.135 + (25.669 * dblWeightLbs) + (6.067 * dblWeight) - 1.964 * intUserAge);
                        }
                    }
                    // Without a visceral-fat value from the scale, one is estimated from BMI,
                    // impedance and age, then rounded down to a half step with a floor of 1. So
                    // 7.63 becomes 7.5, 7.2 becomes 7, and anything under 2, including the
                    // no-impedance case, becomes 1.
                    if(dblVF <= 0) {
                        double dblVFtemp = 0;
                        if (dblImpedance <= 0) {
                            dblVFtemp = 0;
                        } else if (intUserGender == 0) {
                            dblVFtemp = 0.758 * dblBMI - 105.877 * dblBMI / dblImpedance + 0.15 * intUserAge - 9.486;
                        } else {
                            dblVFtemp = 0.533 * dblBMI - 50.883 * dblBMI / dblImpedance + 0.05 * intUserAge - 6.819;
                        }
                        if (dblVFtemp >= 2) {
                            if ((dblVFtemp - Math.floor(dblVFtemp)) >= 0.5) {
                                dblVF = Math.floor(dblVFtemp) + 0.5;
                            } else {
                                dblVF = Math.floor(dblVFtemp);
                            }
                        } else {
                            dblVF = 1;
                        }
                    }
                    Log.d(TAG,"Gender="+intUserGender+" Age="+intUserAge+" Height="+dblUserHeight+" Weight="+dblWeight+" R="+dblImpedance+" PBF="+dblBodyFatRatio+" Muscle="+dblMuscleMassRatio+" BMI="+dblBMI+" BasalMetabolism="+ intBasalMetabolism + " Bone="+dblBone + " BodyWater="+dblBodyWaterRatio+ " dblVF="+dblVF+ " Battery="+intBattery+" UTC="+intUTC+" userId="+intUserId);

                    // Reports everything, combining this frame's values with the weight, BMI and
                    // impedance kept from the last measurement frame.
                    WeightScaleData wsData = new WeightScaleData(dblBodyFatRatio, dblWeight, dblBMI, dblMuscleMassRatio, dblBone,dblBodyWaterRatio, intBasalMetabolism,dblImpedance,dblVF);
                    callback.doReceiveWeightScaleMeasurementData(device, wsData);
                }
            }
        }

        @Override
        public void onReceiveCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,BluetoothDevice device) {
            // Runs for every completed write this callback is told of, so the time, profile and
            // disconnect commands are each followed by a read of the characteristic that was
            // written.
            gatt.readCharacteristic(characteristic);
        }
    };

	// constructor
	public WSGBP950BleDevice() {
		// Field initialisers run before this body, so the callback and Handler already exist when
		// BleDevice receives them. The no-argument Handler binds to the constructing thread's
		// Looper, and that is where the delayed setup steps run.
		bleDevice = new BleDevice(strName, UUID_WEIGHT_SCALE_SERVICE.toString(),mBleDeviceCallback);
	}
	/**
	 * Assigned once in the constructor; callers reach the scale connection through it.
	 */
	public  BleDevice bleDevice;


}
