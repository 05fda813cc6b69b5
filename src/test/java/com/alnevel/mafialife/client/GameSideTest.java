package com.alnevel.mafialife.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.PlayStore;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Drives each job from the game's side, through both activities, each started as the host starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class GameSideTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> activities() {
        return Arrays.asList(new Object[] {MainActivity.class}, new Object[] {LaunchActivity.class});
    }

    protected final Class<? extends Activity> activityClass;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;
    /** The storage folder that the activity asked the user to pick at its start. */
    protected ShadowActivity.IntentForResult storageFolder;

    protected GameSideTest(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    @Before
    public void startActivity() {
        MainActivity.m_nativeAnd = null;
        LaunchActivity.m_lauNative = null;
        PlayStore.reset();
        GoogleSignIn.signOut();
        AccessToken.setCurrentAccessToken(null);
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        storageFolder = startedForResult().stream().filter(started -> started.requestCode == 11).findFirst().get();
        startedIntents();
    }

    protected EgretNativeAndroid runtime() {
        return activityClass == MainActivity.class ? MainActivity.m_nativeAnd : LaunchActivity.m_lauNative;
    }

    /** The game calls a native interface, as its script does. */
    protected void game(String name, String message) {
        runtime().callFromGame(name, message);
    }

    /** Each "name: message" that the game has received, in order. */
    protected static List<String> received() {
        return logs(EgretNativeAndroid.GAME_TAG);
    }

    protected static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** Takes the intents that the activity has started since the last call, oldest first. */
    protected List<Intent> startedIntents() {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        return started;
    }

    /** Takes the intents that the activity has started for a result since the last call. */
    protected List<ShadowActivity.IntentForResult> startedForResult() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult intent; (intent = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            started.add(intent);
        }
        return started;
    }
}
