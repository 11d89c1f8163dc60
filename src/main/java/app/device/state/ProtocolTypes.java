/*
 * ProtocolCenter reports A2 for scales and pedometers, and GLUCOSE_METER_PROTOCOL for glucose
 * meters.
 */
package app.device.state;

/**
 * Protocol families the device tables and queue builder know.
 */
public enum ProtocolTypes {
    A2,
    GLUCOSE_METER_PROTOCOL
}
