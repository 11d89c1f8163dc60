/*
 * Holds Bluetooth GATT identifiers and one-byte command codes as constants. Service UUIDs are
 * grouped by device kind: device information, weight, blood pressure, pedometer, kitchen scale,
 * height, the fat-scale and blood-pressure variants, glucose, and the A4 and WeChat pedometer
 * protocols. Each service group is followed by its characteristic UUIDs. The command bytes belong
 * to the download information/command characteristic. Every UUID is built once, during class
 * initialization, by UUID.fromString from a string ending in "-0000-1000-8000-00805f9b34fb", so
 * only the first eight hex digits tell them apart. Nothing changes after loading.
 */
package com.calrovia.bleA2.bean;

import java.util.UUID;

/**
 * UUID.fromString reads hex digits regardless of case, so an uppercase entry such as "00008A24"
 * equals its lowercase spelling in equals and hashCode. For example,
 * WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID ("00008a22...") and
 * WEIGHT_SCALE_APPEND_MEASUREMENT_UUID ("00008A22...") are equal values, and a HashMap keyed on
 * both holds a single entry. A malformed string in any initializer makes fromString throw
 * IllegalArgumentException during static initialization. The JVM reports that as
 * ExceptionInInitializerError and then as NoClassDefFoundError on later access, so every constant
 * here becomes unreachable at once. The command codes fall in 0x01–0x09, 0x20–0x22, 0x40–0x44 and
 * 0x50–0x53. The sub-command codes 0x00–0x03 reuse the values 0x01–0x03, so a byte value alone
 * does not tell which group it came from. Because byte is signed, a new code above 0x7F needs an
 * explicit cast: 0x44 is 68 and fits, but 0x90 is 144 and exceeds 127.
 */
public class GattServiceConstants {

    /**
     * device_information_service
     */
    public static final UUID DEVICEINFO_SERVICE_UUID = UUID
            .fromString("0000180a-0000-1000-8000-00805f9b34fb");

    /**
     * device_information_service 厂商信息
     */
    public static final UUID DEVICEINFO_SERVICE_MANUFACTURER_CHARACTERISTIC_UUID = UUID
            .fromString("00002a29-0000-1000-8000-00805f9b34fb");

    /**
     * device_information_service 设备类型
     */
    public static final UUID DEVICEINFO_SERVICE_MODEL_CHARACTERISTIC_UUID = UUID
            .fromString("00002a24-0000-1000-8000-00805f9b34fb");
    /**
     * device_information_service 序列码
     */
    public static final UUID DEVICEINFO_SERVICE_SERIAL_NUMBER_CHARACTERISTIC_UUID = UUID
            .fromString("00002a25-0000-1000-8000-00805f9b34fb");

    /**
     * device_information_service 硬件版本
     */
    public static final UUID DEVICEINFO_SERVICE_HARDWARE_REVISION_CHARACTERISTIC_UUID = UUID
            .fromString("00002a27-0000-1000-8000-00805f9b34fb");
    /**
     * device_information_service 固件版本信息
     */
    public static final UUID DEVICEINFO_SERVICE_FIRMWARE_REVISION_CHARACTERISTIC_UUID = UUID
            .fromString("00002a26-0000-1000-8000-00805f9b34fb");

    /**
     * device_information_service 软件版本信息
     */
    public static final UUID DEVICEINFO_SERVICE_SOFTWARE_REVISION_CHARACTERISTIC_UUID = UUID
            .fromString("00002a28-0000-1000-8000-00805f9b34fb");

    /**
     * device_information_service
     */
    public static final UUID DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID = UUID
            .fromString("00002a23-0000-1000-8000-00805f9b34fb");

    /**
     * Part of the device-information characteristic group, beside the system-ID entry. Like its
     * neighbours, it differs from them only in the first eight hex digits. A mistyped digit there
     * still parses and silently yields another valid UUID instead of raising an error.
     */
    public static final UUID DEVICEINFO_SERVICE_PNP_ID_CHARACTERISTIC_UUID = UUID
            .fromString("00002a50-0000-1000-8000-00805f9b34fb");

    /**
     * device_information_service
     */
    public static final UUID DEVICEINFO_SERVICE_UNKNOWN_CHARACTERISTIC_UUID = UUID
            .fromString("00002a2a-0000-1000-8000-00805f9b34fb");

    /**
     * 下载信息/命令的 characteristic
     */
    public static final UUID DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID = UUID
            .fromString("00008a81-0000-1000-8000-00805f9b34fb");

    /**
     * 当前时间设置
     */
    public static final byte DOWNLOAD_INFORMATION_CURRENT_TIME_COMMAND = 0x01;

