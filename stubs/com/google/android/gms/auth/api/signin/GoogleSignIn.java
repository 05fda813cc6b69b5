// Stand-in for Google Sign-In (a sign-in service, not rebuilt). The sign-in screen is an Intent that the
// activity starts for a result; its answer carries the account, or is null when the user backs out.
// The account signed in last is kept for the process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The status code of a sign-in that the user backed out of. */
    public static final int SIGN_IN_CANCELLED = 12501;
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_ID_TOKEN = "id_token";
    private static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return Task.failed(new ApiException(SIGN_IN_CANCELLED));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN));
        return Task.succeeded(lastAccount);
    }

    /** The sign-in screen's answer when the user picks an account. */
    public static Intent signInAnswer(String id, String idToken) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    /** Forgets the account signed in last. */
    public static synchronized void signOut() {
        lastAccount = null;
    }
}
