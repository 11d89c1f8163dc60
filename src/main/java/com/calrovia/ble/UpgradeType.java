/*
 * Its single constant has ordinal 0, the type byte that the upgrade notification sends.
 */
package com.calrovia.ble;

/**
 * Firmware image target of an Apollo upgrade.
 */
public enum UpgradeType {
    APOLLO_MCU
}
