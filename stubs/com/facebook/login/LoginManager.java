// Stand-in for Facebook Login (a sign-in service, not rebuilt). The login screen is an Intent that the
// activity starts for a result under LOGIN_REQUEST_CODE; its answer carries the user's profile or an
// error, and a cancel is RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_ERROR = "error";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data == null ? "no answer" : data.getStringExtra(EXTRA_ERROR)));
            } else {
                try {
                    AccessToken token = new AccessToken(new JSONObject(data.getStringExtra(EXTRA_PROFILE)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } catch (JSONException e) {
                    callback.onError(new FacebookException(e.getMessage()));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(ACTION_LOGIN).setPackage(activity.getPackageName())
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(login, LOGIN_REQUEST_CODE);
    }

    /** The login screen's answer when the user logs in. */
    public static Intent userAnswer(String id, String name, String gender, String pictureUrl) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", pictureUrl));
        JSONObject profile = new JSONObject().put("id", id).put("name", name).put("gender", gender).put("picture", picture);
        return new Intent().putExtra(EXTRA_PROFILE, profile.toString());
    }

    /** The login screen's answer when the login fails. */
    public static Intent errorAnswer(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
