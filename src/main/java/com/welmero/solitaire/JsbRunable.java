/*
 * Delivers a string message from native code to the game's script side. It goes either as a
 * "native_event" through the Cocos bridge wrapper, or by evaluating a call to
 * window.NativeAPI.jsb_send_msg on the game thread. Callers set param and then call send(). Both
 * paths first require the engine to be running and MainActivity.context to be present and neither
 * finishing nor destroyed.
 */
package com.welmero.solitaire;

import android.util.Base64;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.lib.JsbBridgeWrapper;

import java.nio.charset.StandardCharsets;

public class JsbRunable {

    /**
     * Payload that send() delivers; it stays empty until the caller assigns it.
     */
    String param = "";

    /**
     * Shared by every instance and fetched lazily on the first send that takes the event path.
     */
    static JsbBridgeWrapper bridgeWrapper;

    private boolean canDispatch(String msg) {
        if (!MainActivity.isEngineRunning) {
            return false;
        }
        if (MainActivity.context == null || MainActivity.context.isFinishing() || MainActivity.context.isDestroyed()) {
            return false;
        }
        return true;
    }

    public void callJSMethod(final String msg) {
        if (!canDispatch(msg)) {
            return;
        }
        final String GAME_API = "window.NativeAPI";
        // Base64 with NO_WRAP emits only letters, digits, '+', '/' and '=', so the message cannot
        // break out of the single-quoted script literal. A null message becomes an empty argument.
        String funStr = GAME_API + ".jsb_send_msg('"
                + (msg != null ? Base64.encodeToString(msg.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) : "")
                + "')";
        CocosHelper.runOnGameThreadAtForeground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again here because the activity can finish between posting this task
                    // and its run on the game thread.
                    if (MainActivity.isEngineRunning && MainActivity.context != null) {
                        if (!MainActivity.context.isFinishing() && !MainActivity.context.isDestroyed()) {
                            CocosJavascriptJavaBridge.evalString(funStr);
                        }
                        return;
                    }
                    Log.w("JsbRunable", "Engine/Activity is destroyed, skip evalString");
                } catch (Exception e) {
                    Log.d("KKK", "JsbRunable callJSMethod exception:" + e.getMessage());
                }
            }
        });
    }

    public void send() {
        if(!canDispatch(param)) {
            return;
        }
        Log.d("KKK", "JsbRunable callJSMethod:" + param);

        if (BuildConfig.isJsbMsg()) {
            if (JsbRunable.bridgeWrapper == null) {
                JsbRunable.bridgeWrapper = JsbBridgeWrapper.getInstance();
            }
            JsbRunable.bridgeWrapper.dispatchEventToScript("native_event", param);
        } else {
            callJSMethod(param);
        }

    }
}
