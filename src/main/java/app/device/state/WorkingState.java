/*
 * Enumerates seven working states: one idle value, and the rest pairing or uploading modes each
 * tied to a device kind.
 */
package app.device.state;

public enum WorkingState {

    WORKING_FREE,

    WORKING_DEVICE_PAIRING_FOR_A2,

    WORKING_DATA_UPLOADING_FOR_A2,

    WORKING_DEVICE_PAIRING_FOR_A3,

    WORKING_DATA_UPLOADING_FOR_A3,

    WORKING_DATA_UPLOADING_FOR_GENERIC_FAT,

    WORKING_DATA_UPLOADING_FOR_GLUCOSE_METER;

}
