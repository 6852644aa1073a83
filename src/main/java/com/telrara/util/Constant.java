/*
 * Shared constants: measurement kind codes, alarm thresholds, a battery warning level, service
 * endpoints, and the 480x800 reference screen that MeasureUtil divides the real screen size by to
 * get its scaling ratios.
 */
package com.telrara.util;

public class Constant {
	private Constant() {
	}
	
	public static final int KIND_NOSE = 1;
	public static final int KIND_FORHEAD=2;
	public static final int KIND_FACE=3;
	public static final int KIND_BODY=4;
	
	public static final int ALARM_UVI =10;
	public static final int ALARM_MAG =80;
	
	public static final String LOAD_BG = "loadbg";

	public static final float BATTERY_LEVEL_WARNING = 2.1f;
	/**
	 * Not final, so any code can change this shared value at runtime.
	 */
	public static float BATTERY_LEVEL  = 10;
	
	public final static String tipUrl="http://api.service.example/MUP008/Notifications/FetchNotification";
	public final static String updateUrl="http://api.service.example/MUP008/App/CheckAppVersion/";
	
	public final static String getBindPigUrl="http://api.service.example/MUP008/Device/GetDeviceID";
	
	public static final int TEMPLE_SCREEN_WIDTH = 480;
	public final static int TEMPLE_SCREEN_HEIGHT = 800;
}
