// Stand-in for Play Games v2 (com.google.android.gms.games), a game server and sign-in service that no
// registry serves and that is not rebuilt: a local player and an achievement table from achievements.txt.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {

    public static void initialize(Context context) {
        Log.d("PlayGames", "initialize " + context.getPackageName());
    }
}
