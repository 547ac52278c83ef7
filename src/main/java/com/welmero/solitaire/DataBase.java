package com.welmero.solitaire;

import android.content.Context;
import android.os.Build;

import java.util.TimeZone;

/**
 * The device facts that the support mails carry: its time zone, maker and model, and country.
 */
public class DataBase {
    private static DataBase instance = null;
    private final Context context;

    public DataBase(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DataBase getInstance(Context context) {
        if (instance == null) {
            instance = new DataBase(context);
        }
        return instance;
    }

    public String getZoneTime() {
        return TimeZone.getDefault().getID();
    }

    public String getDevice() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getCountry() {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
