/*
 * Static, process-wide state keyed by characteristic uuid: charaMap holds the characteristic
 * objects, notifyMap the notification switches, and initCharaMap is a flag that only initCharaMap
 * and clear change.
 */
package com.telrara.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;
import java.util.Map;

/**
 * The characteristics of the connected device, by uuid, and whether each one's notifications are on.
 */
public class BluetoothConstant {

    public static boolean initCharaMap = false;
    public static Map<String, BluetoothGattCharacteristic> charaMap = new HashMap<String, BluetoothGattCharacteristic>();
    public static Map<String, Boolean> notifyMap = new HashMap<String, Boolean>();

    public static void initCharaMap(boolean init) {
        initCharaMap = init;
    }

    public static boolean isNotify(String key) {
        Boolean notify = notifyMap.get(key);
        // A key that was never set, or was removed by clear, gives null from the map and so reads
        // as false.
        return notify != null && notify;
    }

    public static void setNotify(String key, boolean notify) {
        notifyMap.put(key, notify);
    }

    public static void clear() {
        charaMap.clear();
        notifyMap.clear();
        initCharaMap = false;
    }
}
