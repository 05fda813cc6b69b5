// Stand-in for the Egret native runtime (a whole engine and renderer, served by no registry).
// It draws nothing: it keeps the game URL, holds the root layout, and plays the game's side of
// the external interfaces, writing to the log what the game receives.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EgretNativeAndroid {
    /** Tag of the runtime's own state lines. */
    public static final String TAG = "EgretNativeAndroid";
    /** Tag of each "name: message" that the game receives. */
    public static final String GAME_TAG = "EgretGame";

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public int loadingTimeout;
        public String preloadPath;
    }

    public final Config config = new Config();
    private final FrameLayout rootLayout;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new ConcurrentHashMap<>();
    private String gameUrl;

    public EgretNativeAndroid(Context context) {
        rootLayout = new FrameLayout(context);
    }

    /** This stand-in's renderer draws nothing, so OpenGL ES 2.0 is all it asks for and has. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        gameUrl = url;
        Log.i(TAG, "initialized with " + gameUrl + ", preload path " + config.preloadPath);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    /** Native to game: the game receives the message, in order, from any thread. */
    public synchronized void callExternalInterface(String name, String message) {
        Log.i(GAME_TAG, name + ": " + message);
    }

    /** Game to native: what the game's script does to call a registered interface by name. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            Log.w(TAG, "no interface " + name);
            return;
        }
        callback.callback(message);
    }

    public void pause() {
        Log.i(TAG, "paused");
    }

    public void resume() {
        Log.i(TAG, "resumed");
    }

    public void exitGame() {
        Log.i(TAG, "exited");
    }
}
