/*
 * Wraps the BluetoothAdapter, which is fetched lazily from BluetoothManager on first need, so the
 * checks and the scan can be called in any order: checkBleHardwareAvailable, isBtEnabled and
 * startScanning each go through initialize first. Scan results go from the adapter's
 * LeScanCallback straight to the BleWrapperUiCallbacks given at construction.
 */
package com.telrara.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Scans for Bluetooth LE devices and hands each advertisement to the screen's callbacks.
 */
public class BleWrapper {

    private Activity mParent;
    private BleWrapperUiCallbacks mUiCallback;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Kept in one field so stopScanning can pass the same callback object that startScanning
     * registered; every advertisement is forwarded unfiltered.
     */
    private BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mUiCallback.uiDeviceFound(device, rssi, scanRecord);
        }
    };

    public BleWrapper(Activity parent, BleWrapperUiCallbacks callback) {
        mParent = parent;
        // A null callback is replaced by the do-nothing Null, so mUiCallback is never null inside
        // onLeScan.
        mUiCallback = callback == null ? new BleWrapperUiCallbacks.Null() : callback;
    }

    public boolean checkBleHardwareAvailable() {
        return initialize()
                && mParent.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBtEnabled() {
        return initialize() && mBluetoothAdapter.isEnabled();
    }

    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                mBluetoothAdapter = manager.getAdapter();
            }
        }
        return mBluetoothAdapter != null;
    }

    public void startScanning() {
        if (initialize()) {
            mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
        }
    }

    /**
     * Does not call initialize: if no adapter was ever obtained, no scan was started here, so
     * there is nothing to stop.
     */
    public void stopScanning() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
        }
    }
}
