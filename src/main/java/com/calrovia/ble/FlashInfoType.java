/*
 * Plain value enum with no fields or behavior; compare constants directly.
 */
package com.calrovia.ble;

/**
 * Which flash memory of a band a flash-info query or reply is about.
 */
public enum FlashInfoType {
    BLUETOOTH_CHIP,
    EXTERNAL_FALSH_CHIP,
    EXTERNAL_MCU_FLASH_CHIP
}
