/*
 * An implementing listener gets one call per advertisement, carrying what that advertisement
 * showed.
 */
package app.device.state;

import java.util.List;
import java.util.UUID;

/**
 * One advertisement seen by a scan: name (may be null), address, advertised service UUIDs, RSSI.
 */
public interface ScanResultsCallback {
    void onScanResults(String deviceName, String deviceAddress, List<UUID> serviceUuids, int rssi);
}
