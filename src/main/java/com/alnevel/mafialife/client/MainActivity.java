/*
 * Hosts an Egret native game runtime inside an Android activity and connects it to platform
 * services. The game script calls named handlers registered in setExternalInterfaces, and native
 * code answers through callExternalInterface on channels such as paySdkCallback, getPlatLoginInfo,
 * updateloadCallback and unzipCallback, sending small JSON or comma-joined strings. Google Play
 * Billing setup, purchase, history and consume calls share one billing client and the pay_stat
 * flag, which tells the connection callback what to report once a reconnect finishes. Facebook and
 * Google sign-in share m_login_type, which onActivityResult reads to route results. Resource
 * packages are downloaded on a background thread into the preload directory chosen in onCreate,
 * then unzipped in place.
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

import androidx.annotation.NonNull;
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

/**
 * The runtime bridge is kept in a static field, so it is not tied to one activity object.
 * initNativeView reuses an existing instance, and onDestroy clears it so the next creation builds
 * a fresh one.
 */
public class MainActivity extends Activity {
    /**
     * Shared by every callback in this class; most callbacks check it for null because they can
     * run on billing, network or download threads after onDestroy has cleared it.
     */
    public static EgretNativeAndroid m_nativeAnd;
    private final String TAG = "MainActivity";
    /**
     * Page loaded on phones. Besides being loaded, it gives the cache subfolder that
     * downloadPackage builds on releases before R.
     */
    private final String m_gameUrl = "http://Localhost/game/index.html";
    /**
     * Page loaded instead of m_gameUrl when isPad measures a screen diagonal of at least 7 inches.
     */
    private final String m_padGameUrl = "http://Localhost/game/ipad.html";
    /**
     * onCreate replaces this default before initNativeView copies it into the runtime config, so
     * the runtime and the downloader share the resolved path.
     */
    private String m_preloadPath = "/sdcard/mafialife/";
    /**
     * Counts consecutive failed download attempts. downloadGameRes resets it to 0 after a
     * successful transfer or after the fourth failure.
     */
    private int try_times = 0;
    public GoogleSignInClient m_GoogleSignInClient = null;
    /**
     * 1 means Facebook and 2 means Google. platLogin sets it. It is the first field of every
     * getPlatLoginInfo message, and onActivityResult uses it to choose which sign-in handler
     * receives results.
     */
    private int m_login_type = 1; 
    private CallbackManager m_fbCallback = null;
    private AppEventsLogger m_logger = null;
    private BillingClient m_billingClient = null;
    private BillingResult m_billingResult = null;
    private List<SkuDetails> m_skuDetailsList = null;
    /**
     * Tells onBillingSetupFinished which success message to send: 1 after paySdkInit, 2 when
     * queryHistory had to reconnect, 3 when consume had to reconnect. Only initGooglePay sets it
     * back to 1.
     */
    private int pay_stat = 1;

