package com.calrovia.bleA2.bean;

/**
 * Kitchen scale status flags in opposed pairs (stop/start, unmeasured/measured, and so on); each
 * pair gives one state of a condition.
 */
public enum KitchenScaleMeasureStatus {
    /**
     * 倒计时中止
     */
    countdown_stop,

    /**
     * 倒计时开始
     */
    countdown_start,

    /**
     * 无效测量
     */
    unmeasure_mode,

    /**
     * 有效测量
     */
    measure_mode,

    /**
     * 无皮重模式
     */
    not_tare_mode,

    /**
     * 有皮重模式
     */
    tare_mode,

    /**
     * 正重量
     */
    positive_value_status,

    /**
     * 负重量
     */
    negtive_value_status,

    /**
     * 非零
     */
    not_zero_status,

    /**
     * 零
     */
    zero_status,

    /**
     * 非超重
     */
    not_overweight,

    /**
     * 超重
     */
    overweight
}
