package com.welmero.solitaire;

/**
 * Sends a "name|data" answer to the scripts.
 */
public class JsbBridge {

    public static void send(String msg) {
        JsbRunable runable = new JsbRunable();
        runable.param = msg;
        runable.send();
    }
}
