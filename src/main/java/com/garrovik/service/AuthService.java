package com.garrovik.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.garrovik.AccessTokenHolder;
import com.garrovik.StravaApplication;
import com.garrovik.data.AccessToken;
import com.garrovik.data.LoginData;
import com.garrovik.data.SignupData;
import com.garrovik.data.User;
import com.garrovik.notification.PushNotificationManager;
import com.garrovik.api.ApiResponse;
import com.garrovik.api.ApiUrls;
import com.garrovik.persistence.GsonUtil;
import com.garrovik.util.AppLog;

public class AuthService extends IntentService {

    private static final String TAG = "AuthService";

    /**
     * These URIs are built once, at class load.
     */
    private static final Uri SIGN_UP_URI = ApiUrls.baseUri().appendPath("oauth").appendPath("internal")
        .appendPath("sign-up").build();
    private static final Uri TOKEN_URI = ApiUrls.baseUri().appendPath("oauth").appendPath("internal")
        .appendPath("token").build();
    private static final Uri FACEBOOK_URI = ApiUrls.baseUri().appendPath("oauth").appendPath("internal")
        .appendPath("facebook").build();

    /**
     * IntentService runs queued intents one at a time on one worker thread, so auth requests here
     * never overlap.
     */
    public AuthService() {
        super("AuthService");
    }

    /**
     * Handle request to logIn or signUp.
     * @param intent the passed-in intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // The receiver gets code 0 before the request and code 1 with the result bundle after it.
        // A missing "data" extra sends neither, so the receiver is never told.
        ApiResponse result = null;
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        LoginData loginData = (LoginData) intent.getSerializableExtra("data");
        SignInMethod signInMethod = (SignInMethod) intent.getSerializableExtra("type");
        if(loginData != null) {
            if (receiver != null) {
                receiver.send(0, null);
            }
            if (signInMethod == SignInMethod.USER_PASSWORD) {
                result = logIn(loginData);
            } else if (signInMethod == SignInMethod.FACEBOOK) {
                result = logInWithFacebook(loginData);
            } else if (signInMethod == SignInMethod.REGISTER) {
                // A REGISTER request must carry a SignupData in "data". Any other LoginData fails
                // this cast.
                result = signUp((SignupData)loginData);
            } else {
                // A null or unrecognised "type" makes no network call and returns a result with
                // status -4.
                result = new ApiResponse();
                result.setStatusCode(-4);
            }
            if(receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("result", result);
                bundle.putSerializable("type", signInMethod);
                receiver.send(1, bundle);
            }
        }
    }

    private StravaApplication getApp() {
        return (StravaApplication) getApplication();
    }

    /**
     * Sign up as a new user and get an access token
     * @param signupData the new user's sign up data
     * @return access token result
     */
    public ApiResponse signUp(SignupData signupData) {
        // This mutates the caller's object, and it must happen before serializing so the
        // credentials are part of the posted JSON.
        signupData.setClientCredentials(getApp().getDecodedString(), getApp().getTargetApiLevel());
        ApiResponse result = getApp().getNetworkManager().post(SIGN_UP_URI, GsonUtil.toJson(signupData));
        handleAuthResult(result);
        return result;
    }

    /**
     * Get an OAuth token
     * @param loginData the user login data
     * @return the result, containing an access token
     */
    public ApiResponse logIn(LoginData loginData) {
        loginData.setClientCredentials(getApp().getDecodedString(), getApp().getTargetApiLevel());
        ApiResponse result = getApp().getNetworkManager().post(TOKEN_URI, GsonUtil.toJson(loginData));
        handleAuthResult(result);
        return result;
    }

    /**
     * Get an OAuth token in exchange for presenting Facebook credentials
     * @param loginData the facebook login data
     * @return the result, containing an access token
     */
    public ApiResponse logInWithFacebook(LoginData loginData) {
        loginData.setClientCredentials(getApp().getDecodedString(), getApp().getTargetApiLevel());
        ApiResponse result = getApp().getNetworkManager().post(FACEBOOK_URI, GsonUtil.toJson(loginData));
        AppLog.verbose(TAG, "Facebook login result: " + result);
        handleAuthResult(result);
        return result;
    }

    /**
     * Deal with successful auth calls consistently
     * @param result the api response we get back from any auth call.
     */
    private void handleAuthResult(ApiResponse result) {
        // Only successful responses change stored state. Failed ones go back to the caller
        // unchanged.
        if(result.isSuccessful()) {
            User user = getApp().getUser();
            AccessToken accessToken = new Gson().fromJson(result.getBody(), AccessToken.class);
            // The token is put in the shared holder and on the user before push registration and
            // the previous-login check run.
            AccessTokenHolder.getInstance().setValue(accessToken.getAccessToken());
            user.updateToken(accessToken.getAccessToken());
            PushNotificationManager.registerGcm(getApp());
            // When this login differs from the previous one, local user data is reset through the
            // repository.
            if(!user.isPreviousLoginSame()) {
                AppLog.verbose(TAG, "Clearing db because user login is different than " +
                                    "before");
                getApp().getRepository().resetUserData(getApp().getGateway());
            }
        }
    }

}
