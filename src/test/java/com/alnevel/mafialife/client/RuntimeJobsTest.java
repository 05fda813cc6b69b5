/*
 * Covers the jobs and activity hooks that need only the Egret runtime, for both activities. These
 * are: echoing a message, downloading and unpacking a package, device id, language, screen size,
 * the page loaded at start, restart, recreation, keys, pause and resume, permission refusals and
 * the storage folder pick. Most tests send one job with game() and compare received(), the lines
 * logged under the game tag. The download tests serve a zip from a local HttpServer and poll with
 * awaitReceived until the replies arrive.
 */
package com.alnevel.mafialife.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The jobs that need only the runtime. */
public class RuntimeJobsTest extends GameSideTest {
    public RuntimeJobsTest(Class<? extends Activity> activityClass) {
        super(activityClass);
    }

    @Test
    public void sendToNativeAnswersTheGame() {
        game("sendToNative", "hi");
        assertEquals(Collections.singletonList("sendToJS: Native get message: hi"), received());
    }

    @Test
    public void downloadPackageFetchesAndUnpacksIntoThePreloadFolder() throws Exception {
        // Four entries: two files, a folder entry, and ../x, whose path leaves the target folder
        // and must not be written.
        byte[] zip = zip("a.txt", "A", "sub/", null, "sub/b.txt", "B", "../x", "X");
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", exchange -> {
            // The length header equals zip.length, the total the job reports as type 1.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(zip);
            }
        });
        server.start();
        // The trailing slash matches the folder as the second reply spells it.
        String dir = activity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.zip";
        try {
            game("downloadPackage", url);
            // Waits for the final unzip reply; the finally block stops the server even when the
            // wait fails.
            awaitReceived("unzipCallback: {\"type\":\"3\"", 1);
        } finally {
            server.stop(0);
        }

        List<String> got = received();
        // The download first echoes the URL and the folder as type 3, then the total length as
        // type 1.
        assertEquals(Arrays.asList("updateloadCallback: {\"type\":\"3\",\"len\":\"" + url + "\"}",
                "updateloadCallback: {\"type\":\"3\",\"len\":\"" + dir + "\"}",
                "updateloadCallback: {\"type\":\"1\",\"len\":\"" + zip.length + "\"}"), got.subList(0, 3));
        int read = 0;
        int i = 3;
        // Adds the read field of each type 2 progress line, up to the first other line. For
        // example, 4096 and 120 give 4216, which must equal the zip's length, so the reports cover
        // the whole body exactly.
        for (; got.get(i).startsWith("updateloadCallback: {\"type\":\"2\""); i++) {
            read += Integer.parseInt(got.get(i).replaceAll(".*\"read\":\"(\\d+)\".*", "$1"));
        }
        assertEquals(zip.length, read);
        // Unpacking then starts with type 1, gives exactly two type 2 lines and ends with the type
        // 3 that the wait saw.
        assertTrue(got.get(i).startsWith("unzipCallback: {\"type\":\"1\""));
        assertEquals(2, got.subList(i, got.size()).stream().filter(m -> m.startsWith("unzipCallback: {\"type\":\"2\"")).count());
        assertTrue(got.get(got.size() - 1).startsWith("unzipCallback: {\"type\":\"3\""));
        assertEquals("A", read(new File(dir, "a.txt")));
        assertEquals("B", read(new File(dir, "sub/b.txt")));
        // ../x is not written above the folder, and the downloaded zip is not left inside it.
        assertFalse(new File(dir, "../x").exists());
        assertFalse(new File(dir, "game.zip").exists());
    }

    @Test
    public void downloadPackageReportsAFailedUrlAndTriesThreeTimesMore() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket gives a port nothing listens on, so every try is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        game("downloadPackage", "http://127.0.0.1:" + closedPort + "/game.zip");
        awaitReceived("updateloadCallback: {\"type\":\"3\"", 6);
        // The extra wait shows no reply comes after the sixth: the URL and folder echoes, then
        // four refusals, from one try and three more.
        Thread.sleep(300);
        List<String> got = received();
        assertEquals(6, got.size());
        for (String failure : got.subList(2, 6)) {
            assertTrue(failure, failure.matches("updateloadCallback: \\{\"type\":\"3\",\"len\":\".*refused.*\"}"));
        }

        // Clearing the log leaves received() with only the empty URL's reply, which comes once,
        // with no retries.
        ShadowLog.clear();
        game("downloadPackage", "");
        Thread.sleep(100);
        assertEquals(Collections.singletonList("updateloadCallback: {\"type\":\"3\",\"len\":\"\"}"), received());
    }

    @Test
    public void getDeviceIdAnswersWithTheWifiMacOrAKeptRandomId() throws Exception {
        game("getDeviceId", "");
        game("getDeviceId", "");
        // The test runs on the host JVM, so it checks the machine's own wlan0 or wlan1 for a
        // hardware address to know which form to expect.
        boolean hasWlan = false;
        for (String name : new String[] {"wlan0", "wlan1"}) {
            NetworkInterface wlan = NetworkInterface.getByName(name);
            hasWlan |= wlan != null && wlan.getHardwareAddress() != null;
        }
        String id = received().get(0);
        // With a WiFi MAC the id is wifi plus upper-case hex pairs, otherwise raid plus a
        // lower-case UUID; the second call must give the same id.
        assertTrue(id, id.matches(hasWlan ? "getUUIDCallback: wifi([0-9A-F]{2}:){5}[0-9A-F]{2}"
                : "getUUIDCallback: raid[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        assertEquals(id, received().get(1));
    }

    @Test
    public void getSysLanguageAnswersWithTheDefaultLocale() {
        Locale before = Locale.getDefault();
        // The default is restored in finally so later tests keep their locale; only the language
        // code de is sent.
        Locale.setDefault(Locale.GERMANY);
        try {
            game("getSysLanguage", "");
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(Collections.singletonList("getSysLanCallback: de"), received());
    }

    @Test
    public void getScreenSizeAnswersWithWidthAndHeight() {
        game("getScreenSize", "");
        // Robolectric's default screen is 320 by 470 dp at mdpi, where one dp is one pixel.
        assertEquals(Collections.singletonList("scSizeCallback: {\"width\":\"320.0\",\"height\":\"470.0\"}"), received());
    }

    @Test
    public void aPhoneScreenLoadsTheGamePage() {
        // At 160 dpi, 320 by 470 dp is 2 by about 2.94 inches, about 3.6 inches across, so
        // index.html is loaded.
        assertTrue(logs(EgretNativeAndroid.TAG).get(0).startsWith("initialized with http://Localhost/game/index.html,"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-mdpi")
    public void aScreenOfSevenInchesOrMoreLoadsThePadPage() {
        // At 160 dpi, 1280 by 800 dp is 8 by 5 inches, about 9.4 inches across, so ipad.html is
        // loaded.
        assertTrue(logs(EgretNativeAndroid.TAG).get(0).startsWith("initialized with http://Localhost/game/ipad.html,"));
    }

    @Test
    public void restartStartsTheOtherActivityAfresh() {
        EgretNativeAndroid before = runtime();
        game("restart", "");
        // The old runtime's root layout is detached and the static runtime field is cleared.
        assertNull(before.getRootFrameLayout().getParent());
        assertNull(runtime());
        assertTrue(logs(EgretNativeAndroid.TAG).contains("exited"));
        // Setup drained earlier intents, so the first one is the restart's. It must name the other
        // activity with exactly the new-task and clear-task flags.
        Intent next = startedIntents().get(0);
        Class<?> other = activityClass == MainActivity.class ? LaunchActivity.class : MainActivity.class;
        assertEquals(other.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void aReopenedActivityGetsAFreshRuntime() {
        EgretNativeAndroid first = runtime();
        // recreate() destroys this activity and builds a new one. The old runtime must log exited,
        // and the new runtime's root layout must belong to the new activity.
        controller.recreate();
        assertTrue(logs(EgretNativeAndroid.TAG).contains("exited"));
        assertNotSame(first, runtime());
        assertEquals(controller.get(), runtime().getRootFrameLayout().getContext());
    }

    @Test
    public void backAndHomeKeysTellTheGameToQuit() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        // Back and home each send one quit message.
        assertEquals(Arrays.asList("gameQuit: quit", "gameQuit: quit"), received());
    }

    @Test
    public void pauseAndResumeReachTheRuntime() {
        controller.pause();
        // The runtime's last log line follows the activity's pause and resume.
        assertEquals("paused", last(logs(EgretNativeAndroid.TAG)));
        controller.resume();
        assertEquals("resumed", last(logs(EgretNativeAndroid.TAG)));
    }

    @Test
    public void aRefusedPermissionIsToldInAToast() {
        int[] refused = {PackageManager.PERMISSION_DENIED};
        // Request code 1 is storage and 2 is WiFi; each refusal shows its own toast, and a grant
        // shows none.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, refused);
        assertEquals("该应用需要存储权限!", ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_WIFI_STATE}, refused);
        assertEquals("该应用需要WIFI权限!", ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.ACCESS_WIFI_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void aPickedStorageFolderIsNotAskedForAgain() {
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        // After a folder is picked, the recreated activity must not start the code 11 picker
        // again; activity is reassigned so startedForResult() reads the new instance.
        shadowOf(activity).receiveResult(storageFolder.intent, Activity.RESULT_OK, new Intent().setData(folder));
        controller.recreate();
        activity = controller.get();
        assertTrue(startedForResult().stream().noneMatch(started -> started.requestCode == 11));
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private static void awaitReceived(String prefix, int count) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds (500 rounds), counting received lines that start
        // with prefix.
        for (int waited = 0; waited < 10000; waited += 20) {
            if (received().stream().filter(m -> m.startsWith(prefix)).count() >= count) {
                return;
            }
            Thread.sleep(20);
        }
        // The failure message lists everything received so far.
        throw new AssertionError("the game did not receive " + count + " x " + prefix + ": " + received());
    }

    /** A zip of name and content pairs; a null content makes a folder entry. */
    private static byte[] zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // Entries come in name and content pairs; an odd count makes entries[i + 1] run out of
            // bounds.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) {
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