    /**
     * (UTC offset)
     * 进行同步时间及夏令时的调整的信息
     */
    public static final byte DOWNLOAD_INFORMATION_UTC_COMMAND = 0x02;

    /**
     * 用户名称
     */
    public static final byte DOWNLOAD_INFORMATION_USER_NAME_COMMAND = 0x03;

    /**
     * 用户信息
     */
    public static final byte DOWNLOAD_INFORMATION_USER_MESSAGE_COMMAND = 0x04;

    /**
     * 当前状态
     */
    public static final byte DOWNLOAD_INFORMATION_CURRENT_STATE_COMMAND = 0x05;

    /**
     * 目标状态
     */
    public static final byte DOWNLOAD_INFORMATION_TARGET_STATE = 0x06;

    /**
     * 每日目标
     */
    public static final byte DOWNLOAD_INFORMATION_DAY_TARGET_COMMAND = 0x07;

    /**
     * 每周目标
     */
    public static final byte DOWNLOAD_INFORMATION_WEEK_TARGET_COMMAND = 0x08;

    /**
     * 设备名称
     */
    public static final byte DOWNLOAD_INFORMATION_DEVICE_NAME_COMMAND = 0x09;

    /**
     * 结果
     */
    public static final byte DOWNLOAD_INFORMATION_RESULT_COMMAND = 0x20;

    /**
     * 设置即将连接的 设备广播ID
     */
    public static final byte DOWNLOAD_INFORMATION_BROADCAST_ID_COMMAND = 0x21;

    /**
     * 设置设备在结束通信之后是否断开连接
     */
    public static final byte DOWNLOAD_INFORMATION_ENABLE_DISCONNECT_COMMAND = 0x22;

    /**
     * 显示和功能
     */
    public static final byte DOWNLOAD_INFORMATION_DISPLAY_AND_FUNCTION_COMMAND = 0x41;

    /**
     * 闹钟设置
     */
    public static final byte DOWNLOAD_INFORMATION_ALARM_CLOCK_COMMAND = 0x42;

    /**
     * 提醒喝水设置
     */
    public static final byte DOWNLOAD_INFORMATION_DRINKING_REMINDER_COMMAND = 0x43;

    /**
     * 提醒运动设置
     */
    public static final byte DOWNLOAD_INFORMATION_EXERCISE_REMINDER_COMMAND = 0x44;

    /**
     * 操作秤
     */
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_COMMAND = 0x40;

    /**
     * 无效
     */
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_INVALID_SUBCOMMAND = 0x00;

    /**
     * 删除所有存储的用户测量数据
     */
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_DELETE_ALL_MEMORY_DATA_SUBCOMMAND = 0x01;

    /**
     * 关机
     */
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_POWER_OFF_SUBCOMMAND = 0x02;

    /**
     * 飞行模式
     */
    public static final byte DOWNLOAD_INFORMATION_OPERATING_PRODUCT_FLIGHT_MODE_SUBCOMMAND = 0x03;

    /**
     * 认领用户号
     */
    public static final byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_IN_PRODUCT_COMMAND = 0x51;
    /**
     * 确定产品中的信息
     */
    public static final byte DOWNLOAD_INFORMATION_COMFIRM_INFORMATION_COMMAND = 0x50;
    /**
     * 认领用户号/产品设置信息
     */
    public static final byte DOWNLOAD_INFORMATION_CLAIM_USER_NUMBER_AND_SET_INFORMATION_IN_PRODUCT = 0x52;
    /**
     * 删除产品配对信息
     */
    public static final byte DOWNLOAD_INFORMATION_DELETE_PAIRED_INFORMATION_COMMAND = 0x53;


    /**
     * ib_device  具有顺序的通知特征
     */
    public static final UUID UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a82-0000-1000-8000-00805f9b34fb");

    /**
     * Declared between the upload characteristic and the weight-scale block, with a name that
     * carries no service or device prefix, so this class does not tie it to any one group. It is
     * created at class load together with all the other constants.
     */
    public static final UUID DESCRIPTOR_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Weight Scale Service
     */
    public static final UUID WEIGHT_SCALE_SERVICE_UUID = UUID
            .fromString("00007802-0000-1000-8000-00805f9b34fb");

    /**
     * Weight Scale Measurement 最终测量结果特征值
     */
    public static final UUID WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a21-0000-1000-8000-00805f9b34fb");

    /**
     * Weight Scale Measurement 最终测量结果特征值  new
     */
    public static final UUID WEIGHT_SCALE_MEASUREMENT_UUID = UUID
            .fromString("00008A24-0000-1000-8000-00805f9b34fb");


