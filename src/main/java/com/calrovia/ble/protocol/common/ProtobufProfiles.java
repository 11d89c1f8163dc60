/*
 * Builds and parses the hex-string frames of a protobuf-based BLE protocol: replies to auth, init
 * and data requests, pushes for alarms and call reminders, and a plain hex command payload. Each
 * reply or push is a protobuf message serialized to bytes and wrapped in a header of "fe01", a
 * four-digit hex total length, a hex command type and a sequence value. The whole frame is then
 * cut by splitData into 40-hex-character (20-byte) pieces. Every response message carries the same
 * BaseResponse from getBaseResponse. Incoming SendDataToManufacturerSvrRequest bytes are decoded
 * by getData and getNewData.
 */
package com.calrovia.ble.protocol.common;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.calrovia.ble.PacketProfile;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.commom.BleCommandProfiles;
import com.calrovia.ble.commom.BleToolsCenter;
import com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf;
import com.calrovia.ble.protocol.a4.buffer.DataTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProtobufProfiles {
    private static final String TAG = ProtobufProfiles.class.getSimpleName();

    /**
     * Builds the same AuthResponse frame as getAuthResp, but with the session key set to the UTF-8
     * bytes of the text "update mode" instead of "0". It uses command type 20001 (hex "4e21").
     */
    public static List<String> getUpdateModeResp(String seq) {
        ByteString aesSessionKey = ByteString.copyFromUtf8("update mode");
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse baseResponse = getBaseResponse();
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.AuthResponse.Builder authBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.AuthResponse.newBuilder();
        authBuilder.setBaseResponse(baseResponse);
        authBuilder.setAesSessionKey(aesSessionKey);
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.AuthResponse authrespnse = authBuilder
                .build();
        byte[] contentBuf = authrespnse.toByteArray();
        List<String> dataList = formatData(seq, contentBuf, 20001);
        return dataList;
    }

    /**
     * Wraps the AuthResponse from authResp in a type-20001 frame under the caller's sequence
     * value.
     */
    public static List<String> getAuthResp(String seq) {
        byte[] contentBuf = authResp(seq);
        List<String> dataList = formatData(seq, contentBuf, 20001);
        return dataList;
    }


    /**
     * Wraps the InitResponse from initResp in a type-20003 (hex "4e23") frame and logs the
     * resulting chunks.
     */
    public static List<String> getInitResp(String seq) {
        byte[] contentBuf = initResp(seq);
        List<String> dataList = formatData(seq, contentBuf, 20003);
        Log.i(TAG, "initResp,dataList=" + dataList.toString());
        return dataList;
    }




    /**
     * Every case, including default, sets true, so the method returns true for any non-null
     * packet. A null packet throws NullPointerException, because a switch on an enum dereferences
     * it.
     */
    public static boolean isWechatProtocolDataPacket(PacketProfile packet) {
        boolean isEableBle = true;
        switch (packet) {
            case PEDOMETER_DATA_C7:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_CA:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_C9:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_CE:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_80:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_82:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_8B:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_83:
                isEableBle = true;
                break;
            case PEDOMETER_DATA_8C:
                isEableBle = true;
                break;
            case WEIGHT_DATA_CC:
                isEableBle = true;
                break;
            case WEIGHT_DATA_C3:
                isEableBle = true;
                break;

            default:
                isEableBle = true;
                break;
        }
        return isEableBle;
    }


    /**
     * Matches the two-character code without regard to case, so "C7" and "c7" give the same
     * profile. A null, empty or unlisted code returns UNKNOWN.
     */
    public static PacketProfile getProtobufCommandID(String command) {
        PacketProfile packetProfile = PacketProfile.UNKNOWN;
        if (command != null && command.length() > 0) {
            if (command.equalsIgnoreCase("c7")) {
                //同步c7 指令后的返回命
                packetProfile = PacketProfile.PEDOMETER_DATA_C7;
            } else if (command.equalsIgnoreCase("ca")) {
                //同步CA 指令后的返回命令
                packetProfile = PacketProfile.PEDOMETER_DATA_CA;
            } else if (command.equalsIgnoreCase("c9")) {
                //同步c9 指令后的返回命
                packetProfile = PacketProfile.PEDOMETER_DATA_C9;
            } else if (command.equalsIgnoreCase("ce")) {
                //同步ce 指令后的返回命
                packetProfile = PacketProfile.PEDOMETER_DATA_CE;
            } else if (command.equalsIgnoreCase("cc")) {
                //同步cc 指令后的返回命
                packetProfile = PacketProfile.WEIGHT_DATA_CC;
            } else if (command.equalsIgnoreCase("c3")) {
                //同步c3 指令后的返回命
                packetProfile = PacketProfile.WEIGHT_DATA_C3;
            } else if (command.equalsIgnoreCase("80")) {
                //同步80 指令后的返回命
                packetProfile = PacketProfile.PEDOMETER_DATA_80;
            } else if (command.equalsIgnoreCase("82")) {
                //同步82 指令后的返回命
                packetProfile = PacketProfile.PEDOMETER_DATA_82;
            } else if (command.equalsIgnoreCase("8b")) {
                //同步8b 指令后的返回命令
                packetProfile = PacketProfile.PEDOMETER_DATA_8B;
            } else if (command.equalsIgnoreCase("83")) {
                //同步83 指令后的返回命令
                packetProfile = PacketProfile.PEDOMETER_DATA_83;
            } else if (command.equalsIgnoreCase("8c")) {
                //同步8c 指令后的返回命令
                packetProfile = PacketProfile.PEDOMETER_DATA_8C;
            }
        }
        return packetProfile;
    }
    /**
     * Concatenates hex fields onto commandId: UTC time, "FE" plus weight, "FE" plus height, a
     * literal "01", the weekly target and the pre-replacement step count. Example: weight 65.5
     * gives 6550, which is hex "1996" padded to "001996". Height 170 gives "aa", padded to
     * "0000aa". Hex digits are lower-case, and the casts truncate fractions.
     */
    public static String getDetailContent(String commandId, float weight, float height, int weekTarget, int replaceStep) {
        Log.i("XINXIN", "commandId=" + commandId);
        String sendContent = commandId;
        //UTC 时间
        sendContent += DataTools.getCurrentUTCTimeHexCode();
        Log.i("XINXIN", "UTC=" + DataTools.getCurrentUTCTimeHexCode());
        //用户体重  单位为0.01kg
        String weightStr = Integer.toHexString((int) (weight * 100));
        weightStr = formatWithZero(weightStr, 6);
        sendContent += "FE" + weightStr;
        Log.i("XINXIN", "weight=" + "FE" + weightStr);
        //用户身高 单位为1cm
        String heightStr = Integer.toHexString((int) (height));
        heightStr = formatWithZero(heightStr, 6);
        sendContent += "FE" + heightStr;
        Log.i("XINXIN", "height=" + "FE" + heightStr);
        sendContent += "01";
        //单周的目标步数 单位为步
        String weekTargetStr = Integer.toHexString(weekTarget);
        // Only for command "50" are the target (8 digits) and previous steps (6 digits)
        // zero-padded. For any other command they keep their natural hex length, so the field
        // widths vary with the values.
        if (commandId.equals("50")) {
            weekTargetStr = formatWithZero(weekTargetStr, 8);
        }
        sendContent += weekTargetStr;
        Log.i("XINXIN", "weekTarget=" + weekTargetStr);
        String stepBefore = Integer.toHexString(replaceStep);
        if (commandId.equals("50")) {
            stepBefore = formatWithZero(stepBefore, 6);
        }
        sendContent += stepBefore;
        Log.i("XINXIN", " 更换设备前步数=" + stepBefore);
        return sendContent;
    }


    /**
     * Frame layout: "fe01", a four-digit length, Integer.toHexString(type) and then seq, followed
     * by the protobuf hex. The types used here (20001 to 20003) all render as four hex digits,
     * such as "4e22".
     */
    public static List<String> formatData(String seq, byte[] contentBuf, int type) {
        String content = DataTools.asHex(contentBuf);
        Log.i("XINXIN", "formatData,content=" + content);
        //格式化数据包
        StringBuffer head = new StringBuffer();
        //固定前导系数为fe01
        head.append("fe01");
        //数据包总长度，包含总长度字节
        int length = content.length() / 2 + 8;

        String getLengthString = Integer.toHexString(length);
        getLengthString = formatWithZero(getLengthString, 4);

        Log.i("XINXIN", "getLengthString=" + getLengthString);
        head.append(getLengthString);
        //命令码类型
        String commandNum = Integer.toHexString(type);
        Log.i("XINXIN", "commandNum=" + commandNum);
        head.append(commandNum);
        Log.i("XINXIN", "seq=" + seq);
        head.append(seq);
        Log.i("XINXIN", "content=" + content);
        head.append(content);
        List<String> dataList = splitData(head.toString(),type);
        return dataList;
    }


    /**
     * Returns the request's data field decoded as UTF-8 text. If the bytes do not parse, the stack
     * trace is printed and an empty string is returned.
     */
    public static String getData(byte[] bArray) {
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrRequest sendDataToManufacturerSvrRequest = null;
        String commandId = "";
        try {
            sendDataToManufacturerSvrRequest = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrRequest.parseFrom(bArray);
            commandId = sendDataToManufacturerSvrRequest.getData().toStringUtf8();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        return commandId;
    }

    /**
     * Unlike getData, this returns the raw data bytes as hex text, so binary payloads survive. A
     * parse failure leaves the request null, and the result is then an empty string.
     */
    public static String getNewData(byte[] bArray) {
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrRequest sendDataToManufacturerSvrRequest = null;
        try {
            sendDataToManufacturerSvrRequest = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrRequest.parseFrom(bArray);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        String data = "";
        if (sendDataToManufacturerSvrRequest != null && sendDataToManufacturerSvrRequest.getData() != null) {
            byte[] dataBytes = sendDataToManufacturerSvrRequest.getData().toByteArray();
            data = DataTools.asHex(dataBytes);
        }
        return data;
    }


    /**
     * The data field is the hex text commandType followed by "01" on success or "00" on failure.
     * It is stored as the UTF-8 bytes of those characters, not as decoded binary. The frame is
     * sent as type 20002 under the caller's sequence value.
     */
    public static List<String> getManufactureResp(String seq, boolean isSuccess, String commandType) {

        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrResponse.Builder manufactureBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrResponse.newBuilder();

        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse baseResponse = getBaseResponse();
        manufactureBuilder.setBaseResponse(baseResponse);

        try {
            StringBuffer sb = new StringBuffer();
            sb.append(commandType);
            if (isSuccess) {
                sb.append("01");
            } else {
                sb.append("00");
            }
            // UTF-8 is a charset every Java platform must support, so the
            // UnsupportedEncodingException branch does not run in practice.
            manufactureBuilder.setData(ByteString.copyFrom(sb.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrResponse sendDataToManufacturerSvrResponse = manufactureBuilder
                .build();

        byte[] contentBuf = sendDataToManufacturerSvrResponse.toByteArray();
        List<String> list = formatData(seq, contentBuf, 20002);
        return list;
    }

    /**
     * Same framing as getManufactureResp, but the data text is commandType + commandCode + "01" +
     * a status of "01" (success) or "00" (failure).
     */
    public static List<String> sendRespClock(String seq, boolean isSuccess, String commandType, String commandCode) {

        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrResponse.Builder manufactureBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrResponse.newBuilder();

        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse baseResponse = getBaseResponse();
        manufactureBuilder.setBaseResponse(baseResponse);

        try {

            StringBuffer sb = new StringBuffer();
            sb.append(commandType);
            sb.append(commandCode);
            sb.append("01");
            if (isSuccess) {
                sb.append("01");
            } else {
                sb.append("00");
            }

            Log.i(TAG, "sendRespClock==" + sb.toString());
            manufactureBuilder.setData(ByteString.copyFrom(sb.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.SendDataToManufacturerSvrResponse sendDataToManufacturerSvrResponse = manufactureBuilder
                .build();

        byte[] contentBuf = sendDataToManufacturerSvrResponse.toByteArray();
        List<String> dataList = formatData(seq, contentBuf, 20002);
        return dataList;
    }

    /**
     * Each full 40-character slice becomes one entry, and any remainder becomes a last, shorter
     * entry. Example: 56 characters give one entry of 40 and one of 16. An empty string gives an
     * empty list.
     */
    public static List<String> splitData(String data,int type) {
        List<String> dataList = new ArrayList<>();
        int num = data.length() / 40;
        //余数
        int yuNum = data.length() % 40;
        for (int i = 0; i < num; i++) {
            dataList.add(data.substring(i * 40, i * 40 + 40).replace(" ", ""));
        }
        if (yuNum > 0) {
            String content = data.substring(num * 40,data.length());
            // Only type 30001 has its final piece passed through DataTools.getX0 with 40. Other
            // types keep the short tail as it is.
            if(type == 30001){
                content = DataTools.getX0(content,40);
            }
            dataList.add(content.replace(" ", ""));
        }
        Log.i("splitData", dataList.toString());
        return dataList;
    }

    /**
     * The third byte is never assigned and stays 0, so the payload is the three bytes 0x91, 0x01,
     * 0x00. Their hex text is stored as UTF-8 characters in the push's data field.
     */
    public static List<String> getCloseAlarmClockCommand(){
        byte[] alarmBytes = new byte[3];
        alarmBytes[0] = (byte) 0x91;
        alarmBytes[1] = (byte) 0x01;
        String dataStr = BleToolsCenter.byte2hexString(alarmBytes);
        StringBuffer content = new StringBuffer();
        content.append(dataStr);
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush.Builder manufactureBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush.newBuilder();
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BasePush.Builder basePush = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BasePush.newBuilder();
        // The push carries an empty BasePush built with no fields set.
        manufactureBuilder.setBasePush(basePush);
        try {
            manufactureBuilder.setData(ByteString.copyFrom(content.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush manufacturerSvrSendDataPush = manufactureBuilder
                .build();
        byte[] contentBuf = manufacturerSvrSendDataPush.toByteArray();
        String getStr = DataTools.asHex(contentBuf);
        //格式化数据包
        StringBuffer head = new StringBuffer();
        //固定前导系数为fe01
        head.append("fe01");
        //数据包总长度，包含总长度字节
        int length = getStr.length() / 2 + 8;
        String getLengthString = Integer.toHexString(length);
        getLengthString = formatWithZero(getLengthString, 4);
        head.append(getLengthString);
        //原命令
        String commandStr = "7531";
        head.append(commandStr);
        String seq = "0000";
        head.append(seq);
        head.append(getStr);
        // 5555555 is not 30001, so splitData leaves the last piece unpadded.
        List<String> dataList = splitData(head.toString(),5555555);
        return dataList;
    }


    /**
     * Converts the caller's bytes to hex text and sends them as the data of a push. It uses the
     * same 7531/0000 header and 20-byte splitting as getCloseAlarmClockCommand.
     */
    public static List<String> getCallReminder(byte[] callReminderBytes){
        StringBuffer content = new StringBuffer();
        content.append(BleToolsCenter.byte2hexString(callReminderBytes));
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush.Builder manufactureBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush.newBuilder();
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BasePush.Builder basePush = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BasePush.newBuilder();
        manufactureBuilder.setBasePush(basePush);
        try {
            manufactureBuilder.setData(ByteString.copyFrom(content.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush manufacturerSvrSendDataPush = manufactureBuilder
                .build();
        byte[] contentBuf = manufacturerSvrSendDataPush.toByteArray();
        String getStr = DataTools.asHex(contentBuf);
        //格式化数据包
        StringBuffer head = new StringBuffer();
        //固定前导系数为fe01
        head.append("fe01");
        //数据包总长度，包含总长度字节
        int length = getStr.length() / 2 + 8;
        String getLengthString = Integer.toHexString(length);
        getLengthString = formatWithZero(getLengthString, 4);
        head.append(getLengthString);
        //原命令
        String commandStr = "7531";
        head.append(commandStr);
        String seq = "0000";
        head.append(seq);
        head.append(getStr);
        List<String> dataList = splitData(head.toString(),5555555);
        return dataList;
    }


    /**
     * Encodes the alarms with getClockContent and sends them in a 7531 push, framed the same way
     * as getCallReminder. A null or empty list returns an empty list, so nothing is sent.
     */
    public static List<String> getClockData(List<PedometerAlarmClock> list) {
        StringBuffer content = getClockContent("91", list);
        if (content == null) {
            return new ArrayList<>();
        }
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush.Builder manufactureBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush.newBuilder();
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BasePush.Builder basePush = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BasePush.newBuilder();
        manufactureBuilder.setBasePush(basePush);
        try {
            manufactureBuilder.setData(ByteString.copyFrom(content.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.ManufacturerSvrSendDataPush manufacturerSvrSendDataPush = manufactureBuilder
                .build();
        byte[] contentBuf = manufacturerSvrSendDataPush.toByteArray();
        String getStr = DataTools.asHex(contentBuf);
        //格式化数据包
        StringBuffer head = new StringBuffer();
        //固定前导系数为fe01
        head.append("fe01");
        //数据包总长度，包含总长度字节
        int length = getStr.length() / 2 + 8;
        String getLengthString = Integer.toHexString(length);
        getLengthString = formatWithZero(getLengthString, 4);
        head.append(getLengthString);
        //原命令
        String commandStr = "7531";
        head.append(commandStr);
        String seq = "0000";
        head.append(seq);
        head.append(getStr);
        List<String> dataList = splitData(head.toString(),5555555);
        return dataList;
    }

    /**
     * Builds the payload bytes: a header of 0x91, 0x01, 0x01 and the alarm count, followed by 9
     * bytes per alarm. Returns null for a null or empty list, which getClockData relies on.
     */
    private static StringBuffer getClockContent(String commandCode, List<PedometerAlarmClock> list) {
        StringBuffer content;
        if (list != null && list.size() > 0) {
            content = new StringBuffer();

            int alarmCount = list.size();
            // Sized for every alarm in the list, at 9 bytes each plus the 4 header bytes.
            byte[] alarmBytes = new byte[alarmCount * 9 + 4];
            alarmBytes[0] = (byte) 0x91;
            alarmBytes[1] = (byte) 0x01;
            alarmBytes[2] = 0x01;
            alarmBytes[3] = (byte) alarmCount;//alarm count
            int index = 4;
            // At most five alarms are encoded. For a shorter list, the loop covers the whole list.
            int alarmClockCount = 5;
            if (list.size() < 5) {
                alarmClockCount = list.size();
            }
            // Within one pass, index grows by 8 and i by 1, so each record starts 9 bytes after
            // the previous one. Alarm 0 fills offsets 4 to 12 and alarm 1 starts at 13. The order
            // is: id, enabled flag, hour, minute, repeat days, vibration mode, duration, intensity
            // 1, intensity 2.
            for (int i = 0; i < alarmClockCount; i++) {
                alarmBytes[index + i] = (byte) i;//ALARM ID
                index++;
                PedometerAlarmClock alarmClock = list.get(i);
                if (alarmClock != null) {
                    alarmBytes[index + i] = (byte) 0x00;
                    if (alarmClock.isEnableSwitch()) {
                        alarmBytes[index + i] = (byte) 0x01;
                    }
                    index++;
                    alarmBytes[index + i] = (byte) BleCommandProfiles.getTimeHourValue(alarmClock.getTime());
                    index++;
                    alarmBytes[index + i] = (byte) BleCommandProfiles.getTimeMinuteValue(alarmClock.getTime());
                    index++;
                    alarmBytes[index + i] = BleCommandProfiles.getReminderRepeatDay(alarmClock.getRepeatDay());
                    index++;
                    alarmBytes[index + i] = (byte) alarmClock.getVibrationMode().getValue();
                    index++;
                    // Duration is capped at 60 before the cast. For example, 90 is sent as 60.
                    alarmBytes[index + i] = (byte) (alarmClock.getVibrationDuration() > 60 ? 60 : alarmClock.getVibrationDuration());
                    index++;
                    alarmBytes[index + i] = (byte) alarmClock.getVibrationIntensity1();
                    index++;
                    alarmBytes[index + i] = (byte) alarmClock.getVibrationIntensity2();
                }
            }

            String dataStr = BleToolsCenter.byte2hexString(alarmBytes);
            content.append(dataStr);
        } else {
            content = null;
        }


        return content;
    }


    /**
     * Builds an AuthResponse carrying the shared BaseResponse and a session key of the UTF-8 text
     * "0". It returns the serialized bytes for framing by getAuthResp.
     */
    private static byte[] authResp(String seq) {
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse baseResponse = getBaseResponse();
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.AuthResponse.Builder authBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.AuthResponse.newBuilder();
        authBuilder.setBaseResponse(baseResponse);
        ByteString aesSessionKey = ByteString.copyFromUtf8("0");
        authBuilder.setAesSessionKey(aesSessionKey);
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.AuthResponse authrespnse = authBuilder
                .build();
        byte[] contentBuf = authrespnse.toByteArray();
        return contentBuf;
    }


    /**
     * Fills an InitResponse with fixed user id parts 1 and 2, the device's whole-hour time zone
     * and the current time in epoch seconds.
     */
    private static byte[] initResp(String seq) {
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.InitResponse.Builder initBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.InitResponse.newBuilder();
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse baseResponse = getBaseResponse();
        initBuilder.setBaseResponse(baseResponse);
        initBuilder.setUserIdHigh(1);
        initBuilder.setUserIdLow(2);
        Calendar cal = Calendar.getInstance();
        // getRawOffset excludes daylight saving, and integer division drops any part of an hour.
        // UTC+8 gives 28800000 / 3600 / 1000 = 8, while UTC+5:30 gives 5.
        int timeZone = cal.getTimeZone().getRawOffset() / 3600 / 1000;
        initBuilder.setTimeZone(timeZone);
        Log.i(TAG, "initResp,timeZone=" + timeZone);
        long time = cal.getTimeInMillis() / 1000;
        // The epoch-second count is narrowed to int to fit the setter.
        initBuilder.setTime((int) time);
        Log.i(TAG, "initResp,time=" + time);
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.InitResponse initResponse = initBuilder.build();
        byte[] contentBuf = initResponse.toByteArray();
        return contentBuf;
    }

    /**
     * Every response built in this class carries this BaseResponse with error code 1.
     */
    private static com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse getBaseResponse() {
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse.Builder baseResponseBuilder = com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse.newBuilder();
        baseResponseBuilder.setErrCode(1);
        com.calrovia.ble.protocol.a4.buffer.BluetoothProtobuf.BaseResponse baseResponse = baseResponseBuilder.build();
        return baseResponse;
    }

    /**
     * Left-pads with zeros up to targetLength. Example: "aa" with 6 gives "0000aa". A string
     * already at or over the target is returned unchanged, never cut.
     */
    private static String formatWithZero(String content, int targetLength) {
        String temp = "";
        for (int i = 0; i < targetLength - content.length(); i++) {
            temp += "0";
        }
        return temp + content;
    }
}
