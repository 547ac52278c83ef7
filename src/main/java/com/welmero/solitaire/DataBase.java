/*
 * Gathers device facts for support mails from the package manager, time zone, build constants and
 * resource configuration. One lazily made instance holds the application context.
 */
package com.welmero.solitaire;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The device facts that the support mails carry: the install date, its time zone, maker and model,
 * and country.
 */
public class DataBase {
    /**
     * Made on the first getInstance call; later calls return it and ignore their context.
     */
    private static DataBase instance = null;
    private final Context context;

    public DataBase(Context context) {
        // The application context is kept, so the instance does not hold an activity alive.
        this.context = context.getApplicationContext();
    }

    public static DataBase getInstance(Context context) {
        if (instance == null) {
            instance = new DataBase(context);
        }
        return instance;
    }

    public String getInstallDate() {
        try {
            long at = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Locale.US keeps the digits ASCII; the date is rendered in the device's default time
            // zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(at));
        } catch (PackageManager.NameNotFoundException e) {
            // Reading the app's own package info failed, so the date is an empty string.
            return "";
        }
    }

    public String getZoneTime() {
        return TimeZone.getDefault().getID();
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getCountry() {
        // The locale's country code, which is empty when the locale names no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
