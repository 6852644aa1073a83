package com.telrara.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * What BleWrapper reports to its screen. uiDeviceFound comes on the scan's thread.
 */
public interface BleWrapperUiCallbacks {

    /**
     * record is the raw advertisement as onLeScan passed it; rssi is the signal strength in dBm,
     * more negative meaning weaker.
     */
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

    public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /** Does nothing; screens override what they need. */
    public static class Null implements BleWrapperUiCallbacks {
        /**
         * BleWrapper puts this in place when it is given a null callback.
         */
        @Override
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {
        }

        @Override
        public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
        }

        @Override
        public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
        }
    }
}
