package com.calrovia.bleA2.bean;

/**
 * User profile of an A2 scale user.
 */
public class WeightUserInfo {
}
