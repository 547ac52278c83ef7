/*
 * Stores the scripts' device id in a private preferences file, so that it survives restarts and
 * can be read back later. One lazily made instance wraps that file.
 */
package com.welmero.solitaire;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the device id that the scripts hand over, so that readExistUserInfo can return it.
 */
public class SdkManager {
    /**
     * The name of the private preferences file; KEY_DEVICE_ID below is the only key written to it.
     */
    private static final String PREFERENCES_NAME = "sdk_prefs";
    private static final String KEY_DEVICE_ID = "device_id";
    private static SdkManager instance = null;
    private final SharedPreferences preferences;

    public SdkManager(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    public void setDeviceId(String deviceId) {
        // apply saves to disk in the background; getDeviceId sees the new value at once.
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getDeviceId() {
        // Returns an empty string when no id has been stored yet.
        return preferences.getString(KEY_DEVICE_ID, "");
    }
}
