package com.welmero.solitaire;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.facebook.FacebookSdk;

/**
 * Starts what the libraries' content providers would start on a device: the Facebook SDK here,
 * WorkManager on demand through its configuration (BootReceiver and the worker run without the
 * activity).
 */
public class MainApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Log.d("KKK", "MainApplication onCreate");
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Names the default process, so WorkManager runs its work in this one.
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }
}
