package com.welmero.solitaire;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Logs the scripts' analytics events with Firebase Analytics.
 */
public class AnalyticsManagerChannel {
    private FirebaseAnalytics analytics;

    private FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            // On a device Firebase starts from its content provider; initializeApp returns that app.
            Context context = MainActivity.context.getApplicationContext();
            FirebaseApp.initializeApp(context);
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    private void logEvent(String name, Bundle params) {
        Log.d("KKK", "customEvent: " + name + " " + params);
        getAnalytics().logEvent(name, params);
    }

    public void customEvent(String name) {
        logEvent(name, new Bundle());
    }

    public void customEventWithParam(String name, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        logEvent(name, params);
    }

    /**
     * json is one object: "event" names the event, every other member is one of its parameters.
     */
    public void customEventWithBundle(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Bundle params = new Bundle();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"event".equals(key)) {
                    params.putString(key, object.getString(key));
                }
            }
            logEvent(object.getString("event"), params);
        } catch (JSONException e) {
            Log.d("KKK", "customEventWithBundle dropped: " + json);
        }
    }
}
