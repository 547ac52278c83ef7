/*
 * Push SDK initialization entry point; its body is empty.
 */
package com.welmero.solitaire;

import android.content.Context;

public class PushManagerChannel {

    public static void initPushSdk(Context context) {
    }
}
