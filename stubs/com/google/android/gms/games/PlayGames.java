// Stand-in for Play Games v2 (com.google.android.gms.games), a game server and sign-in service that no
// registry serves and that is not rebuilt: a local player and an achievement table from achievements.txt.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }
}
