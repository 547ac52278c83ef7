/*
 * Inflates the active_main layout, publishes itself through static fields, then starts
 * permissions, push, ads, the script helper, login and game services in that order. Activity
 * results and permission results are handed on to LoginController and PermissionManager. While the
 * activity lives, isEngineRunning is true and context points to it; onDestroy clears both.
 */
package com.welmero.solitaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welmero.solitaire.databinding.ActiveMainBinding;
import com.welmero.solitaire.manager.GameServicesManager;
import com.welmero.solitaire.manager.PermissionManager;

/**
 * The launcher activity: shows active_main and sets the native parts going for the scripts.
 */
public class MainActivity extends Activity {

    /**
     * Other classes reach the live activity through this field, such as AnalyticsManagerChannel
     * for its application context.
     */
    public static MainActivity context;
    public static boolean isEngineRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiveMainBinding binding = ActiveMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Set before the native parts start, so any of them reading MainActivity.context sees this
        // activity.
        context = this;
        isEngineRunning = true;
        Log.d("KKK", "MainActivity onCreate");

        PermissionManager.init(this);
        PushManagerChannel.initPushSdk(this);
        NativeHelper.initAd(this);
        NativeHelper.init(binding.getRoot());
        LoginController.getInstance().initSdk();
        GameServicesManager.getInst().init(this);
    }

    @Override
    protected void onDestroy() {
        isEngineRunning = false;
        // Cleared only if it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    public void runUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in results come back through here, such as the Facebook request 64206 and the
        // Google request 10001 that the login tests drive.
        LoginController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers go to PermissionManager, which receives the activity in onCreate.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
