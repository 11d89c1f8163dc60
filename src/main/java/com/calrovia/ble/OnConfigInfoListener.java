/*
 * Both callbacks do nothing by default, so a subclass overrides only the outcome it needs.
 */
package com.calrovia.ble;

/**
 * Result of querying a band's configuration: the decoded info object, or a failure code.
 */
public abstract class OnConfigInfoListener {
    public void onConfigInfo(Object info) {
    }

    public void onFailure(int errorCode) {
    }
}