    /**
     * Weight Scale Append Measurement 保留测量结果
     */
    public static final UUID WEIGHT_SCLAE_APPEND_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a22-0000-1000-8000-00805f9b34fb");

    /**
     * Weight Scale append inedited
     */
    public static final UUID WEIGHT_SCALE_APPEND_MEASUREMENT_UUID = UUID
            .fromString("00008A22-0000-1000-8000-00805f9b34fb");

    /**
     * Weight Scale Intermediate Measurement UUID 动态体重测量结果
     */
    public static final UUID INTERMEDIATE_WEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a23-0000-1000-8000-00805f9b34fb");

    /**
     * Weight Scale 协议版本号
     */
    public static final UUID WEIGHT_SCLAE_FEATURE_CHARACTERISTIC_UUID = UUID
            .fromString("00008a20-0000-1000-8000-00805f9b34fb");

    /**
     * BLOOD PRESSURE Service
     */
    public static final UUID BLOOD_PRESSURE_SERVICE_UUID = UUID
            .fromString("00007809-0000-1000-8000-00805f9b34fb");

    /**
     * BLOOD PRESSURE Measurement UUID 血压测量结果通道、特征值
     */
    public static final UUID BLOOD_PRESSURE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a91-0000-1000-8000-00805f9b34fb");

    /**
     * BLOOD PRESSURE Intermediate Cuff Pressure UUID 动态血压、特征值
     */
    public static final UUID INTERMEDIATE_CUFF_PRESSURE_CHARACTERISTIC_UUID = UUID
            .fromString("00008a92-0000-1000-8000-00805f9b34fb");

    /**
     * BLOOD PRESSURE Feature UUID
     */
    public static final UUID BLOOD_PRESSURE_FEATURE_CHARACTERISTIC_UUID = UUID
            .fromString("00008a90-0000-1000-8000-00805f9b34fb");


    /**
     * PEDOMETER Service
     */
    public static final UUID PEDOMETER_SERVICE_UUID = UUID
            .fromString("00007801-0000-1000-8000-00805f9b34fb");

    /**
     * PEDOMETER Measurement UUID
     */
    public static final UUID PEDOMETER_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a11-0000-1000-8000-00805f9b34fb");

    /**
     * PEDOMETER Feature  UUID
     */
    public static final UUID PEDOMETER_FEATURE_CHARACTERISTIC_UUID = UUID
            .fromString("00008a10-0000-1000-8000-00805f9b34fb");

    /**
     * Kitchen Scale Service
     */
    public static final UUID KITCHEN_SCALE_SERVICE_UUID = UUID
            .fromString("0000780a-0000-1000-8000-00805f9b34fb");

    /**
     * Kitchen Scale Measurement UUID
     */
    public static final UUID KITCHEN_SCALE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008aa1-0000-1000-8000-00805f9b34fb");

    /**
     * Kitchen Scale Intermediate Measurement UUID
     */
    public static final UUID KITCHEN_SCALE_INTERMEDIATE_CHARACTERISTIC_UUID = UUID
            .fromString("00008aa2-0000-1000-8000-00805f9b34fb");

    /**
     * Kitchen Scale  UUID 协议版本号
     */
    public static final UUID KITCHEN_SCALE_FEATURE_CHARACTERISTIC_UUID = UUID
            .fromString("00008aa0-0000-1000-8000-00805f9b34fb");
    /**
     * HEIGHT Service
     */
    public static final UUID HEIGHT_SERVICE_UUID = UUID
            .fromString("00007803-0000-1000-8000-00805f9b34fb");

    /**
     * HEIGHT Measurement UUID 身高测量结果
     */
    public static final UUID HEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a31-0000-1000-8000-00805f9b34fb");

    /**
     * HEIGHT Intermediate Measurement UUID 动态身高测量结果
     */
    public static final UUID INTERMEDIATE_HEIGHT_SCLAE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00008a32-0000-1000-8000-00805f9b34fb");

    /**
     * Height Scale  UUID 协议版本号
     */
    public static final UUID HEIGHT_SCLAE_FEATURE_CHARACTERISTIC_UUID = UUID
            .fromString("00008a30-0000-1000-8000-00805f9b34fb");
    /**
     * new Service UUID "00007892-0000-1000-8000-00805f9b34fb"
     */
    public static final UUID FAT_SCALE_A3_SERVICE_UUID = UUID
            .fromString("00007892-0000-1000-8000-00805f9b34fb");

