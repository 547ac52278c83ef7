/*
 * Starts MainActivity under Robolectric and drives LoginController for Facebook and Google
 * sign-in, answering each started activity with a result through the activity's shadow. Messages
 * to the scripts are read from the "CocosScripts" log after the main looper has been idled, so the
 * checks see the answers in the order they were sent. Logout is checked by seeding a token or
 * account first and seeing it cleared.
 */
package com.welmero.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LoginControllerTest {

    private static List<String> sent() {
        // Idles the main looper first, so answers posted there are logged before being read.
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("CocosScripts").stream().map(l -> l.msg.replace("native_event ", "")).collect(Collectors.toList());
    }

    @Test
    public void facebookLoginOpensFacebookActivityAndAnswersCancelOrError() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        LoginController.getInstance().login("facebook");
        // Facebook login starts FacebookActivity for a result under request code 64206.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(64206, r.requestCode);
        // A cancelled result gives account_facebook_login_cancel.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        // RESULT_OK without data is Facebook's own error: "Unexpected call ..."
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("account_facebook_login_cancel|",
                "account_facebook_login_fail|Unexpected call to LoginManager.onActivityResult|"), sent());
        // A current token is set, so logout has something to clear.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "0", "1", null, null, null, null, null, null, null));
        LoginController.getInstance().logout("facebook");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void googleLoginStartsSignInAndAnswersAccountOrFail() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLog.clear();
        LoginController.getInstance().login("google");
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Google sign-in is started for a result under request code 10001.
        assertEquals(10001, r.requestCode);
        // An account parsed from JSON, whose id, name, email and photo URL should come back in the
        // success message.
        GoogleSignInAccount acc = GoogleSignInAccount.zab("{\"id\":\"7\",\"displayName\":\"Ann\",\"email\":\"a@b.c\","
                + "\"photoUrl\":\"http://p/1\",\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[]}");
        // An OK result carrying the account gives the success message with the JSON of id, name,
        // email and picture.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", acc));
        // A cancelled result with an empty intent gives the fail message shown in the assertion.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, new Intent());
        LoginController.getInstance().login("apple");
        // An unknown provider such as "apple" starts no activity and sends nothing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("account_google_login_success|{\"id\":\"7\",\"name\":\"Ann\",\"email\":\"a@b.c\",\"picture\":\"http://p/1\"}|",
                "account_google_login_fail|8: |"), sent());
        // Stored as the last signed-in account, so logout has an account to remove.
        Storage.getInstance(a).saveDefaultGoogleSignInAccount(acc, GoogleSignInOptions.DEFAULT_SIGN_IN);
        assertNotNull(GoogleSignIn.getLastSignedInAccount(a));
        LoginController.getInstance().logout("google");
        assertNull(GoogleSignIn.getLastSignedInAccount(a));
    }
}
