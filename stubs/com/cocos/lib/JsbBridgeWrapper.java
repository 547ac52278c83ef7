// Stand-in for the Cocos engine's Java side (com.cocos.lib), which no registry serves. It runs no
// script: each event dispatched to the scripts becomes one log line under the tag "CocosScripts".
package com.cocos.lib;

import android.util.Log;

public class JsbBridgeWrapper {

    private static JsbBridgeWrapper instance;

    public static JsbBridgeWrapper getInstance() {
        if (instance == null) {
            instance = new JsbBridgeWrapper();
        }
        return instance;
    }

    public void dispatchEventToScript(String eventName, String arg) {
        Log.i(CocosJavascriptJavaBridge.TAG, eventName + " " + arg);
    }
}
