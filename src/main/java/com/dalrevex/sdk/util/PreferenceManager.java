/*
 * Eager singleton that stores the device type as its enum name in a private SharedPreferences
 * file. The static init method must open that file before any get or set call; before that,
 * preferences is null and both methods throw NullPointerException.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存设置：设备类型，连接设备前为 TypeA
 */
public class PreferenceManager {
    private static final PreferenceManager preferenceManager = new PreferenceManager();
    private SharedPreferences preferences;

    public enum DeviceType {TypeA, TypeB, TypeG}

    public static PreferenceManager getInstance() {
        return preferenceManager;
    }

    public static void init(Context context) {
        preferenceManager.preferences = context.getSharedPreferences("dalrevex", Context.MODE_PRIVATE);
    }

    public DeviceType getDeviceType() {
        // If the stored name matches no constant, valueOf throws IllegalArgumentException.
        return DeviceType.valueOf(preferences.getString("deviceType", DeviceType.TypeA.name()));
    }

    public void setDeviceType(DeviceType deviceType) {
        // apply writes to disk asynchronously, but the next getDeviceType sees the new value at
        // once.
        preferences.edit().putString("deviceType", deviceType.name()).apply();
    }
}
