// Stand-in for Play Games v2 (com.google.android.gms.games), a game server and sign-in service that no
// registry serves and that is not rebuilt: a local player and an achievement table from achievements.txt.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    // The local player of this process: not signed in until signIn.
    private static boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
