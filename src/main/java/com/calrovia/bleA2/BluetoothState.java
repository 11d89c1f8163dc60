/*
 * Lists Bluetooth availability outcomes: usable, switched off, or lacking low-energy or OS
 * support.
 */
package com.calrovia.bleA2;

 public  enum BluetoothState {
  
    BLUETOOTH_AVAILABLE,BLUETOOTH_TURN_OFF,LOW_ENERGY_NOT_SUPPORTED,OS_SDK_NOT_SUPPORTED;
    

}
