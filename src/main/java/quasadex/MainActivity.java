/*
 * Hosts the game. onCreate shows a splash, starts the API-data request, loads the engine config
 * and initialises the SDK. httpBack parses the request's reply, and a non-empty resourceUrl leads
 * to initEngine, which builds the GameEngine plugin and swaps the content view to the game. isLoad
 * gates every call into the plugin until then. Each lifecycle callback goes to the SDK singleton.
 * Activity and permission results with the engine's request codes go to GameEngine, and
 * mSplashDialog is static and reached by JSBridge through the instance stored in
 * JSBridge.mMainActivity.
 */
package quasadex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGInitListener;
import com.yy.nbalqsj.R;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;
import layaair.game.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    public final static String TAG = "MainActivity";

    /**
     * Both stay null until initEngine runs; they are used only when isLoad is true.
     */
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    public static SplashDialog mSplashDialog;

    /**
     * Becomes true at the end of initEngine. It stops a second engine build and gates lifecycle
     * calls into the plugin.
     */
    boolean isLoad = false;
    boolean isExit = false;
    boolean isAgree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second launcher instance closes here before it touches shared static state, so
        // JSBridge.mMainActivity keeps pointing at the running instance; intents that are not
        // launcher MAIN intents carry on.
        if (!isTaskRoot()) { //判断该Activity是不是任务空间的源Activity,如果不是，直接finish
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Must come before anything that reaches the activity through JSBridge, such as
        // checkPermission or httpBack.
        JSBridge.mMainActivity = MainActivity.this;

        // The request URL comes from the manifest metadata key ApiDataUrl.
        new RequestHttpTask().execute(com.mg.usercentersdk.util.Utils.getMeteDataByKey(this, "ApiDataUrl"));

        // requestFeature has to run before any content is set, and setContentView happens only
        // later in initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//系统栏背景
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //虚拟按键
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The splash is created before the engine, so JSBridge's splash calls have a dialog to act
        // on.
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        InputStream configFile = this.getClass().getResourceAsStream("/assets/config.ini");
        config.GetInstance().init(configFile);
        LayaApp.init(this);
        Log.d(TAG, "t1 " + System.currentTimeMillis());

        // The result is only logged; nothing waits for init to finish.
        MGSdkPlatform.getInstance().init(this, new MGInitListener() {
            @Override
            public void onSuccess(String msg) {
                Log.d(TAG, "初始化成功;msg===" + msg);
            }

            @Override
            public void onFailed(String msg) {
                Log.d(TAG, "初始化失败;msg===" + msg);
            }
        });
    }

    /**
     * Expects {"apiData":{"resourceUrl":...,"apiUrl":...}}. A malformed reply or a missing key
     * stores no URL and offers to ask again. An empty resourceUrl is stored but does not start the
     * engine.
     */
    public void httpBack(String msg) {
        Log.d("0", "api_data:  " + msg);
        try {
            JSONObject rootObject = new JSONObject(msg);
            JSONObject dataObject = rootObject.getJSONObject("apiData");
            String resourceUrl = dataObject.getString("resourceUrl");
            String apiUrl = dataObject.getString("apiUrl");
            // Both are stored before the empty check, so httpApiData reports them even when the
            // engine is not started.
            JSBridge.resourceUrl = resourceUrl;
            JSBridge.apiUrl = apiUrl;

            if (!resourceUrl.isEmpty()) {
                startInit();
            }
        } catch (JSONException e) {
            System.out.println(e);
            // The engine cannot start without these; OK asks for them again.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.waring)
                    .setMessage(R.string.api_data_waring)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new RequestHttpTask().execute(com.mg.usercentersdk.util.Utils.getMeteDataByKey(MainActivity.this, "ApiDataUrl"));
                        }
                    })
                    .show();
        }
    }

    /**
     * Checks both storage permissions under request code 24 and returns Utils.checkPermission's
     * result unchanged.
     */
    public static boolean checkPermission() {
        Set<String> PERMISSIONS = new HashSet<>();
        PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        String[] permissions = new String[PERMISSIONS.size()];
        PERMISSIONS.toArray(permissions);
        if (Utils.checkPermission(JSBridge.mMainActivity, permissions, 24)) {
            return true;
        }
        return false;
    }

    /**
     * Called from httpBack and from the permission-warning dialog; initEngine's guards make repeat
     * calls harmless.
     */
    public void startInit() {
        initEngine();
    }

    private void initEngine() {
        Log.d(TAG, "t2 " + JSBridge.resourceUrl);
        // An empty URL or an engine that is already loaded returns at once, so tapping OK on the
        // warning after a load does nothing.
        if (Objects.equals(JSBridge.resourceUrl, "") || isLoad) {
            return;
        }
        mProxy = new RuntimeProxy(this);
        mPlugin = new GameEngine(this);

        // The proxy is set before any option and before init.
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        // 设置本地化
        mPlugin.game_plugin_set_option("localize", "false");
            // The path is appended directly, so resourceUrl must end with "/", e.g. "res/" gives
            // "res/web/index.js". The millisecond value makes each launch request a new URL.
            mPlugin.game_plugin_set_option("gameUrl", JSBridge.resourceUrl + "web/index.js?t1=" + System.currentTimeMillis());

        // 这里可以设置默认竖屏/横屏，Configuration.ORIENTATION_LANDSCAPE
        mPlugin.game_plugin_init(Configuration.ORIENTATION_SQUARE);
        // The view is available only after game_plugin_init, and setContentView replaces the
        // splash layout with it.
        View view = mPlugin.game_plugin_get_view();
        setContentView(view);
        // Set last, so if an earlier step throws, no lifecycle call reaches a half-built plugin.
        isLoad = true;
        Log.d(TAG, "t3 " + System.currentTimeMillis());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees every result; codes 21 and 23 also go to the engine when an instance
        // exists.
        MGSdkPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
        Log.d("laya", "onActivityResult: requestCode " + requestCode);
        Log.d("laya", "onActivityResult: resultCode " + resultCode);
        Log.d("laya", "onActivityResult: intent " + data);
        Log.d("laya", "onActivityResult: intent " + (data == null));
        if (requestCode == 21 || requestCode == 23) {
            if (GameEngine.getInstance() != null) {
                GameEngine.getInstance().onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // mPlugin is null before the engine loads, hence the guard.
        if (isLoad)
            mPlugin.game_plugin_onPause();

        MGSdkPlatform.getInstance().onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Held while the activity is started and released in onStop.
        WakeLockUtil.acquireLock(this);
        if (isLoad)
            JSBridge.onStart();
        MGSdkPlatform.getInstance().onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        WakeLockUtil.releaseLock();

        MGSdkPlatform.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        // The immersive flags are applied again on every resume, before super.onResume.
        hideNavigationBar();
        super.onResume();

        Log.d("0", "isXiaomi " + isXiaoMi(this));
        // True only when the manufacturer matches and the global force_fsg_nav_bar setting is
        // non-zero; the translucency flags are then added again.
        if (isXiaoMi(this))
            translucentNavigation();
        if (isLoad)
            mPlugin.game_plugin_onResume();

        MGSdkPlatform.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MGSdkPlatform.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MGSdkPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An instance that is not the task root must not tear down the SDK timer, LayaApp or the
        // splash that the running instance uses.
        if (!isTaskRoot()) { //不是任务空间的源Activity则直接返回
            return;
        }
        // Teardown order: the SDK first, then LayaApp and the splash, then the plugin if it was
        // loaded.
        MGSdkPlatform.getInstance().onDestroy();

        doDestroy();
        if (isLoad)
            mPlugin.game_plugin_onDestory();
    }

    private void doDestroy() {
        LayaApp.onDestroy();
        // Dismisses only a splash that is still showing.
        if (mSplashDialog != null) {
            if (mSplashDialog.isShowing())
                mSplashDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel and the negative button do nothing; only the positive button finishes, which then
        // runs onDestroy.
        new AlertDialog.Builder(this).setMessage("确定退出？").
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialogInterface) {
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 19 and 22 belong to the engine and return here even when no engine instance exists.
        if (requestCode == 19 || requestCode == 22) {
            if (GameEngine.getInstance() != null) {
                GameEngine.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            return;
        }

        // 24 is the storage check from checkPermission. On denial the OK button calls startInit,
        // which does nothing unless a URL is set and the engine is not yet loaded; a full grant
        // does nothing.
        if (24 == requestCode) {
            if (!isAllPermissionsGranted(requestCode, permissions, grantResults)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.waring);
                builder.setMessage(R.string.permission_waring);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startInit();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * The decision rests only on grantResults; an empty array, as from an interrupted request,
     * counts as not granted.
     */
    boolean isAllPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0)
            return false;
        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED)
                return false;
        }
        return true;
    }

    /**
     * Only the matching manufacturer reads the setting; every other device returns false.
     */
    public static boolean isXiaoMi(Context context) {
        int config = 0;
        if (Build.MANUFACTURER.equals("Xiaomi"))
            config = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
        return config != 0;
    }

    private void translucentNavigation() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//系统栏背景
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //虚拟按键
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("notch", "onAttachedToWindow: ");
        // The safe height is looked up only on notched screens.
        if (NotchUtils.isNotch(this)) {
            NotchUtils.getSafeHeight(this);
        }
    }

    private void hideNavigationBar() {
        // With IMMERSIVE_STICKY, a swipe shows the bars for a moment and they hide again by
        // themselves.
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applied again on each focus change, for instance after a dialog such as the exit prompt
        // closes.
        hideNavigationBar();
    }
}
