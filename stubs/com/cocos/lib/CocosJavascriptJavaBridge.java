// Stand-in for the Cocos engine's Java side (com.cocos.lib), which no registry serves. It runs no
// script: each script handed to the engine becomes one log line under the tag "CocosScripts".
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {

    public static final String TAG = "CocosScripts";

    public static void evalString(String script) {
        Log.i(TAG, "evalString " + script);
    }
}
