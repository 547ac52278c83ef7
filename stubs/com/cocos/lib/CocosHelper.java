// Stand-in for the Cocos engine's Java side (com.cocos.lib), which no registry serves. There is no
// game thread here: the runnable runs at once.
package com.cocos.lib;

public class CocosHelper {

    public static void runOnGameThreadAtForeground(Runnable runnable) {
        runnable.run();
    }
}
