/*
 * Two phone-brand constants, UNKNOWN and SAMSUNG, in declaration order.
 */
package com.calrovia.bleA2.commom;

public enum PhoneBrand {
    /*************************
     * 未知手机品牌
     ***************/
    UNKNOWN,
    /*************************
     * SAMSUNG手机品牌
     ***************/
    SAMSUNG,
}
