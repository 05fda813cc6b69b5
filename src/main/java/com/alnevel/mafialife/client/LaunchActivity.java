/*
 * Hosts the Egret native player that runs the HTML5 game and links it to Android services.
 * onCreate picks a resource cache folder, builds the player once into the static m_lauNative, and
 * registers named callbacks that the game script invokes. It then requests permissions and sets up
 * Google sign-in and the Facebook SDK. Replies go back through m_lauNative.callExternalInterface
 * as small JSON or comma-separated strings: paySdkCallback for Google Play Billing,
 * getPlatLoginInfo for logins, and updateloadCallback and unzipCallback for downloading and
 * unpacking a resource zip on a worker thread. onActivityResult routes sign-in and folder-access
 * results by request code and m_login_type.
 */
package com.alnevel.mafialife.client;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends Activity {

    /**
     * Static, so it outlives a single activity instance: initNativeView skips building a player
     * while it is non-null, and onDestroy clears it so the next creation builds a fresh one. Every
     * callback checks it for null because it can be cleared while work is still in flight.
     */
    public static EgretNativeAndroid m_lauNative;

    private final String TAG = "LaunchActivity";
    // 游戏加载地址
    private final String m_gameUrl = "http://Localhost/game/index.html";
    /**
     * isPad chooses between these two entry pages, and the download code derives a cache subfolder
     * from m_gameUrl through getFileDirByUrl.
     */
    private final String m_padGameUrl = "http://Localhost/game/ipad.html";

    /**
     * Replaced in onCreate before initNativeView runs, so the player config and the download
     * target both see the app's external files directory rather than this default.
     */
    private String m_preloadPath = "/sdcard/mafialife/";

    // 初始化view。
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preload path has to be set before initNativeView, which copies it into the player
        // config. On Android 11 and later the cache is the root of the external files directory;
        // before that it is its updates subfolder, and the download handler adds a URL-derived
        // subfolder only in that older case.
        super.onCreate(savedInstanceState);

        //更改游戏资源目录
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            m_preloadPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        } else {
            m_preloadPath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/updates/";
        }
        // 初始化
        initNativeView();
        // 设置view。
        setContentView(m_lauNative.getRootFrameLayout());
        // 检查权限
        checkPermission();
        // Google and Facebook are set up after the view exists, so the login and event-logging
        // objects are ready before the game can call platLogin, fbRecord or afRecord.
        initGoogle();
        initFaceBook();
    }

    private BillingClient m_billingClient = null;
    private BillingResult m_billingResult = null;
    private List<SkuDetails> m_skuDetailsList = null;
    /**
     * Records which request caused the latest reconnect, so onBillingSetupFinished knows what to
     * report: 1 from initGooglePay, 2 from queryHistory, 3 from consume. recharge does not change
     * it, so a reconnect it starts reports whatever state was set last.
     */
    private int pay_stat = 1;

    /**
     * Receives the outcome of every billing flow that recharge launches. Results come back to the
     * game through paySdkCallback with msg_type 2.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Log.e(TAG, billingResult.getDebugMessage());

            // A non-empty list with OK consumes each purchase. A non-empty list with any other
            // code sends nothing. A null or empty list falls to the error mapping below.
            if (purchases != null && purchases.size() > 0) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Each token goes straight to consume. The game learns of the purchase
                        // only when the consume succeeds, as ret 1 together with the token.
                        consume(purchase.getPurchaseToken());
                    }
                }
            } else {
                // Maps billing error codes to the ret values the game expects.
                // SERVICE_DISCONNECTED and SERVICE_UNAVAILABLE share 4, and ITEM_UNAVAILABLE and
                // ITEM_NOT_OWNED share 7. OK and any unlisted code send nothing.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"2\"}");
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"3\"}");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"4\"}");
                        break;
                    //用户中途取消
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"5\"}");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"4\"}");
                        break;
                    //该设备版本低于Google Play所需版本
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"6\"}");
                        break;
                    //请求产品ID不可用
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"7\"}");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"8\"}");
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"9\"}");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"10\"}");
                        break;
                    //该商品未被购买
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        if (m_lauNative != null)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"7\"}");
                        break;
                }
            }
        }
    };
    /**
     * Triggered by the game's paySdkInit. It builds a new client on every call, replacing any
     * earlier one, and resets pay_stat so a successful connection reports msg_type 1, ret 1.
     */
    private void initGooglePay() {
        pay_stat = 1;
        m_billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // When the client is not ready, the ready message comes later from onBillingSetupFinished
        // instead of from here.
        if(!m_billingClient.isReady())
            gPayStartConnect();
        else {
            if(m_lauNative != null) { //商品准备就绪
                m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"1\"}");
            }
        }
    }
    /**
     * Opens the billing connection, building a client first if none exists yet. recharge, consume
     * and queryHistory all call this when the client is not ready and then return, so the game has
     * to repeat its request once it is told the connection is up.
     */
    private void gPayStartConnect() {
        if(m_billingClient == null) {
            m_billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On success the reply depends on pay_stat. For example, a queryHistory that found
                // the client disconnected sets pay_stat to 2, and this branch then sends msg_type
                // 2, ret 10.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    if(m_lauNative != null) {
                        if(pay_stat == 1)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"1\"}");
                        else if(pay_stat == 2)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"10\"}");
                        else if(pay_stat == 3)
                            m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"12\"}");
                    }
                } else {
                    // A failed setup ends the connection and reports msg_type 1, ret 2, the same
                    // reply used for a dropped connection.
                    googlePayEnd();
                    if(m_lauNative != null)
                        m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"2\"}");
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped service sends two messages in order: msg_type 3, ret 5, and then
                // msg_type 1, ret 2 after the connection is ended.
                if(m_lauNative != null)
                    m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"3\",\"ret\":\"5\"}");

                googlePayEnd();
                if(m_lauNative != null)
                    m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"2\"}");
            }
        });
    }
    /**
     * Expects m_billingClient to have been built by initGooglePay or gPayStartConnect, because it
     * dereferences the field without a null check. It ends the connection only while the client
     * reports ready.
     */
    void googlePayEnd() {
        if (m_billingClient.isReady()) {
            m_billingClient.endConnection();
        }
    }
    /**
     * Called from sdkPayOrder with a product id. It looks up the product's details asynchronously
     * and launches the purchase screen, whose result arrives in purchasesUpdatedListener.
     */
    private void recharge(String products_id) {
        if(!m_billingClient.isReady()) {
            gPayStartConnect();
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(products_id);
        // The lookup always includes the fixed id "gas" alongside the requested one. Only the
        // entry matching products_id starts a flow, so the extra entry is returned but not bought.
        skuList.add("gas");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        m_billingClient.querySkuDetailsAsync(params.build(),
            new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult,
                                                   List<SkuDetails> skuDetailsList) {
                    // If the lookup fails or returns no list, nothing is sent to the game, and no
                    // purchase screen opens.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        for(SkuDetails item : skuDetailsList){
                            String sku = item.getSku();
                            String price = item.getPrice();
                            // When the game passes an id unknown to the store, no entry matches
                            // and the call ends silently.
                            if(products_id.equals(sku)){
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(item)
                                        .build();
                                m_billingClient.launchBillingFlow(LaunchActivity.this, flowParams);
                            }
                        }
                    }
                }
        });
    }

    // 初始化NativePlayer。
    private void initNativeView() {
        // 每个界面只需初始化唯一一次，界面销毁时释放。
        if (m_lauNative != null) {
            return;
        }
        // The player object is created before the OpenGL check, so even when the check or
        // initialize fails, m_lauNative is non-null and setContentView in onCreate still has a
        // root layout to show.
        m_lauNative = new EgretNativeAndroid(this);
        if (m_lauNative.checkGlEsVersion()) {
            // 此处可做一些config的修改
            m_lauNative.config.showFPS = false;
            m_lauNative.config.fpsLogTime = 30;
            m_lauNative.config.disableNativeRender = false;
            m_lauNative.config.clearCache = false;
            m_lauNative.config.loadingTimeout = 0;
            // The player loads cached game files from this folder, which is also where
            // downloadGameRes and unzip place a downloaded package.
            m_lauNative.config.preloadPath = m_preloadPath;

            // Interfaces are registered before initialize loads the page, so the game can call
            // them as soon as it starts.
            setExternalInterfaces();

            // A screen diagonal of at least seven inches loads the pad page, and anything smaller
            // loads the phone page.
            String url = isPad(this) ? m_padGameUrl : m_gameUrl;
            if (!m_lauNative.initialize(url)) {
                Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(this, "该设备不支持OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the player together with the activity, so the game stops rendering
        // while the activity is in the background.
        if (m_lauNative != null)
            m_lauNative.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_lauNative != null)
            m_lauNative.resume();
        // Lets the Facebook SDK count each resume as an app activation.
        AppEventsLogger.activateApp(getApplication());
    }

    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    public GoogleSignInClient m_GoogleSignInClient = null;

    /**
     * Builds the sign-in client that googleLogin uses, asking for the e-mail and an ID token for
     * the given web client id. The token is later passed to the game through getPlatLoginInfo.
     */
    public void initGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
            .build();
        m_GoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Set by the platLogin handler before each login starts. onActivityResult and every
     * getPlatLoginInfo reply read it, so the reply always begins with 1 or 2.
     */
    private int m_login_type = 1; //1FB 2GOOGLE
    private CallbackManager m_fbCallback = null;
    private AppEventsLogger m_logger = null;
    /**
     * Registers the Facebook login callback. facebookLogin starts the login, and its result
     * reaches this callback only through m_fbCallback in onActivityResult.
     */
    public void initFaceBook() {
        m_fbCallback = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(m_fbCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                requestFBInfo();
            }

            @Override
            public void onError(FacebookException error) {
                // Failures reach the game as "type,error,-1", for example "1,error,-1".
                m_lauNative.callExternalInterface("getPlatLoginInfo", m_login_type + ",error,-1");
            }

            @Override
            public void onCancel() {
            }
        });

        // Initialize the SDK before executing any other operations,
        FacebookSdk.setAutoInitEnabled(true);
        // The SDK settings are applied after the callback is registered. m_logger is created once
        // here and used later by the fbRecord handler.
        FacebookSdk.fullyInitialize();
        // Enable the Advertiser ID collection
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);

        if(m_logger == null)
            m_logger = AppEventsLogger.newLogger(this);
    }

    /**
     * Asks the Graph API for the signed-in user's id, name, gender and picture, using the access
     * token the login just produced. The request runs asynchronously.
     */
    private void requestFBInfo() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(
            AccessToken.getCurrentAccessToken(),
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject obj, GraphResponse response) {
                    // A null object, for example after a request error, produces no reply to the
                    // game.
                    if (obj != null) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("id", obj.getString("id"));
                            data.put("name", obj.getString("name"));
                            data.put("gender", obj.optString("gender"));

                            JSONObject objPhoto = obj.optJSONObject("picture");
                            if (objPhoto != null) {
                                JSONObject userData = objPhoto.optJSONObject("data");
                                if (userData != null) {
                                    data.put("icon", userData.getString("url"));
                                }
                            }
                            // The game receives "type,id,gender", for instance "1,12345,male".
                            // optString yields an empty gender when that field is absent.
                            m_lauNative.callExternalInterface("getPlatLoginInfo",m_login_type + "," + obj.getString("id") + "," + obj.optString("gender"));

                        } catch (JSONException e) {
                            // A response without id or name fails getString, and that failure is
                            // rethrown unchecked from the callback.
                            throw new RuntimeException(e);
                        }
                    }
                }
            });
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The base handler runs first, so its result is still returned for every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 游戏可在监听到此按键时做自定义处理，如退出或无视。
            if(m_lauNative != null)
                m_lauNative.callExternalInterface("gameQuit", "quit");
            // For Back and Home the game only gets a gameQuit message, and false tells the system
            // the key was not handled here. Any quitting is left to the game.
            return false;
        } else if(keyCode == KeyEvent.KEYCODE_HOME) {
            if(m_lauNative != null)
                m_lauNative.callExternalInterface("gameQuit", "quit");
            return false;
        }
        return ret;
    }

    // 设置外部接口的回调函数
    private void setExternalInterfaces() {
        // Echoes whatever the game sends back to it through sendToJS with a fixed prefix, which
        // lets it test the bridge in both directions.
        m_lauNative.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                String msg = "Native get message: " + message;
                Log.d(TAG, msg);
                m_lauNative.callExternalInterface("sendToJS", msg);
            }
        });

        m_lauNative.setExternalInterface("sendAuthRequest", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });

        //Android下载处理
        m_lauNative.setExternalInterface("downloadPackage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (m_lauNative != null) {
                    // Before any other check, the raw message (the package URL) is echoed as a
                    // type 3 event.
                    String msg = "{\"type\":\"3\",\"len\":\"" + message + "\"}";
                    m_lauNative.callExternalInterface("updateloadCallback", msg);
                }

                // An empty URL stops the handler after that echo, so no download starts.
                if ("".equals(message)) {
                    return;
                }

                // On older releases the folder gains a URL-derived subfolder. For m_gameUrl,
                // getFileDirByUrl yields "http/Localhost/game/", so files land in
                // updates/http/Localhost/game/. From Android 11 the preload root itself is used.
                String path = m_preloadPath + getFileDirByUrl(m_gameUrl);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    path = m_preloadPath;

                File dir = new File(path);
                // mkdirs failing on a missing folder reports the path as a type 3 error. The
                // download would otherwise fail when it opened the target file.
                if (!dir.exists() && !dir.mkdirs()) {
                    if (m_lauNative != null) {
                        String msg = "{\"type\":\"3\",\"len\":\"create dir failed.dir=" + path + "\"}";
                        m_lauNative.callExternalInterface("updateloadCallback", msg);
                    }
                    return;
                }

                if (m_lauNative != null) {
                    String msg = "{\"type\":\"3\",\"len\":\"" + path + "\"}";
                    m_lauNative.callExternalInterface("updateloadCallback", msg);
                }

                // The path is sent as a type 3 event before the download starts. downloadGameRes
                // returns at once because the transfer runs on its own thread.
                downloadGameRes(message, path);
                return;
            }
        });

        m_lauNative.setExternalInterface("getDeviceId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.print("getDeviceId");
                // The reply is "wifi" plus a MAC address or "raid" plus a stored UUID, and it can
                // be empty if both lookups fail.
                String msg = getDeviceId(LaunchActivity.this);
                m_lauNative.callExternalInterface("getUUIDCallback", msg);
            }
        });

        m_lauNative.setExternalInterface("getSysLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.print("getSysLanguage");
                // Sends only the language code of the default locale, for example "en" or "zh",
                // with no country part.
                String lan = Locale.getDefault().getLanguage();
                m_lauNative.callExternalInterface("getSysLanCallback", lan);
            }
        });

        m_lauNative.setExternalInterface("platLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.print("platLogin="+message);
                // Only the exact string "1" chooses Facebook. Any other value, including an empty
                // one, starts Google sign-in. m_login_type is set first so the result can be
                // routed and labelled.
                if(message.equals("1"))
                {
                    m_login_type = 1;
                    facebookLogin();
                }
                else
                {
                    m_login_type = 2;
                    googleLogin();
                }
            }
        });

        m_lauNative.setExternalInterface("quitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.print("opt="+message);

                if(m_lauNative != null) {
                    m_lauNative.exitGame();
                }

                // Finishing the activity is followed by System.exit and killProcess, so the whole
                // process ends instead of only this screen closing.
                finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        m_lauNative.setExternalInterface("paySdkInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                System.out.print("opt="+message);
                // The message is logged but otherwise ignored.
                initGooglePay();
            }
        });

        m_lauNative.setExternalInterface("sdkPayOrder", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String productId) {
                // The message from the game is taken to be a store product id.
                recharge(productId);
            }
        });

        m_lauNative.setExternalInterface("sdkPayHistoryOrder", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            // Consumes every purchase in the history, with each success reported to the game on
            // its own.
            queryHistory();
            }
        });

        m_lauNative.setExternalInterface("sdkPayComsume", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String purchaseToken) {
                // An empty token is ignored. Any other value is consumed, and the game hears back
                // only if that succeeds.
                if("".equals(purchaseToken))
                    return;

                consume(purchaseToken);
            }
        });

        m_lauNative.setExternalInterface("sdkPayEnd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String msg) {
                // Closes the billing connection while it is ready. The client object is kept, so a
                // later request reconnects it through gPayStartConnect.
                googlePayEnd();
            }
        });

        m_lauNative.setExternalInterface("afRecord", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject msg = new JSONObject(message);
                    // Expects JSON with string fields name, param and val. A missing key raises
                    // JSONException, which is only printed, so nothing is logged.
                    String event_name = (String) msg.get("name");
                    String param_name = (String) msg.get("param");
                    String param_value = (String) msg.get("val");

                    // All three strings must be non-empty. The event then carries one parameter,
                    // for example {"level":"5"} under the event name.
                    if(!event_name.equals("") && !param_name.equals("") && !param_value.equals("")) {
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put(param_name, param_value);
                        // Sends the event to AppsFlyer with the single parameter built above.
                        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), event_name, eventValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        m_lauNative.setExternalInterface("fbRecord", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject msg = new JSONObject(message);
                    String event_name = (String) msg.get("name");
                    // Expects JSON with string fields name, sku_id and price.
                    String sku_id = (String) msg.get("sku_id");
                    String sku_price = (String) msg.get("price");

                    if(!event_name.equals("") && !sku_id.equals("") && !sku_price.equals("")) {
                        // The name "pay" is logged as an add-to-cart event whose value is the
                        // parsed price in USD. Any other name is logged under that name with value
                        // 0, with sku_id as the content type and price as the content.
                        if(event_name.equals("pay")) {
                            Bundle parameters = new Bundle();
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                            parameters.putString("fb_content", sku_id);
                            // price has to be numeric text such as "4.99". Double.valueOf throws
                            // NumberFormatException otherwise, and this catch does not handle
                            // that.
                            double price = Double.valueOf(sku_price);
                            m_logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, parameters);
                        }
                        else {
                            Bundle parameters = new Bundle();
                            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, sku_id);
                            parameters.putString("fb_content", sku_price);
                            m_logger.logEvent(event_name, 0.0, parameters);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        m_lauNative.setExternalInterface("afPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    JSONObject msg = new JSONObject(message);
                    String event_name = (String) msg.get("name");
                    // Takes the same JSON shape as fbRecord.
                    String sku_id = (String) msg.get("sku_id");
                    String sku_price = (String) msg.get("price");

                    if(!event_name.equals("") && !sku_id.equals("") && !sku_price.equals("")) {
                        // The same price is sent twice: as text under PRICE and as a number under
                        // REVENUE, together with a fixed USD currency.
                        double price = Double.valueOf(sku_price);
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put(AFInAppEventParameterName.CONTENT_ID, sku_id);
                        eventValue.put(AFInAppEventParameterName.PRICE, sku_price);
                        eventValue.put(AFInAppEventParameterName.CURRENCY,"USD");
                        eventValue.put(AFInAppEventParameterName.REVENUE, price);
                        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), event_name, eventValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //屏幕分辨率是否为Pad
        m_lauNative.setExternalInterface("isIPad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        //是否IPV6或其他网络环境
        m_lauNative.setExternalInterface("isIPV6", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        //获取网络IP
        m_lauNative.setExternalInterface("gethostbyname", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
            }
        });
        //获取屏幕尺寸
        m_lauNative.setExternalInterface("getScreenSize", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Reports the current window bounds in pixels.
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                double w = 0;
                double h = 0;

                // Only Android 11 and later fill the size. Older releases keep 0, so the game
                // receives {"width":"0.0","height":"0.0"}.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics metrics = wm.getCurrentWindowMetrics();
                    Rect screen = metrics.getBounds();
                    w = screen.width();
                    h = screen.height();
                }

                if (m_lauNative != null) {
                    // The doubles are written with their default formatting, for example a 1080 by
                    // 2340 window gives {"width":"1080.0","height":"2340.0"}.
                    String msg = "{\"width\":\"" + w + "\",\"height\":\"" + h + "\"}";
                    m_lauNative.callExternalInterface("scSizeCallback", msg);
                }
            }
        });
        m_lauNative.setExternalInterface("restart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The view changes below must run on the UI thread, so the work is posted there
                // instead of running on the caller's thread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(m_lauNative != null) {
                            try {
                                ((ViewGroup) m_lauNative.getRootFrameLayout().getParent()).removeView(m_lauNative.getRootFrameLayout());
                                m_lauNative.exitGame();

                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // NEW_TASK together with CLEAR_TASK starts MainActivity in a new
                                // task and clears the current one, this activity included.
                                intent.setClass(LaunchActivity.this, MainActivity.class);
                                startActivity(intent);
                                // onDestroy is called directly. It exits the game again and clears
                                // the static m_lauNative, so the next initNativeView builds a new
                                // player.
                                onDestroy();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Exiting the player and clearing the static reference lets a later LaunchActivity build
        // its own player instead of reusing this one.
        super.onDestroy();
        if (m_lauNative != null) {
            m_lauNative.exitGame();
            m_lauNative = null;
        }
    }

    // 检查权限。
    private void checkPermission() {
        // Request code 1 is the storage request, and onRequestPermissionsResult shows a warning
        // for it when it is denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

            // On Android 11 and later, with no folder access persisted yet, the system folder
            // picker also opens at a fixed initial tree. Its result returns with request code 11
            // and is persisted in onActivityResult.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getContentResolver().getPersistedUriPermissions().isEmpty()) {
                String url = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                startActivityForResult(intent, 11);
            }
        }
        // Request code 2 is the Wi-Fi state request. It runs whether or not storage was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, which happens when the request is interrupted, is treated
                // as a denial and also shows the warning.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "该应用需要存储权限!", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "该应用需要WIFI权限!", Toast.LENGTH_LONG).show();
                }
                break;
            default:break;
        }
    }

    /**
     * Counts failed download attempts. It is shared by every retry and reset to 0 on success or
     * after the last retry.
     */
    private int try_times = 0;
    /**
     * Downloads the package on a new thread into dir plus game.zip, reporting progress through
     * updateloadCallback. dir must end with a separator, which the callers ensure. On success it
     * unpacks the file on the same thread.
     */
    private void downloadGameRes(String downUrl, String dir) {
        final String target = dir + "game.zip";
        final File file = new File(target);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(downUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // A response other than 200 sends a type 3 error, then leaves the try without
                    // an exception. Control then reaches the success path, so unzip runs on
                    // whatever file is already there.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                        // getContentLength returns -1 when the server sends no length, and that
                        // value is sent to the game as is.
                        int length = connection.getContentLength();
                        if (m_lauNative != null) {
                            String msg = "{\"type\":\"1\",\"len\":\"" + length + "\"}";
                            m_lauNative.callExternalInterface("updateloadCallback", msg);
                        }

                        // false truncates any earlier game.zip, so a retry starts from an empty
                        // file.
                        fos = new FileOutputStream(file, false);
                        byte[] buf = new byte[4096];
                        int count;
                        while ((count = is.read(buf)) != -1) {
                            fos.write(buf, 0, count);
                            if (m_lauNative != null) {
                                // Each type 2 event carries the size of one chunk, at most 4096
                                // bytes, not a running total. The game has to add them up against
                                // the type 1 length.
                                String msg = "{\"type\":\"2\",\"read\":\"" + count + "\"}";
                                m_lauNative.callExternalInterface("updateloadCallback", msg);
                            }
                        }
                    } else {
                        if (m_lauNative != null) {
                            String msg = "{\"type\":\"3\",\"len\":\"code != 200" + "\"}";
                            m_lauNative.callExternalInterface("updateloadCallback", msg);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including a bad URL or a broken stream, is sent as a type 3
                    // event with its message and then retried.
                    e.printStackTrace();
                    if (m_lauNative != null) {
                        String msg = "{\"type\":\"3\",\"len\":\"" + e.getMessage() + "\"}";
                        m_lauNative.callExternalInterface("updateloadCallback", msg);
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ex) {
                            if (m_lauNative != null) {
                                String msg = "{\"type\":\"3\",\"len\":\"" + ex.getMessage() + "\"}";
                                m_lauNative.callExternalInterface("updateloadCallback", msg);
                            }
                        }
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            if (m_lauNative != null) {
                                String msg = "{\"type\":\"3\",\"len\":\"" + ex.getMessage() + "\"}";
                                m_lauNative.callExternalInterface("updateloadCallback", msg);
                            }
                        }
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    try_times++;
                    // A retry calls downloadGameRes again, which starts another thread. With the
                    // count starting at 0, a package gets at most four attempts: failures one to
                    // three retry, and the fourth resets the counter and gives up.
                    if(try_times < 4) { //重试下载
                        downloadGameRes(downUrl, dir);
                    } else {
                        try_times = 0;
                    }
                    // The finally block still runs after this return, so streams closed above are
                    // closed a second time there.
                    return;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }

                        if (is != null) {
                            is.close();
                        }

                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A failure while closing skips the unzip, and nothing is reported to the
                        // game.
                        return;
                    }
                }

                try_times = 0;
                // Reached after a completed transfer or a non-200 reply. The counter is reset so a
                // later package starts with a full set of retries.
                unzip(file);
            }
        };

        Thread thread = new Thread(runnable);
        // Runs on a worker thread, so every updateloadCallback and unzipCallback from here is sent
        // from that thread.
        thread.start();
    }

    private void unzip(File zipFile) {
        // Entries are extracted next to the zip, into the same folder the download used.
        String destDir = zipFile.getParent()+"/";
        int size = 0;
        try {
            System.out.println(zipFile.getAbsolutePath());
            FileInputStream fis = new FileInputStream(zipFile.getAbsolutePath());
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            // available() on the file stream before reading gives the bytes ready to read,
            // normally the file size. It is sent as the type 1 length and again as the final type
            // 3 event.
            size = fis.available();
            if (m_lauNative != null) {
                String msg = "{\"type\":\"1\",\"len\":\"" + size + "\"}";
                m_lauNative.callExternalInterface("unzipCallback", msg);
            }
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                try {
                    int count;
                    byte data[] = new byte[1024];
                    String fileName = entry.getName();
                    File file = new File(destDir, fileName);
                    // The canonical path resolves any "..", so an entry whose real location is
                    // outside destDir is skipped without writing anything.
                    String canonicalPath = file.getCanonicalPath();
                    // 检验当前zip文件是否存在目录穿越的漏洞
                    if (canonicalPath.startsWith(destDir)) {
                        // Names ending in "/" are folder entries and only create folders. Files
                        // also create any missing parent folder first, because entries can come
                        // before their folders.
                        if (fileName.endsWith("/")) {
                            file.mkdirs();
                        } else {
                            File parent = new File(file.getParent());
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            BufferedOutputStream dest = new BufferedOutputStream(fos, 1024);
                            // Reads until the current entry ends, writing at most 1024 bytes at a
                            // time. A type 2 event reports each chunk's size.
                            while ((count = zis.read(data, 0, 1024)) > -1) {
                                dest.write(data, 0, count);
                                System.out.println("count=" + count);
                                if (m_lauNative != null) {
                                    String msg = "{\"type\":\"2\",\"write\":\"" + count + "\"}";
                                    m_lauNative.callExternalInterface("unzipCallback", msg);
                                }
                                System.out.println("count=" + count);
                            }
                            dest.flush();
                            dest.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error on one entry stops the whole extraction. The zip is kept and no
                    // final type 3 event is sent.
                    return;
                }
            }
            zis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // The zip is deleted only after every entry was handled, and then the game receives type 3
        // with the size from the start.
        zipFile.delete();

        if (m_lauNative != null) {
            String msg = "{\"type\":\"3\",\"len\":\"" + size + "\"}";
            m_lauNative.callExternalInterface("unzipCallback", msg);
        }
    }

    /**
     * Prefers a Wi-Fi MAC address and falls back to a UUID stored in the app's preferences. The
     * prefix "wifi" or "raid" shows which source was used, and an exception gives an empty string.
     */
    public String getDeviceId(Context context){
        StringBuilder deviceID = new StringBuilder();
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifi.getConnectionInfo();
            String wlanMac = getMacAddr();
            // getMacAddr returns an empty string when no wlan interface has an address, and that
            // triggers the UUID fallback.
            if(!TextUtils.isEmpty(wlanMac)){
                deviceID.append("wifi");
                deviceID.append(wlanMac);
                return deviceID.toString();
            }

            String uuid = getUUID(context);
            if(!TextUtils.isEmpty(uuid)){
                deviceID.append("raid");
                deviceID.append(uuid);
                return deviceID.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceID.toString();
    }

    /**
     * Generates a random UUID on first use and stores it in the private "device" preferences.
     * Later calls, including after a restart, return the same value until app data is cleared.
     */
    public String getUUID(Context context){
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        if (!prefs.contains("uuid")) {
            prefs.edit().putString("uuid", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("uuid", "");
    }

    /**
     * Formats each byte as two uppercase hex digits joined by colons, for example bytes 0A 1B
     * become "0A:1B". Only interfaces named wlan0 or wlan1 are read, and any exception gives an
     * empty string.
     */
    public static String getMacAddr() {
        String macSerial = "";
        String wlan0 = "";
        String wlan1 = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0") || nif.getName().equalsIgnoreCase("wlan1") ) {
                    byte[] macBytes = nif.getHardwareAddress();
                    // Interfaces that report no hardware address are skipped, so that name stays
                    // empty.
                    if (macBytes == null) {
                        continue;
                    }

                    StringBuilder mac = new StringBuilder();
                    for (byte b : macBytes) {
                        mac.append(String.format("%02X:",b));
                    }

                    // Each byte adds a trailing colon, so the last character is removed. An empty
                    // address stays empty.
                    if (mac.length() > 0) {
                        mac.deleteCharAt(mac.length() - 1);
                    }

                    if(nif.getName().equalsIgnoreCase("wlan0")) {
                        wlan0 = mac.toString();
                    } else if(nif.getName().equalsIgnoreCase("wlan1")) {
                        wlan1 = mac.toString();
                    }
                }
            }

            // wlan1 wins when both are present. wlan0 is used only when wlan1 gave nothing.
            macSerial = wlan1;
            if(wlan1.equalsIgnoreCase("")) {
                macSerial = wlan0;
            }
        } catch (Exception ex) {
            return "";
        }

        return macSerial;
    }

    private static String getFileDirByUrl(String url) {
        return url.substring(0, url.lastIndexOf('/') + 1).replaceFirst("://", "/").replace(":", "#0A");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 11 is the folder picker from checkPermission. Persisting the grant is what makes
        // getPersistedUriPermissions non-empty on later launches, so the picker is not shown
        // again.
        if(requestCode == 11 && resultCode == RESULT_OK && data != null) {
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // Every result, the folder picker's included, is passed on to the Facebook callback
        // manager while the login type is 1. The manager handles only results that belong to it.
        if(m_login_type == 1) {
            if(m_fbCallback != null)
                m_fbCallback.onActivityResult(requestCode, resultCode, data);
        }

        if(m_login_type == 2) {
            // RC_SIGN_IN matches the request started in googleLogin, so only the sign-in screen's
            // result is handled as a Google login.
            if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mAuth = FirebaseAuth.getInstance();
            if (mAuth != null) {
                mAuth.getCurrentUser();
            }
            // Success sends "2,accountId,idToken" to the game. The token comes from requestIdToken
            // in initGoogle.
            m_lauNative.callExternalInterface("getPlatLoginInfo", m_login_type + "," + account.getId() + "," + account.getIdToken());
        } catch (ApiException e) {
            // Failure sends the status code in place of the id, for example "2,error,12501".
            m_lauNative.callExternalInterface("getPlatLoginInfo", m_login_type + ",error," + e.getStatusCode());
        }
    }
    public void googleLogin() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // With no account remembered the sign-in screen opens and the reply comes later through
        // onActivityResult. Otherwise the remembered account's id and token are sent immediately.
        if(account == null) {
            Intent signInIntent = m_GoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
        else {
            mAuth = FirebaseAuth.getInstance();
            if (mAuth != null) {
                mAuth.getCurrentUser();
            }
            m_lauNative.callExternalInterface("getPlatLoginInfo", m_login_type + "," + account.getId() + "," + account.getIdToken());
        }
    }

    public void facebookLogin() {
        // Only the public profile permission is requested, and the outcome arrives through the
        // callback registered in initFaceBook.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
    }

    /**
     * Estimates the diagonal in inches from pixel size and physical dpi. For example 1080 by 2340
     * pixels at 400 dpi gives 2.7 and 5.85 inches, about 6.4 diagonal, so a phone.
     */
    public boolean isPad(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        double qx = 0;
        double qy = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        // Android 11 and later measure the current window bounds, while older releases use the
        // display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = wm.getCurrentWindowMetrics();
            Rect screen = metrics.getBounds();
            // An int pixel count divided by the float dpi gives a float, so fractional inches are
            // kept before squaring.
            qx = Math.pow(screen.width() / dm.xdpi, 2);
            qy = Math.pow(screen.height() / dm.ydpi, 2);
        } else {
            qx = Math.pow(dm.widthPixels / dm.xdpi, 2);
            qy = Math.pow(dm.heightPixels / dm.ydpi, 2);
        }

        double screenInches = Math.sqrt(qx + qy);// 屏幕对角线（英寸）

        return screenInches >= 7.0;// 对角线不小于7即视为pad
    }

    /**
     * Consumes a purchase so it can be bought again. If the client is not ready, it sets pay_stat
     * to 3 and reconnects without consuming, and the game must send the token again after ret 12
     * arrives.
     */
    private void consume(String purchaseToken) {
        if(!m_billingClient.isReady()) {
            pay_stat = 3;
            gPayStartConnect();
            return;
        }

        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // Only success is reported, as ret 1 with the token. A failed consume sends
                // nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(m_lauNative != null) {
                        String msg = "{\"msg_type\":\"2\",\"ret\":\"1\",\"token\":\""+purchaseToken+"\"}";
                        m_lauNative.callExternalInterface("paySdkCallback", msg);
                    }
                }
            }
        });
    }

    /**
     * Consumes every purchase returned by the history query. If the client is not ready it sets
     * pay_stat to 2, reconnects and returns, and success is then reported as ret 10.
     */
    private void queryHistory() {
        if(!m_billingClient.isReady()) {
            pay_stat = 2;
            gPayStartConnect();
            return;
        }

        m_billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
            new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult,
                                                  List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                // A null list counts as failure here, the same as a non-OK code. An OK reply with
                // an empty list sends nothing at all.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                    for (PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                        consume(record.getPurchaseToken());
                    }
                } else {
                    if(m_lauNative != null)
                        m_lauNative.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"11\"}");
                }
            }
        });
    }
}
