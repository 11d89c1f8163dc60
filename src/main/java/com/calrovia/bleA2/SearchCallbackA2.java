/*
 * Single-method callback through which a search result is delivered as one LsDeviceInfo.
 */
package com.calrovia.bleA2;

import com.calrovia.bleA2.bean.LsDeviceInfo;

public interface SearchCallbackA2 {
    public void onSearchResults(LsDeviceInfo deviceInfo);
}
