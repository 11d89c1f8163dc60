/*
 * A mutable holder of one device's description. Every String field starts null and the user count
 * starts at 0, and each is changed only through its setter. formatStringValue renders the fields
 * as one multi-line log text, and toString reuses it on a single line, so a field added to
 * formatStringValue shows up in both. Nothing here checks formats or checks that the identifiers
 * agree with each other.
 */
package com.calrovia.ble.bean;

/**
 * A band or scale the manager handles: identity (MAC with colons, broadcast ID, device id,
 * serial), name, type code ("04" pedometer), protocol ("A5", "A2" ...), versions, manufacturer,
 * model, password, system id and how many users it holds.
 */
public class LsDeviceInfo {
    /**
     * Stored exactly as set; nothing here adds or strips the colons, so any comparison by MAC
     * depends on the format the caller supplied.
     */
    private String macAddress;
    private String broadcastID;
    private String deviceId;
    private String deviceName;
    private String deviceSn;
    private String deviceType;
    /**
     * Kept as free text; no value is checked against known protocol names.
     */
    private String protocolType;
    private String firmwareVersion;
    private String hardwareVersion;
    private String softwareVersion;
    private String manufactureName;
    private String modelNumber;
    /**
     * Stored as given and left out of both formatStringValue and toString, so it never appears in
     * the log text.
     */
    private String password;
    private String systemId;
    /**
     * Stays 0 until set and is not part of the log text.
     */
    private int maxUserQuantity;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getManufactureName() {
        return manufactureName;
    }

    public void setManufactureName(String manufactureName) {
        this.manufactureName = manufactureName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public void setMaxUserQuantity(int maxUserQuantity) {
        this.maxUserQuantity = maxUserQuantity;
    }

    /**
     * One "name=value" line per field, for the BLE report log.
     */
    public String formatStringValue() {
        // Fields appear in declaration order, one per line, without password and maxUserQuantity.
        // A null field prints as the word null, e.g. "deviceSn=null", so the text always has the
        // same number of lines.
        return "macAddress=" + macAddress + "\nbroadcastID=" + broadcastID + "\ndeviceId=" + deviceId
                + "\ndeviceName=" + deviceName + "\ndeviceSn=" + deviceSn + "\ndeviceType=" + deviceType
                + "\nprotocolType=" + protocolType + "\nfirmwareVersion=" + firmwareVersion
                + "\nhardwareVersion=" + hardwareVersion + "\nsoftwareVersion=" + softwareVersion
                + "\nmanufactureName=" + manufactureName + "\nmodelNumber=" + modelNumber + "\nsystemId=" + systemId;
    }

    @Override
    public String toString() {
        // Reuses formatStringValue and swaps each newline for ", ", so a device prints on one line
        // as LsDeviceInfo [macAddress=..., broadcastID=..., ...].
        return "LsDeviceInfo [" + formatStringValue().replace("\n", ", ") + "]";
    }
}
