/*
 * Lists the manager's activity states, from idle through search, pairing and data receipt to
 * command-started measuring.
 */
package com.calrovia.bleA2;

  public enum ManagerStatus {
    FREE,
    DEVICE_SEARCH,
    DEVICE_PAIR,
    DATA_RECEIVE,
    DATA_RECEIVE_FOR_GENERIC_FAT,
    START_MEASURING_BY_COMMAND
}
