/*
 * Each constant carries a type code, which LsBleManagerA2 turns into the manager's scan device
 * type through getDeviceTypeByModel.
 */
package com.calrovia.bleA2.commom;

import com.calrovia.bleA2.bean.DeviceTypeConstants;

/**
 * Device kinds a search can look for, with their type code.
 */
public enum DeviceType {
    PEDOMETER(DeviceTypeConstants.PEDOMETER);

    private final String code;

    DeviceType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
