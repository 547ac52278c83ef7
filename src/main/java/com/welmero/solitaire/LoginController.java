/*
 * Runs Facebook and Google sign-in for the game and reports each outcome to script through
 * JsbBridge.send. Each report is a pipe-delimited string: an event name, then for most events a
 * JSON-like user or error text, each followed by '|'. Google login depends on initSdk having built
 * the client, because thirdGoogleLogin does nothing while it is null. Interactive sign-in results
 * return through onActivityResult, which routes request code 10001 to Google and everything else
 * to the Facebook callback manager. A Facebook success then triggers a Graph request whose reply
 * carries the profile.
 */
package com.welmero.solitaire;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginController {
    /**
     * Lazily created by getInstance, so one controller holds the callback manager and Google
     * client.
     */
    private static LoginController mInstance = null;
    private static String TAG = "ad_log";
    /**
     * Created once the Facebook SDK is initialized; while it is null, onActivityResult skips
     * Facebook results.
     */
    private CallbackManager mCallbackManager = null;
    public GoogleSignInClient mGoogleSignInClient = null;

    public LoginController() {
    }

    private void callJs(String funStr) {
        Log.i(TAG, "funStr= " + funStr);
        JsbBridge.send(funStr);
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static LoginController getInstance() {
        if (mInstance == null) {
            mInstance = new LoginController();
        }
        return mInstance;
    }

    /**
     * getResult throws ApiException when sign-in failed, so the catch sends the fail event with
     * the localized message, or "null" if there is none.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount>task) {
        String func = "";
        String data = "";

        try {
            GoogleSignInAccount acc = task.getResult(ApiException.class);

            String userId = acc.getId();
            String userName = acc.getDisplayName();
            String userEmail = acc.getEmail();
            Uri userPhoto = acc.getPhotoUrl();
            Log.i("mio_uwpoker","User ID: " + userId);
            Log.i("mio_uwpoker","User Name: " + userName);
            Log.i("mio_uwpoker","User Email: " + userEmail);
            Log.i("mio_uwpoker","User userPhoto: " + userPhoto);

            Log.i("mio_uwpoker","handleGoogleSignInResult succ");
            func = "account_google_login_success";
            // Values are inserted as they are by %s, so a null photo Uri appears as the text
            // "null". The sent string looks like account_google_login_success|{"id":...}|.
            data = String.format("{\"id\":\"%s\",\"name\":\"%s\",\"email\":\"%s\",\"picture\":\"%s\"}", userId, userName, userEmail, userPhoto);
            String funStr = func + "|" + data + "|";
            callJs(funStr);
        } catch (ApiException e) {
            Log.i("mio_uwpoker","handleGoogleSignInResult failed code=" + e.getStatusCode() + ", "+ e.getLocalizedMessage());

            func = "account_google_login_fail";
            data = String.valueOf(e.getLocalizedMessage());
            String funStr = func + "|" + data + "|";
            callJs(funStr);
        }
    }

    private void initFBLogin() {
        Log.i(TAG, "initLogin");

        try {
            // Returns before creating the callback manager when the SDK is not ready, so a later
            // call can still register once it is.
            if(!FacebookSdk.isInitialized()) {
                return;
            }

            // The null check keeps the login callback registered only once, however many times
            // this runs.
            if (mCallbackManager == null) {
                mCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(mCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Log.i(TAG, "login onSuccess loginResult = " + loginResult.toString());
                                // A successful login only yields the token; the profile comes from
                                // the Graph request.
                                requestAuthInfo();
                            }

                            @Override
                            public void onCancel() {
                                Log.i(TAG, "login onCancel");
                                String func = "account_facebook_login_cancel";
                                String funStr = func + "|";
                                callJs(funStr);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Log.i(TAG, "login onError error = " + error.toString());
                                String func = "account_facebook_login_fail";
                                String data = error.toString();
                                String funStr = func + "|" + data + "|";
                                callJs(funStr);
                            }
                        });
            }
        } catch (Exception e) {
            // Failures are logged and not reported to script.
            Log.i("KKK", "initLogin exception:" + e.getMessage());
        }
    }

    private boolean isAuthorization() {
        Log.i(TAG, "isAuthorization");
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    private void requestAuthInfo() {
        Log.i(TAG, "requestAuthInfo");
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A Graph error sends the fail event with its message; otherwise optString
                        // yields empty strings for any missing field.
                        if (response.getError() != null) {
                            String func = "account_facebook_login_fail";
                            String data = String.valueOf(response.getError().getErrorMessage());
                            String funStr = func + "|" + data + "|";
                            callJs(funStr);
                        } else {
                            String id = object.optString("id");
                            String name = object.optString("name");
                            String email = object.optString("email");
                            String url = "";
                            // The picture URL sits under picture.data.url; if either level is
                            // missing, url stays empty.
                            JSONObject picture = object.optJSONObject("picture");
                            if (picture != null) {
                                JSONObject pictureData = picture.optJSONObject("data");
                                if (pictureData != null) {
                                    url = pictureData.optString("url");
                                }
                            }
                            String data = String.format("{\"id\":\"%s\",\"name\":\"%s\",\"email\":\"%s\",\"picture\":\"%s\"}", id, name, email, url);
                            Log.i(TAG, "authInfo" + data);
                            String func = "account_facebook_login_success";
                            String funStr = func + "|" + data + "|";
                            callJs(funStr);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Requests a 200 by 200 picture so the nested picture object comes back with the profile.
        parameters.putString("fields", "id,name,gender,email,picture.width(200).height(200)");
        request.setParameters(parameters);
        // Runs in the background; the callback above sends the result, so fbLogin returns before
        // it arrives.
        request.executeAsync();
    }

    public void fbLogin() {
        Log.i(TAG, "fbLogin");
        try {
            initFBLogin();
            // A stored, unexpired token skips the login dialog and goes straight to the profile
            // request.
            if (isAuthorization()) {
                requestAuthInfo();
            } else {
                Log.i(TAG, "fbLogin go login");
                // Asks only for public_profile and email. The outcome comes back through the
                // callbacks registered in initFBLogin once onActivityResult forwards it.
                LoginManager.getInstance().logInWithReadPermissions(MainActivity.context, Arrays.asList("public_profile", "email"));
            }
        } catch (Exception e) {
            Log.d("KKK", "fbLogin error:" + e.getMessage());
            String func = "account_facebook_login_fail";
            String data = "exception!";
            String funStr = func + "|" + data + "|";
            callJs(funStr);
        }
    }

    /**
     * Needs MainActivity.context to be set. The Google client is built only once and asks for both
     * a server auth code and an ID token for default_web_client_id.
     */
    public void initSdk() {
        Log.i(TAG, "initSdk");
        //init fb
        initFBLogin();

        //init google
        if (mGoogleSignInClient == null) {
            // The true flag asks for a server auth code that can be exchanged for a refresh token;
            // requestEmail supplies the email read in handleGoogleSignInResult.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(MainActivity.context.getString(R.string.default_web_client_id), true)
                    .requestIdToken(MainActivity.context.getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.context, gso);
        }
    }

    public void login(String method) {
        Log.i(TAG, "login");
        // Constant-first equals makes a null method safe; any other value is ignored.
        if ("facebook".equals(method)) {
            fbLogin();
        } else if ("google".equals(method)) {
            Log.i(TAG, "login: " + method);
            thirdGoogleLogin();
        }
    }

    public void logout(String method) {
        Log.i(TAG, "logout");
        if ("facebook".equals(method)) {
            // Clearing the Facebook session means the next fbLogin finds no token and shows the
            // dialog again.
            LoginManager.getInstance().logOut();
        } else if ("google".equals(method)) {
            // Google sign-out needs the client from initSdk; without it this does nothing.
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode = " + requestCode);
        // 10001 matches the request code thirdGoogleLogin starts the sign-in activity with.
        if (requestCode == 10001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (mCallbackManager != null) {
            Log.i(TAG, "onActivityResult fb callback");
            //callback for facebook login result
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public int thirdGoogleLogin() {
        Log.i(TAG, "thirdGoogleLogin mGoogleSignInClient = " + mGoogleSignInClient);
        // Returns 0 both when the client is missing and when sign-in starts; only a null intent
        // gives -1.
        if (mGoogleSignInClient == null) return 0;
        Intent i = mGoogleSignInClient.getSignInIntent();
        if (i == null) {
            Log.e(TAG, "google sign in intant is null");
            return -1;
        } else {
            Log.i(TAG, "gogogo");
            // The result arrives in onActivityResult under request code 10001.
            MainActivity.context.startActivityForResult(i, 10001);
        }
        return 0;
    }
}
