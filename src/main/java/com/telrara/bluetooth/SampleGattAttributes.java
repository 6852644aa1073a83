/*
 * Maps the full 128-bit uuid strings of the sensor's characteristics to readable names. The map is
 * filled once in a static block, and lookup returns the stored name or the caller's default.
 */
package com.telrara.bluetooth;

import java.util.HashMap;

/**
 * The sensor's characteristics, by uuid.
 */
public class SampleGattAttributes {

    private static HashMap<String, String> attributes = new HashMap<String, String>();

    static {
        attributes.put("0000ffa1-0000-1000-8000-00805f9b34fb", "History");
        attributes.put("0000ffa2-0000-1000-8000-00805f9b34fb", "Temperature and humidity");
        attributes.put("0000ffa3-0000-1000-8000-00805f9b34fb", "UV");
        attributes.put("0000ffa4-0000-1000-8000-00805f9b34fb", "Skin moisture");
        attributes.put("0000ffa5-0000-1000-8000-00805f9b34fb", "Field");
        attributes.put("0000ffa6-0000-1000-8000-00805f9b34fb", "Battery");
        attributes.put("0000ffa7-0000-1000-8000-00805f9b34fb", "Command");
        attributes.put("0000ffa8-0000-1000-8000-00805f9b34fb", "UV threshold");
        attributes.put("0000ffa9-0000-1000-8000-00805f9b34fb", "Field threshold");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        // Matching is exact on the string, so an uppercase uuid or a 16-bit short form misses and
        // yields defaultName.
        return name == null ? defaultName : name;
    }
}
