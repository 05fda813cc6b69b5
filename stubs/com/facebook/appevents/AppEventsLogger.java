// Stand-in for Facebook app events (an ad service, not rebuilt): each event that reaches it is written to
// the log under TAG, with its name, value and parameters as JSON.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Map<String, Object> sorted = new TreeMap<>();
        for (String key : parameters.keySet()) {
            sorted.put(key, parameters.get(key));
        }
        Log.i(TAG, eventName + " " + valueToSum + " " + new JSONObject(sorted));
    }
}
