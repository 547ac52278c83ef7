package com.welmero.solitaire;

public final class BuildConfig {
    // True: messages go to the scripts as "native_event" through JsbBridgeWrapper.
    private static final boolean JSB_MSG = true;

    public static boolean isJsbMsg() {
        return JSB_MSG;
    }
}