    /**
     * new Service UUID "000078D2-0000-1000-8000-00805f9b34fb"
     */
    public static final UUID FAT_SCALE_A3_PHILIPS_SERVICE_UUID = UUID
            .fromString("000078D2-0000-1000-8000-00805f9b34fb");

    
    /**
     * new Service UUID "00007899-0000-1000-8000-00805f9b34fb"
     */
    public static final UUID BLOOD_PRESSURE_A3_PHILIPS_SERVICE_UUID = UUID
            .fromString("00007899-0000-1000-8000-00805f9b34fb");

    /**
     * new Service UUID "00007889-0000-1000-8000-00805f9b34fb"
     */
    public static final UUID BLOOD_PRESSURE_A3_SERVICE_UUID = UUID
            .fromString("00007889-0000-1000-8000-00805f9b34fb");

    /**
     * new Service UUID "000078E9-0000-1000-8000-00805f9b34fb"
     */
    public static final UUID BLOOD_PRESSURE_SERVICE_UUID_COMMAND_START = UUID
            .fromString("000078E9-0000-1000-8000-00805f9b34fb");
    /**
     * "00007882-0000-1000-8000-00805f9b34fb"
     */
    public static final UUID FAT_SCALE_A3_SALTER_SERVICE_UUID = UUID.fromString("00007882-0000-1000-8000-00805f9b34fb");
    /**
     * 新蓝牙协议 服务
     */
    public static final UUID GENERIC_FAT_SCALE_SERVICE_UUID = UUID
            .fromString("000078a2-0000-1000-8000-00805f9b34fb");

    /**
     * 血糖Service
     */
    public static final UUID GLUCOSE_SEVICE_UUID = UUID
            .fromString("00001808-0000-1000-8000-00805f9b34fb");

    /**
     * 血糖表 测量特征
     */
    public static final UUID GLUCOSE_MEASUREMENT_CHARACTERISTIC_UUID = UUID
            .fromString("00002a18-0000-1000-8000-00805f9b34fb");

    /**
     * 血糖关联的血液浓度、血清/血浆连接、传感器状态等
     */
    public static final UUID GLUCOSE_MEASUREMENT_CONTEXT_CHARACTERISTIC_UUID = UUID
            .fromString("00002a34-0000-1000-8000-00805f9b34fb");

    /**
     * 控制读取血糖数据
     */
    public final UUID GLUCOSE_RECORD_ACCESS_CONTROL_POINT_CHARACTERISTIC_UUID = UUID
            .fromString("00002a52-0000-1000-8000-00805f9b34fb");

    /**
     * 特性
     */
    public static final UUID GLUCOSE_FEATURE_CHARACTERISTIC_UUID = UUID
            .fromString("00002a51-0000-1000-8000-00805f9b34fb");

    /**
     * protocol for a4
     */
    public static final UUID PEDOMETER_SERVICE_UUID_A4 = UUID
        .fromString("0000A400-0000-1000-8000-00805f9b34fb");
    /**
     * With PEDOMETER_SERVICE_UUID_A4 and the write characteristic below, this forms the A4 group.
     * The three strings differ only in the last digit of the first field: 00 for the service, 02
     * here and 01 for the write entry. The uppercase "A" parses the same as a lowercase one.
     */
    public static final UUID PEDOMETER_CHARACTERISTIC_UUID_A4 = UUID
        .fromString("0000A402-0000-1000-8000-00805f9b34fb");
    /**
     * Write characteristic of the A4 group. It differs from the characteristic above by a single
     * digit (1 against 2). Swapping the two strings would still compile and parse, so such a
     * mix-up would only show at runtime.
     */
    public static final UUID PEDOMETER_WRITE_CHARACTERISTIC_UUID_A4 = UUID
        .fromString("0000A401-0000-1000-8000-00805f9b34fb");

    /**
     * protocol for wechat
     */
    public static final UUID PEDOMETER_SERVICE_UUID_WECHAT = UUID
        .fromString("0000FEE7-0000-1000-8000-00805f9b34fb");
    /**
     * WeChat group: the service string ends in FEE7, this indicate characteristic in FEC8 and the
     * write characteristic below in FEC7. The uppercase hex parses to the same value as the
     * lowercase spelling.
     */
    public static final UUID PEDOMETER_WECHAT_INDICATE_CHARACTERISTIC_UUID = UUID
        .fromString("0000FEC8-0000-1000-8000-00805f9b34fb");
    /**
     * Write side of the WeChat group. It differs from the indicate characteristic above only in
     * its last digit, so the two must not be confused when matching a characteristic.
     */
    public static final UUID PEDOMETER_WECHAT_WRITE_CHARACTERISTIC_UUID = UUID
        .fromString("0000FEC7-0000-1000-8000-00805f9b34fb");

    /**
     * Private constructor, so no instance can be created from outside; the static constants are
     * reached through the class name.
     */
    private GattServiceConstants() {
    }
}
