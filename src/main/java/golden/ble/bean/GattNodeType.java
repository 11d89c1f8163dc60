/*
 * Levels of a GATT hierarchy, from device down to descriptor.
 */
package golden.ble.bean;

public enum GattNodeType {

    DEVICE, SERVICE, CHARACTER, DESCRIPTOR;

}
