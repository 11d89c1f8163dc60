/*
 * Abstract listener whose callbacks all have empty bodies, so a subclass overrides only the GATT
 * events it needs. The events are connection, failed connection, disconnection, failed service
 * discovery, characteristic change, read and write, descriptor write, and the result of service
 * discovery.
 */
package com.calrovia.ble.connector;

import android.bluetooth.BluetoothGatt;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

public abstract class OnBluetoothGattObjListener
{

    public void onConnectedGatt(BluetoothGatt gattClient)
    {

    }

    public void onFailToConnectGatt(BluetoothGatt gattClient)
    {

    }

    public void onDisconnectedGatt(BluetoothGatt gattClient)
    {

    }
    
    public void onFailToDiscoverGattServices()
    {
        
    }
    
    public void onChangeForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] characteristicValue)
    {

    }

    public void onReadForCharacteristic(UUID serviceUUID, UUID characteristicUUID, byte[] characteristicValue)
    {

    }
    public void onWriteForCharacteristic(UUID serviceUUID, UUID characteristicUUID,  byte[] characteristicValue)
    {

    }
    public void onWriteForDescriptor(UUID serviceUUID, UUID descriptorUUID)
    {

    }
    
    /**
     * Receives the discovered service UUIDs plus two queues of GattCharacteristic items, one for
     * notify characteristics and one for read characteristics.
     */
    public void onDiscoveredGattServicesCharacteristic(List<UUID> gattServiceUUID, Queue<GattCharacteristic> gattNofityCharacteristicsQueue,  Queue<GattCharacteristic> gattReadCharacteristicQueue)
    {
    }
}
