/*
 * Sends platLogin for both activities, where the message picks the provider: 1 for Facebook, 2 for
 * Google. It answers each sign-in screen through the activity's Robolectric shadow and checks the
 * getPlatLoginInfo lines the game receives. Each platLogin here must be followed by exactly one
 * answer, since answer() takes the next screen started for a result.
 */
package com.alnevel.mafialife.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The login job, answered at the sign-in screens' stand-ins as the user would. */
public class LoginJobsTest extends GameSideTest {
    public LoginJobsTest(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Test
    public void facebookLoginAnswersWithTheUsersIdAndGender() throws Exception {
        game("platLogin", "1");
        // The folder picker opened at setup is answered first, with no folder picked.
        shadowOf(activity).receiveResult(storageFolder.intent, Activity.RESULT_OK, null);
        answerLogin(Activity.RESULT_OK, LoginManager.userAnswer("1042", "Ann", "female", "http://127.0.0.1/ann.png"));
        game("platLogin", "1");
        answerLogin(Activity.RESULT_OK, LoginManager.errorAnswer("network"));
        game("platLogin", "1");
        answerLogin(Activity.RESULT_CANCELED, null);
        game("platLogin", "1");
        answerLogin(Activity.RESULT_OK, LoginManager.userAnswer("1043", "Bo", null, "http://127.0.0.1/bo.png"));
        // A user gives id and gender, and an error answer gives error,-1. A cancel gives no line
        // at all, and a missing gender leaves the last field empty.
        assertEquals(Arrays.asList("getPlatLoginInfo: 1,1042,female", "getPlatLoginInfo: 1,error,-1", "getPlatLoginInfo: 1,1043,"), received());
    }

    @Test
    public void googleLoginAnswersWithTheAccountAndKeepsIt() {
        game("platLogin", "2");
        answerSignIn(Activity.RESULT_CANCELED, null);
        game("platLogin", "2");
        answerSignIn(Activity.RESULT_OK, GoogleSignIn.signInAnswer("g-7", "id-token-7"));
        // A cancelled Google screen gives error,12501; a signed-in one gives the account id and
        // its token.
        assertEquals(Arrays.asList("getPlatLoginInfo: 2,error,12501", "getPlatLoginInfo: 2,g-7,id-token-7"), received());

        // Code 0 opens no screen and repeats the kept account as the third line.
        game("platLogin", "0");
        assertTrue(startedForResult().isEmpty());
        assertEquals("getPlatLoginInfo: 2,g-7,id-token-7", received().get(2));
    }

    private void answerLogin(int resultCode, Intent answer) {
        answer(LoginManager.LOGIN_REQUEST_CODE, resultCode, answer);
    }

    private void answerSignIn(int resultCode, Intent answer) {
        answer(9001, resultCode, answer);
    }

    private void answer(int requestCode, int resultCode, Intent answer) {
        // Setup drained the earlier screens, so this is the one the latest platLogin opened; a
        // screen with another request code fails the test.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, resultCode, answer);
    }
}
