/*
 * ProtocolQueueBuilder builds pairing steps for PAIR_DEVICE and receive steps for DATA_RECEIVE.
 */
package app.device.state;

/**
 * What the device manager is busy with; a new job starts only from FREE.
 */
public enum ManagerStatus {
    FREE,
    SEARCH_DEVICE,
    PAIR_DEVICE,
    DATA_RECEIVE
}
