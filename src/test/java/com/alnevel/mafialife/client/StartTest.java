/*
 * Starts the app as a launcher would: it asks the package manager for the app's launch intent,
 * builds the activity that intent names, prints the outcome and then checks it. Printing runs
 * before the asserts, so a failing run still shows what was printed. That covers the runtime's
 * log, the screens started for a result with their permission names, and the last permission
 * request.
 */
package com.alnevel.mafialife.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

/** The start: the host resolves the launcher activity from the manifest and starts it; the log is printed. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The extra in which the framework's permission request intent lists the asked permissions;
     * the constant is hidden, so the key is spelled out here.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @After
    public void stopPrintingTheLog() {
        // Stops echoing the log after the test, so later tests in the JVM do not print every line.
        ShadowLog.stream = null;
    }

    @Test
    public void launcherStartsTheGame() throws Exception {
        ShadowLog.stream = System.out;
        // Cleared so the checks below see only the runtime this start makes.
        MainActivity.m_nativeAnd = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("started " + launcher.getName());
        System.out.println("content view is the runtime's root layout: " + (content.getChildAt(0) == MainActivity.m_nativeAnd.getRootFrameLayout()));
        Map<Integer, Intent> forResult = new HashMap<>();
        // Drains every screen started for a result, keyed by request code. names is null for one
        // that is not a permission request, such as the folder picker.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            forResult.put(started.requestCode, started.intent);
            String[] names = started.intent.getStringArrayExtra(PERMISSION_NAMES);
            System.out.println("started for result " + started.requestCode + ": " + started.intent.getAction() + (names == null ? "" : " " + String.join(",", names)));
        }
        ShadowActivity.PermissionsRequest lastRequest = shadowOf(activity).getLastRequestedPermission();
        System.out.println("permission requested last, for " + lastRequest.requestCode + ": " + String.join(",", lastRequest.requestedPermissions));

        assertSame(MainActivity.class, launcher);
        assertSame(MainActivity.m_nativeAnd.getRootFrameLayout(), content.getChildAt(0));
        assertTrue(ShadowLog.getLogsForTag(EgretNativeAndroid.TAG).get(0).msg.startsWith("initialized with http://Localhost/game/index.html,"));
        // Code 1 asks for storage through a started intent, code 11 opens the folder tree picker,
        // and the last request, code 2, asks for WiFi state.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, forResult.get(1).getStringArrayExtra(PERMISSION_NAMES));
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, forResult.get(11).getAction());
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_WIFI_STATE}, lastRequest.requestedPermissions);
        assertEquals(2, lastRequest.requestCode);
    }
}