    /**
     * Request code for the Google sign-in intent. It must differ from 11, which is used for the
     * storage folder picker, because both results come back through onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth mAuth;

    private void registToWX() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // On R and later, the app-specific external files directory itself becomes the preload
        // root; earlier releases use an updates subfolder. downloadPackage repeats the same
        // version split when it picks where to write packages.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            m_preloadPath = getApplicationContext().getExternalFilesDir(null ).getAbsolutePath()+"/";
        } else {
            m_preloadPath = getApplicationContext().getExternalFilesDir(null ).getAbsolutePath()+"/updates/";
        }
        // The runtime must exist before setContentView, because the content view is the runtime's
        // own root layout.
        initNativeView();
        setContentView(m_nativeAnd.getRootFrameLayout());
        // Permission requests and sign-in setup come after the view is shown. initFaceBook must
        // run before any Facebook login, since it creates the callback manager that
        // onActivityResult forwards to.
        this.checkPermission();
        this.initGoogle();
        this.initFaceBook();
    }

    /**
     * Called through paySdkInit. It builds a new client every time, replacing any earlier one. A
     * client that was just built is not yet connected, so the usual path is gPayStartConnect,
     * whose setup callback reports success with pay_stat 1.
     */
    private void initGooglePay() {
        this.pay_stat = 1;
        this.m_billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        if(!this.m_billingClient.isReady()) {
            gPayStartConnect();
            return;
        }

        // Reached only if the new client already reports ready. In that case the same success
        // message as the setup callback is sent right away.
        if(m_nativeAnd != null) {
            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"1\"}");
        }
    }

    /**
     * Starts or restarts the billing connection. It creates a client only when none exists, so
     * recharge, consume and queryHistory can call it after initGooglePay. The outcome reaches the
     * game asynchronously through paySdkCallback.
     */
    private void gPayStartConnect() {
        if(this.m_billingClient == null) {
            this.m_billingClient = BillingClient.newBuilder(this)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        this.m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull  BillingResult billingResult) {
                // On success the message depends on pay_stat, so a reconnect triggered by
                // queryHistory (2) or consume (3) is reported differently from plain
                // initialisation (1).
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(m_nativeAnd != null) {
                        if(pay_stat == 1) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"1\"}");
                        } else if(pay_stat == 2) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"10\"}");
                        } else if(pay_stat == 3) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"12\"}");
                        }
                    }
                }else{
                    // On setup failure the connection is ended before the game is told, so a later
                    // paySdkInit starts from a disconnected client.
                    googlePayEnd();
                    if(m_nativeAnd != null) {
                        m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"2\"}");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection produces two messages in order: the disconnect notice
                // (msg_type 3, ret 5) and then the same failure message that a failed setup sends.
                if(m_nativeAnd != null) {
                    m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"3\",\"ret\":\"5\"}");
                }
                googlePayEnd();
                if(m_nativeAnd != null) {
                    m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"1\",\"ret\":\"2\"}");
                }
            }
        });
    }
    /**
     * Requires m_billingClient to have been built, so paySdkInit must come first. If the client is
     * not ready, this only starts a reconnect and returns without buying anything. The game has to
     * send sdkPayOrder again after paySdkCallback reports the connection.
     */
    private void recharge(final String products_id) {
        if(!m_billingClient.isReady()) {
            gPayStartConnect();
            return;
        }

        // The query asks for the requested product plus the fixed "gas" SKU. Only the entry whose
        // id equals products_id starts a purchase, so the extra entry is never bought unless it
        // was the one requested.
        List<String> skuList = new ArrayList<>();
        skuList.add(products_id);
        skuList.add("gas");
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        m_billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull  BillingResult billingResult, List<SkuDetails> list) {
                // If the query fails or the list is null, nothing is sent to the game, and the
                // order request simply ends.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
                    for(SkuDetails skuDetails : list) {
                        String sku = skuDetails.getSku();
                        String price = skuDetails.getPrice();
                        //展示内购sku的详细信息
                        if(products_id.equals(sku)) {
                            // launchBillingFlow only opens the purchase screen. The purchase
                            // result arrives later at purchasesUpdatedListener.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            m_billingClient.launchBillingFlow(MainActivity.this, flowParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns at once if a runtime already exists. If the OpenGL ES check fails, m_nativeAnd stays
     * constructed but is neither configured nor initialized, and onCreate still shows its root
     * layout.
     */
    private void initNativeView() {
        if(m_nativeAnd != null) {
            return;
        }

        //初始化EgretNativeAndroid
        m_nativeAnd = new EgretNativeAndroid(this);

        if (!m_nativeAnd.checkGlEsVersion()) {
            Toast.makeText(this, "该设备不支持OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }

        m_nativeAnd.config.showFPS = false;                                     //是否启用显示FPS
        m_nativeAnd.config.fpsLogTime = 30;                                     //FPS测试时间
        m_nativeAnd.config.disableNativeRender = false;                         //关闭NativeRender渲染
        m_nativeAnd.config.clearCache = false;                                  //清理缓存
        m_nativeAnd.config.loadingTimeout = 0;                                  //连接Launcher等待时间， 0为不设置
        // Uses the path onCreate resolved, which is the same root that downloadPackage writes
        // into.
        m_nativeAnd.config.preloadPath = m_preloadPath;                  //可指定一个文件夹，作为预加载的资源根目录

        // All game-to-native handlers are registered before initialize loads the page.
        setExternalInterfaces();
        String url = isPad(this)? m_padGameUrl : m_gameUrl;
        //初始化EgretNativeAndroid错误
        if (!m_nativeAnd.initialize(url)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
    }

    /**
     * Builds the sign-in client to request the user's email and an ID token for the given web
     * client id. googleLogin and handleSignInResult forward that token to the game.
     */
    public void initGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();

        m_GoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public void initFaceBook() {
        m_fbCallback = CallbackManager.Factory.create();
        // A successful login moves on to a Graph profile request. A cancel sends nothing to the
        // game. An error sends "1,error,-1", with m_login_type as set by platLogin.
        LoginManager.getInstance().registerCallback(m_fbCallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestFBInfo();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                m_nativeAnd.callExternalInterface("getPlatLoginInfo",  m_login_type + ",error," + -1);
            }
        });

        // The SDK is fully initialized and advertiser ID collection is enabled here. The
        // app-events logger used by fbRecord is created only once.
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        if(m_logger == null) {
            m_logger = AppEventsLogger.newLogger(this);
        }
    }

    /**
     * Asks the Graph API for id, name, gender and picture using the current access token. Only id
     * and gender reach the game, as "1,<id>,<gender>"; for example id 123 and gender male give
     * "1,123,male". A missing gender becomes an empty string through optString. A null response
     * sends nothing, and a missing id or name throws JSONException, which is rethrown as
     * RuntimeException.
     */
    private void requestFBInfo() {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,gender,picture"); // 参数，想返回的内容
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                        if (object != null) {
                            try {
                                JSONObject userInfo = new JSONObject();
                                userInfo.put("id", object.getString("id")); // 用户ID
                                userInfo.put("name", object.getString("name")); // 用户姓名
                                userInfo.put("gender", object.optString("gender")); // 用户性别
                                JSONObject picture = object.optJSONObject("picture");
                                if (picture != null) {
                                    JSONObject pictureData = picture.optJSONObject("data");
                                    if (pictureData != null) {
                                        // 头像
                                        userInfo.put("icon", pictureData.getString("url"));
                                    }
                                }
                                m_nativeAnd.callExternalInterface("getPlatLoginInfo",  m_login_type + "," +  object.getString("id") + "," + object.optString("gender")  );
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                });
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onPause() {
        // The runtime is paused and resumed together with the activity. onResume also reports app
        // activation to Facebook app events.
        super.onPause();
        if (m_nativeAnd != null) {
            m_nativeAnd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (m_nativeAnd != null) {
            m_nativeAnd.resume();
        }

        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super runs first for every key. For back and home the game is sent gameQuit, and the
        // method returns false whatever super returned. Other keys return super's result.
        boolean flag = super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (m_nativeAnd != null) {
                m_nativeAnd.callExternalInterface("gameQuit","quit");
            }
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            if (m_nativeAnd != null) {
                m_nativeAnd.callExternalInterface("gameQuit","quit");
            }
            return false;
        }

        return flag;
    }

    /**
     * When a non-empty purchase list arrives with OK, each purchase is consumed at once, and the
     * success message comes from consume's callback. A non-empty list with any other code sends
     * nothing. A null or empty list maps the response code to a ret value.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
            // Every update's debug message is logged at error level, including successful ones.
            Log.e(TAG, billingResult.getDebugMessage());
            if(purchases != null && purchases.size() > 0) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for(Purchase purchase : purchases) {
                        consume(purchase.getPurchaseToken());
                    }
                }
            } else {
                // Several codes share a ret value: both service disconnected and service
                // unavailable send 4, both item not owned and item unavailable send 7. ret 10 is
                // also what a history reconnect reports. Codes not listed, including OK with an
                // empty list, send nothing.
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"8\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"3\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"10\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"7\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"9\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"4\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"4\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"5\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"6\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"2\"}");
                        }
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"7\"}");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Each name is what the game calls, and each callback gets a single string from the game.
     * Handlers that reply use separate callback names, so the game must listen on those.
     */
    private void setExternalInterfaces() {
        m_nativeAnd.setExternalInterface("sendToNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                // Echo handler: the message is logged and sent back on sendToJS with a fixed
                // prefix.
                String msg = "Native get message: " + message;
                Log.d(TAG, msg);
                m_nativeAnd.callExternalInterface("sendToJS", msg);
            }
        });

        m_nativeAnd.setExternalInterface("sendAuthRequest", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
            }
        });

        // The package URL is first echoed on a type 3 message before anything else, so type 3
        // carries both status text and error text. An empty URL stops here.
        m_nativeAnd.setExternalInterface("downloadPackage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String packageUrl){
                if(m_nativeAnd != null) {
                   m_nativeAnd.callExternalInterface("updateloadCallback", "{\"type\":\"3\",\"len\":\""+packageUrl+"\"}");
                }
                if("".equals(packageUrl)) {
                    return;
                }

                String fileDir = m_preloadPath + getFileDirByUrl(m_gameUrl);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    fileDir = m_preloadPath;
                }
                File dir = new File(fileDir);
                // The download only starts once the directory exists. If it cannot be created, the
                // game gets a type 3 failure text instead.
                if (!dir.exists() && !dir.mkdirs()) {
                    if(m_nativeAnd != null) {
                        m_nativeAnd.callExternalInterface("updateloadCallback", "{\"type\":\"3\",\"len\":\"create dir failed.\"}");
                    }
                    return;
                }
                if(m_nativeAnd != null) {
                    m_nativeAnd.callExternalInterface("updateloadCallback", "{\"type\":\"3\",\"len\":\""+fileDir+"\"}");
                }
                downloadGameRes(packageUrl, fileDir);   
            }
        });

        // Replies on getUUIDCallback with the "wifi" or "raid" prefixed id from getDeviceId, or an
        // empty string.
        m_nativeAnd.setExternalInterface("getDeviceId", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                System.out.print("getDeviceId"); 
                String devId = getDeviceId(MainActivity.this);
                m_nativeAnd.callExternalInterface("getUUIDCallback", devId);
            }
        });

        m_nativeAnd.setExternalInterface("getSysLanguage", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                System.out.print("getSysLanguage"); 
                // Sends only the language part of the default locale, for example "en" for English
                // (United States).
                String lan = Locale.getDefault().getLanguage();
                m_nativeAnd.callExternalInterface("getSysLanCallback", lan);
            }
        });

        m_nativeAnd.setExternalInterface("platLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                System.out.print("platLogin=" + message); 
                // Only the exact string "1" chooses Facebook. Any other value, including an empty
                // one, chooses Google. The type is stored before login starts so that results are
                // routed and labelled correctly.
                if(message.equals("1")) {
                    m_login_type = 1;
                    facebookLogin();
                } else {
                    m_login_type = 2;
                    googleLogin();
                }
            }
        });

        m_nativeAnd.setExternalInterface("quitGame", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                System.out.print("opt=" + message);
                if (m_nativeAnd != null) {
                    // Shuts the runtime down, finishes the activity and then ends the whole
                    // process, so nothing after this handler runs.
                    m_nativeAnd.exitGame();
                }
                MainActivity.this.finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        m_nativeAnd.setExternalInterface("paySdkInit", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
               System.out.print("opt=" + message);
                MainActivity.this.initGooglePay();
            }
        });

        m_nativeAnd.setExternalInterface("sdkPayOrder", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String productId){
               // The raw message is the product id, for example "gold_100", passed unchanged to
               // recharge.
               MainActivity.this.recharge(productId);
            }
        });

        m_nativeAnd.setExternalInterface("sdkPayHistoryOrder", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                // Consumes every purchase the history query returns. Each successful consume is
                // reported separately with its token.
                MainActivity.this.queryHistory();
            }
        });

        m_nativeAnd.setExternalInterface("sdkPayComsume", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String purchaseToken){
                // An empty token is ignored, so the game gets no reply for it.
                if("".equals(purchaseToken)) {
                    return;
                }
                MainActivity.this.consume(purchaseToken);
            }
        });

        m_nativeAnd.setExternalInterface("sdkPayEnd", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                MainActivity.this.googlePayEnd();
            }
        });


        // Expects JSON such as {"name":"level_up","param":"af_level","val":"5"}, which is logged
        // to AppsFlyer as event level_up with the map {af_level: "5"}. A missing key ends the
        // handler through the JSONException branch, and any empty value drops the event.
        m_nativeAnd.setExternalInterface("afRecord", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
               String event_name = "";
               String event_type = "";
               String event_val = "";
               try {
                    JSONObject jsonObj = new JSONObject(message);
                    event_name = (String) jsonObj.get("name");
                    event_type = (String) jsonObj.get("param");
                    event_val = (String) jsonObj.get("val");
               } catch (JSONException e) {
                   e.printStackTrace();
                   return;
               }
               if(event_name.equals("") || event_type.equals("") || event_val.equals("")) {
                    return;
               }

               Map<String, Object> eventValue = new HashMap<String, Object>();
               eventValue.put(event_type, event_val);
               AppsFlyerLib.getInstance().logEvent(getApplicationContext(), event_name, eventValue);                
            }
        });

        // Expects name, sku_id and price. The name "pay" logs an added-to-cart event worth the
        // parsed price in USD, with content type "product" and the SKU as content. Any other name
        // logs under that name with value 0.0, the SKU as content type and the price text as
        // content. A price that is not a number makes Double.valueOf throw NumberFormatException,
        // which is not caught here.
        m_nativeAnd.setExternalInterface("fbRecord", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
               String event_name = "";
               String sku_id = "";
               String price = "";
               try {
                    JSONObject jsonObj = new JSONObject(message);
                    event_name = (String) jsonObj.get("name");
                    sku_id = (String) jsonObj.get("sku_id");
                    price = (String) jsonObj.get("price");
               } catch (JSONException e) {
                   e.printStackTrace();
                   return;
               }
               if(event_name.equals("") || sku_id.equals("") || price.equals("")) {
                    return;
               }
               if(event_name.equals("pay")) {
                    Bundle param = new Bundle();
                    param.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
                    param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                    param.putString("fb_content", sku_id);
                    double dPrice = Double.valueOf(price);
                    // For example, {"name":"pay","sku_id":"gold_1","price":"0.99"} logs
                    // added-to-cart with value 0.99.
                    m_logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, dPrice,param);
               } else {
                   Bundle param = new Bundle();
                   param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, sku_id);
                   param.putString("fb_content", price);
                   m_logger.logEvent(event_name, 0.0,param);
               }
            }
        });

        // Same input shape as fbRecord, but every event name goes to AppsFlyer under its own name.
        // The price is sent twice: as the original text under PRICE and as a double under REVENUE,
        // always with USD as currency.
        m_nativeAnd.setExternalInterface("afPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
               String event_name = "";
               String sku_id = "";
               String price = "";
               try {
                    JSONObject jsonObj = new JSONObject(message);
                    event_name = (String) jsonObj.get("name");
                    sku_id = (String) jsonObj.get("sku_id");
                    price = (String) jsonObj.get("price");
               } catch (JSONException e) {
                   e.printStackTrace();
                   return;
               }

               if(event_name.equals("") || sku_id.equals("") || price.equals("")) {
                    return;
               }

               double dPrice = Double.valueOf(price);
               Map<String, Object> eventValue = new HashMap<String, Object>();
               eventValue.put(AFInAppEventParameterName.CONTENT_ID, sku_id);
               eventValue.put(AFInAppEventParameterName.PRICE, price);
               eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
               eventValue.put(AFInAppEventParameterName.REVENUE, dPrice);
               AppsFlyerLib.getInstance().logEvent(getApplicationContext(), event_name, eventValue);
            }
        });

        m_nativeAnd.setExternalInterface("isIPad", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
            }
        });

        m_nativeAnd.setExternalInterface("isIPV6", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
            }
        });

        m_nativeAnd.setExternalInterface("gethostbyname", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
            }
        });

        // Only R and later fill in the size, from the current window bounds in pixels; earlier
        // releases report 0.0 for both. The values are doubles, so a 1080 by 2340 window is sent
        // as {"width":"1080.0","height":"2340.0"}.
        m_nativeAnd.setExternalInterface("getScreenSize", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message){
                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                double sw = 0;
                double sh = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
                    Rect bounds = windowMetrics.getBounds();
                    sw = bounds.width();
                    sh = bounds.height();
                }

                if(m_nativeAnd != null) {
                   m_nativeAnd.callExternalInterface("scSizeCallback", "{\"width\":\""+sw+"\",\"height\":\""+sh+"\"}");
                }
            }
        });
       
        m_nativeAnd.setExternalInterface("restart", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // View changes must happen on the UI thread, so the teardown is posted there. The
                // game's calling thread returns at once.
                runOnUiThread(new Runnable(){
                    public void run() {
                            if (m_nativeAnd != null) {
                                try {
                                    // The root layout is detached from its parent before the
                                    // runtime exits. The new task started below then gets a fresh
                                    // layout from a new runtime.
                                    ViewGroup parent = (ViewGroup) m_nativeAnd.getRootFrameLayout().getParent();
                                    parent.removeView(m_nativeAnd.getRootFrameLayout());
                                    m_nativeAnd.exitGame();
                                    Intent intent=new Intent();
                                    // NEW_TASK together with CLEAR_TASK starts LaunchActivity in a
                                    // fresh task and removes this activity's task.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setClass(MainActivity.this, LaunchActivity.class);
                                    startActivity(intent);
                                    // Calling onDestroy here exits the runtime again and sets the
                                    // static field to null, so the next initNativeView builds a
                                    // new runtime instead of reusing this one.
                                    onDestroy();
                                } catch (Exception e) {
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
        // Clearing the static field is what makes a later onCreate build a new runtime. Callbacks
        // still running see null and skip their replies.
        super.onDestroy();
        if (m_nativeAnd != null) {
            m_nativeAnd.exitGame();
            m_nativeAnd = null;
        }
    }

    /**
     * Uses request code 1 for storage and 2 for Wi-Fi state, matching onRequestPermissionsResult.
     * On R and later, when storage write is not granted and no folder grants are persisted, it
     * also opens the folder picker at Android/data with request code 11. onActivityResult then
     * makes that grant persistent.
     */
    private void checkPermission() {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && getContentResolver().getPersistedUriPermissions().isEmpty()) {
                    Uri uri;
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                    startActivityForResult(intent, 11);
            }
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE}, 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 1:
                // An empty result array, for example after the request was interrupted, counts as
                // a denial. Denial only shows a toast and does not ask again.
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "该应用需要存储权限!", Toast.LENGTH_LONG).show();
                }
            break;
            case 2:
                if(grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "该应用需要WIFI权限!", Toast.LENGTH_LONG).show();
                }
            break;
        }
    }

    /**
     * Runs on a new thread and writes to game.zip inside game_path, overwriting any earlier file.
     * game_path must end with a separator because the name is appended directly; both paths built
     * in downloadPackage do. Progress goes to updateloadCallback as type 1 (total length), type 2
     * (each chunk) and type 3 (failure text).
     */
    private void downloadGameRes(final String url, final String game_path) {
        final File zipFile = new File(game_path + "game.zip");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                boolean closed = false;

                try {
                    URL netUrl = new URL(url);
                    connection = (HttpURLConnection) netUrl.openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();
                        // getContentLength returns -1 when the server sends no length, so the game
                        // can receive "-1" as the total.
                        int length = connection.getContentLength();
                        if(m_nativeAnd != null) {
                           String msg = "{\"type\":\"1\",\"len\":\""+length+"\"}";
                            m_nativeAnd.callExternalInterface("updateloadCallback", msg);
                        }
                        fileOutputStream = new FileOutputStream(zipFile, false);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        // Each type 2 message carries only the size of that chunk, at most 4096
                        // bytes, not a running total. The game must add them up. For example, a
                        // 10000-byte body could arrive as 4096, 4096 and 1808.
                        while ((len = is.read(buffer)) != -1){
                            fileOutputStream.write(buffer, 0, len);
                            if(m_nativeAnd != null) {
                                String msg = "{\"type\":\"2\",\"read\":\""+len+"\"}";
                                m_nativeAnd.callExternalInterface("updateloadCallback", msg);
                            }
                        }
                    } else {                      
                        // A non-200 status sends type 3 with len "0" and does not throw, so this
                        // path still goes through the finally block.
                        if(m_nativeAnd != null) {
                            m_nativeAnd.callExternalInterface("updateloadCallback", "{\"type\":\"3\",\"len\":\"0\"}");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(m_nativeAnd != null) {
                        String msg = "{\"type\":\"3\",\"len\":\""+e.getMessage()+"\"}";
                        m_nativeAnd.callExternalInterface("updateloadCallback", msg);
                    }
                    if(fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e1) {
                            if(m_nativeAnd != null) {
                                String msg = "{\"type\":\"3\",\"len\":\""+e1.getMessage()+"\"}";
                                m_nativeAnd.callExternalInterface("updateloadCallback", msg);
                            }
                        }
                    }
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            if(m_nativeAnd != null) {
                                String msg = "{\"type\":\"3\",\"len\":\""+e1.getMessage()+"\"}";
                                m_nativeAnd.callExternalInterface("updateloadCallback", msg);
                            }
                        }
                    }
                    if(connection != null) {
                        connection.disconnect();
                    }

                    // retry a failed download up to three more times
                    try_times ++;
                    if(try_times < 4) {
                        downloadGameRes(url, game_path);
                    } else {
                        try_times = 0;
                    }
                    // The catch path returns before the unzip check; the finally block still runs
                    // first and closes the streams a second time.
                    return;
                } finally {
                    try {
                        if(fileOutputStream != null) {                        
                            fileOutputStream.close();
                        }
                        if(is != null) {
                            is.close();
                        }
                        if(connection != null) {
                            connection.disconnect();
                        }
                        // Set when the finally block closes everything without error. That happens
                        // on the 200 path and on the non-200 path, so both go on to unzip.
                        closed = true;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if(closed) {
                    // The counter is cleared before unpacking, so a later download starts with a
                    // full set of attempts.
                    try_times = 0;
                    unzip(zipFile);
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }
    
    /**
     * Runs on the download thread and unpacks into the folder that holds the zip. unzipCallback
     * gets type 1 with the size, type 2 with each written chunk, and type 3 with the same size
     * once the zip is deleted. Any entry error returns early, keeping the zip and sending no type
     * 3.
     */
    private void unzip(File zipFile) {
        String parentPath = zipFile.getParent() + "/";
        FileInputStream fis = null;
        ZipInputStream zis = null;
        int size;
        try
        {
            System.out.println(zipFile.getAbsolutePath());
            fis = new FileInputStream(zipFile.getAbsolutePath());
            zis = new ZipInputStream(new BufferedInputStream(fis));
            // For a file stream, available() returns the bytes left to read, which right after
            // opening is the zip's compressed size, not the unpacked size.
            size = fis.available();

            if(m_nativeAnd != null) {
                String msg = "{\"type\":\"1\",\"len\":\""+size+"\"}";
                m_nativeAnd.callExternalInterface("unzipCallback", msg);
            }

            ZipEntry zipentry;
            while ((zipentry = zis.getNextEntry()) != null)
            {
                try
                {
                    int count;

                    byte data[] = new byte[1024];

                    String entryName = zipentry.getName();
                    File entryFile = new File(parentPath, entryName);
                    // Entries whose resolved path falls outside the target folder are skipped. For
                    // example, "../x" resolves above parentPath and is not written.
                    if(!entryFile.getCanonicalPath().startsWith(parentPath)) {
                        continue;
                    }
                    // Names ending in "/" are directory entries. Only the directory is created,
                    // and the stream moves on to the next entry.
                    if (entryName.endsWith("/")) {
                        entryFile.mkdirs();
                        continue;
                    }
                    
                    // Parent folders are created here because an archive may list a file without
                    // listing its directory first.
                    File dir = new File(entryFile.getParent());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos, 1024);

                    // Reads the current entry until ZipInputStream returns -1 at the end of that
                    // entry. Each write of up to 1024 bytes is reported separately as type 2.
                    while ((count = zis.read(data, 0, 1024)) > -1)
                    {
                        dest.write(data, 0, count);
                        
                        System.out.println("count=" + count);
                        if(m_nativeAnd != null) {
                            String msg = "{\"type\":\"2\",\"write\":\""+count+"\"}";
                            m_nativeAnd.callExternalInterface("unzipCallback", msg);
                        }
                        System.out.println("count=" + count);
                    }
                    dest.flush();
                    dest.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    return;
                }

            }
            zis.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        // The zip is removed only after every entry was unpacked, so a failed unpack leaves it in
        // place.
        zipFile.delete();
        if(m_nativeAnd != null) {
            String msg = "{\"type\":\"3\",\"len\":\""+size+"\"}";
            m_nativeAnd.callExternalInterface("unzipCallback", msg);
        }
    }

    /**
     * Prefers "wifi" plus the Wi-Fi MAC, for example "wifiAA:BB:CC:DD:EE:FF". If no MAC is found,
     * it uses "raid" plus the stored random UUID. An exception before either is appended gives an
     * empty string.
     */
    public String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiManager.getConnectionInfo();
            String wifiMac = getMacAddr();
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append("wifi");
                deviceId.append(wifiMac);
                return deviceId.toString();
            }
            String uuid = getUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append("raid");
                deviceId.append(uuid);
                return deviceId.toString();
            }
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId.toString();
    }
    /**
     * Generates a random UUID on the first call and stores it in the private "device" preferences.
     * Later calls return that same value. apply writes to disk asynchronously, but the in-memory
     * value is already visible to the getString below.
     */
    public String getUUID(Context context){    
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        if (!prefs.contains("uuid")) {
            UUID uuid = UUID.randomUUID();
            prefs.edit().putString("uuid", uuid.toString()).apply();
        }
        return prefs.getString("uuid", "");
    }
    /**
     * Looks only at interfaces named wlan0 or wlan1, ignoring case, and skips any without a
     * hardware address. A non-empty wlan1 address wins over wlan0. No match, or any exception,
     * returns an empty string.
     */
    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            String wlan0 = "";
            String wlan1 = "";
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0") && !nif.getName().equalsIgnoreCase("wlan1")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    continue;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon, and the trailing
                    // colon is removed below. Six bytes therefore give a 17-character string such
                    // as "0A:1B:2C:3D:4E:5F".
                    mac.append(String.format("%02X:",b));
                }

                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }

                if(nif.getName().equalsIgnoreCase("wlan0")) {
                    wlan0 = mac.toString();
                } else if(nif.getName().equalsIgnoreCase("wlan1")) {
                    wlan1 = mac.toString();
                }
            }
            if(wlan1.equalsIgnoreCase("")) {
                return wlan0;
            }
            return wlan1;
        } catch (Exception ex) {
        }
        return "";
    }
        //根据URL获取下载网址的文件目录
    private static String getFileDirByUrl(String url) {
        String dir = url.substring(0, url.lastIndexOf("/") + 1);
        return dir.replaceFirst("://", "/").replace(":", "#0A");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the folder picker opened by checkPermission. The chosen tree's read and write
        // grant is made persistent, so later checks find a non-empty list.
        if(requestCode == 11 && resultCode == RESULT_OK && data != null) {
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // While the login type is 1, which is also the default, every activity result, including
        // the picker's, is passed to the Facebook callback manager.
        if(m_login_type == 1 && m_fbCallback != null) {
            m_fbCallback.onActivityResult(requestCode, resultCode, data);
        }
        // Google results are handled only when platLogin last chose Google and the request code
        // matches the sign-in intent.
        if(m_login_type == 2) {
            if (requestCode == RC_SIGN_IN) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        }
    }

    /**
     * On success it sends "2,<account id>,<id token>" to the game. If getResult throws
     * ApiException, it sends "2,error,<status code>". The Firebase call has no effect on what is
     * sent.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mAuth = FirebaseAuth.getInstance();
            if(mAuth != null) {
                mAuth.getCurrentUser();
            }
  
           m_nativeAnd.callExternalInterface("getPlatLoginInfo",  m_login_type + "," + account.getId() + "," + account.getIdToken());

        } catch (ApiException e) {
           m_nativeAnd.callExternalInterface("getPlatLoginInfo",  m_login_type + ",error," + e.getStatusCode());
        }
    }

    public void  googleLogin() {
        // A cached account is reported right away with no sign-in screen. Otherwise the sign-in
        // intent is started, and the reply comes through onActivityResult and handleSignInResult.
        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(this);
        if(lastAccount == null) {
            Intent signInIntent = m_GoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            mAuth = FirebaseAuth.getInstance();
            if(mAuth != null) {
                mAuth.getCurrentUser();
            }
  
           m_nativeAnd.callExternalInterface("getPlatLoginInfo",  m_login_type + "," + lastAccount.getId() + "," + lastAccount.getIdToken());
        }
    }

    public void  facebookLogin() {
        // Asks only for public_profile. The result comes back through the callback manager that
        // onActivityResult feeds while m_login_type is 1.
        List<String> permissionNeeds = Arrays.asList("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    /**
     * Estimates the screen diagonal in inches from the pixel sizes divided by the x and y dpi. On
     * R and later it uses the current window bounds; earlier releases use the display metrics.
     */
    public boolean isPad(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        double sw = 0;
        double sh = 0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
            Rect bounds = windowMetrics.getBounds();
            sw = Math.pow(bounds.width() / dm.xdpi, 2.0);
            sh = Math.pow(bounds.height() / dm.ydpi, 2.0);
        } else {
            sw = Math.pow(dm.widthPixels / dm.xdpi, 2.0);
            sh = Math.pow(dm.heightPixels / dm.ydpi, 2.0);
        }
        // Example: 1536 by 2048 pixels at 264 dpi gives about 5.82 and 7.76 inches, a diagonal of
        // about 9.7, so it counts as a tablet. 1080 by 2340 at 400 dpi gives about 6.4, so it does
        // not.
        double inch = Math.sqrt(sw + sh);
        return inch >= 7.0;
    }
    
    /**
     * Requires the billing client to exist. If it is not ready, pay_stat is set to 3 and a
     * reconnect starts, but the token is not consumed; the game must send it again after
     * paySdkCallback reports ret 12.
     */
    private void consume(final String purchaseToken) {
        if(!m_billingClient.isReady()) {
            pay_stat = 3;
            gPayStartConnect();
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        m_billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult,@NonNull String token) {
                // Only a successful consume is reported, as msg_type 2 ret 1 with the token that
                // was passed in. A failed consume sends nothing.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(m_nativeAnd != null) {
                        String msg = "{\"msg_type\":\"2\",\"ret\":\"1\",\"token\":\""+purchaseToken+"\"}";
                        m_nativeAnd.callExternalInterface("paySdkCallback", msg);
                    }                
                }
            }
        });
    }

    /**
     * If the client is not ready, pay_stat is set to 2 and a reconnect starts instead of the
     * query. A successful query consumes every returned token. A failed query or a null list sends
     * ret 11, while an empty list sends nothing.
     */
    private void queryHistory() {
        if(!m_billingClient.isReady()) {
            pay_stat = 2;
            gPayStartConnect();
            return;
        }
        m_billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null) {
                    for(PurchaseHistoryRecord purchaseHistoryRecord : list) {
                        consume(purchaseHistoryRecord.getPurchaseToken());
                    }
                } else {
                    if(m_nativeAnd != null) {
                        m_nativeAnd.callExternalInterface("paySdkCallback", "{\"msg_type\":\"2\",\"ret\":\"11\"}");
                    }
                }
            }
        });
    }
    /**
     * Ends the connection only when the client reports ready. The client object is kept, so
     * gPayStartConnect does not build a new one afterwards. It is called after setup failures,
     * after disconnects and from sdkPayEnd.
     */
    void googlePayEnd() {
        if(m_billingClient.isReady()) {
            m_billingClient.endConnection();
        }
    }
}
