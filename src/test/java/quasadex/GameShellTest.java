/*
 * Drives MainActivity under Robolectric and checks what reaches the engine (GameEngine.calls), the
 * script bridge (ExportJavaFunction.calls), the log and the dialogs. setUp points the app's
 * meta-data at the shared loopback server and clears the bridge calls before any activity is
 * built. Tests that need a chosen api_data body call launchWithReply, which moves ApiDataUrl to a
 * second loopback server that tearDown stops. Start-up finishes through posted main-looper work,
 * so launch and launchWithReply poll with Hosts.await instead of asserting right after setup().
 */
package quasadex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.widget.WrapperActivity;
import com.sun.net.httpserver.HttpServer;
import com.yy.nbalqsj.R;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import layaair.game.Market.GameEngine;
import layaair.game.browser.ExportJavaFunction;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import testsupport.Hosts;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /**
     * Set only by launch; the lifecycle test drives pause, stop, restart, resume and destroy
     * through it.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Created by the first launchWithReply of a test and reused by its later launches; stays null
     * in tests that use only the shared server.
     */
    private HttpServer replyServer;
    /**
     * A one-element array, so the handler lambda reads the current body on each request and a test
     * can change reply[0] before a retry.
     */
    private final String[] reply = {""};

    @Before
    public void setUp() {
        // Runs before every test because launchWithReply rewrites ApiDataUrl, which would
        // otherwise leak into the next test.
        Hosts.pointAppAtServer();
        // The bridge call list is static, so each test clears it for last() to see only its own
        // callbacks.
        ExportJavaFunction.calls.clear();
    }

    @After
    public void tearDown() {
        // Frees the loopback port; a test that stops the server itself nulls the field so it is
        // not stopped twice.
        if (replyServer != null) replyServer.stop(0);
    }

    /** Points ApiDataUrl at a loopback server answering reply[0] (instead of the stand-in's api_data). */
    private void pointApiDataAtReply() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the meta-data
        // URL.
        replyServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        replyServer.createContext("/", exchange -> {
            // Every path gets the same body, so the /api_data suffix only matters to how the app
            // builds its request.
            byte[] bytes = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
        replyServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString("ApiDataUrl", "http://127.0.0.1:" + replyServer.getAddress().getPort() + "/api_data");
    }

    /** Launches MainActivity and waits until it has handled the api_data reply. */
    private MainActivity launchWithReply(String body) throws Exception {
        // Only the first call in a test starts a server; later calls just swap the body.
        if (replyServer == null) pointApiDataAtReply();
        reply[0] = body;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the app's own log of the body it received (tag 0, two spaces after the colon)
        // instead of isLoad, because several bodies never start the engine.
        Hosts.await(() -> logged("0", "api_data:  " + body));
        return activity;
    }

    static boolean logged(String tag, String text) {
        // Substring match over every entry logged under the tag since ShadowLog was last cleared.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Launches MainActivity and waits until the api_data reply from the stand-in started the engine. */
    private MainActivity launch() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Hosts.await(() -> activity.isLoad);
        // The SDK init chain runs apart from the engine start, so this test waits for its end as
        // well as for isLoad.
        Hosts.awaitSdkInit();
        return activity;
    }

    @Test
    public void launchStartsEngineOnApiDataResourceUrl() throws Exception {
        // Fetches the same api_data body the app will fetch; with \A as delimiter, next() returns
        // the whole stream.
        String body = new Scanner(new URL(Hosts.server().apiDataUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
        String resourceUrl = new JSONObject(body).getJSONObject("apiData").getString("resourceUrl");

        MainActivity activity = launch();
        GameEngine engine = GameEngine.getInstance();
        // The game URL is resourceUrl plus web/index.js and a t1 query whose value the test leaves
        // open.
        assertTrue(engine.getOption("gameUrl").startsWith(resourceUrl + "web/index.js?t1="));
        assertEquals("false", engine.getOption("localize"));
        assertSame(engine.game_plugin_get_view(), shadowOf(activity).getContentView());
        assertTrue(MainActivity.mSplashDialog.isShowing());
        assertTrue(logged("MainActivity", "初始化成功"));
    }

    @Test
    public void replyWithoutApiDataOrResourceUrlStartsNoEngine() throws Exception {
        // A reply whose resourceUrl is empty starts nothing and leaves JSBridge.resourceUrl empty.
        assertFalse(launchWithReply("{\"apiData\":{\"resourceUrl\":\"\",\"apiUrl\":\"a\"}}").isLoad);
        assertEquals("", JSBridge.resourceUrl);

        // a reply without apiData offers to ask again, and the next reply starts the engine
        MainActivity activity = launchWithReply("{\"other\":{}}");
        assertFalse(activity.isLoad);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(activity.getString(R.string.api_data_waring), shadowOf(ask).getMessage().toString());
        // Changing the body before the click gives the retry's request a usable reply.
        reply[0] = "{\"apiData\":{\"resourceUrl\":\"" + Hosts.server().baseUrl() + "\",\"apiUrl\":\"a\"}}";
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.await(() -> activity.isLoad);

        // so does a failed request
        replyServer.stop(0);
        replyServer = null;
        // Clears older logs so the wait below matches only this launch's failure.
        ShadowLog.clear();
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.await(() -> logged("RequestHttpTask", "api_data request failed"));
        // Runs the main-looper work posted after the failure was logged before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failed.isLoad);
        // A new dialog, not the earlier one, offers the retry for the failed request.
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void secondLauncherStartLeavesRunningGameAlone() throws Exception {
        MainActivity running = launch();
        // A launcher intent on an activity that is not the task root, while the first game
        // activity is still running.
        ActivityController<MainActivity> extra = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(extra.get()).setIsTaskRoot(false);
        ShadowLog.clear();
        // The extra activity finishes itself at create, and destroying it leaves the running
        // game's bridge reference and splash as they were.
        extra.create().destroy();
        assertTrue(extra.get().isFinishing());
        assertSame(running, JSBridge.mMainActivity);
        assertTrue(MainActivity.mSplashDialog.isShowing());
        // the SDK's token timer belongs to the running game
        assertFalse(logged("MGAndroidSDK", "onDestroy"));
    }

    @Test
    public void scriptSetsSplashAndReadsApiData() throws Exception {
        launch();
        JSBridge.setFontColor("#FF0000");
        JSBridge.showTips("tip");
        JSBridge.bgColor("#00FF00");
        JSBridge.loading(42.9);
        JSBridge.showTextInfo(false);
        // Runs the UI work the JSBridge calls posted, so the views below show their effect.
        shadowOf(Looper.getMainLooper()).idle();
        SplashDialog splash = MainActivity.mSplashDialog;
        TextView tips = splash.findViewById(R.id.splash_tips);
        TextView percent = splash.findViewById(R.id.splash_percent);
        assertEquals("tip", tips.getText().toString());
        // loading(42.9) shows 42%: the fraction is cut off, not rounded.
        assertEquals("42%", percent.getText().toString());
        // setFontColor colours the percent text; 0xFFFF0000 is the opaque ARGB form of #FF0000.
        assertEquals(0xFFFF0000, percent.getCurrentTextColor());
        // showTextInfo(false) hides the tips as INVISIBLE, which keeps their space in the layout.
        assertEquals(android.view.View.INVISIBLE, tips.getVisibility());
        JSBridge.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(splash.isShowing());

        JSONObject data = new JSONObject(JSBridge.httpApiData());
        assertEquals(JSBridge.resourceUrl, data.getString("resourceUrl"));
        assertEquals("com.yy.nbalqsj", data.getString("packageName"));
        // uniqueId is the same on two calls of httpApiData.
        assertEquals(data.getString("uniqueId"), new JSONObject(JSBridge.httpApiData()).getString("uniqueId"));
    }

    @Test
    public void getLoginInfoLogsInThroughSdkAndReLoginUsesCache() throws Exception {
        MainActivity activity = launch();
        // reLogin(false) answers the script with an empty reLogin callback.
        JSBridge.reLogin(false);
        assertEquals("", ExportJavaFunction.last("reLogin"));
        JSBridge.getLoginInfo();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WrapperActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(WrapperActivity.class, intent).setup();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The shared server keeps its accounts for the whole run, so a time-based name avoids
        // clashing with an account that an earlier test signed up.
        String account = "shell" + (System.nanoTime() % 1000000);
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("mg_sdk_login_dialog_userid_edittext")).setText(account);
        ((EditText) dialog.getWindow().getDecorView().findViewWithTag("mg_sdk_login_dialog_password_edittext")).setText("pass1234");
        // Ticks the check item, then clicks quick register, which signs up with the account and
        // password typed above.
        dialog.getWindow().getDecorView().findViewWithTag("mg_sdk_check_item").performClick();
        dialog.getWindow().getDecorView().findViewWithTag("mg_sdk_quick_register_button").performClick();
        // Sign-up goes through the loopback server, so the test polls until the onLoginSuccess
        // callback arrives.
        Hosts.await(() -> ExportJavaFunction.last("onLoginSuccess") != null);
        JSONObject login = new JSONObject(ExportJavaFunction.last("onLoginSuccess"));
        assertFalse(login.getString("userId").isEmpty());
        assertFalse(login.getString("token").isEmpty());

        ExportJavaFunction.calls.clear();
        JSBridge.reLogin(true);
        // With reLogin(true) the cached login is answered at once, with no SDK screen and no wait,
        // and isSkipLogin marks it.
        JSBridge.getLoginInfo();
        JSONObject cached = new JSONObject(ExportJavaFunction.last("onLoginSuccess"));
        assertEquals(login.getString("userId"), cached.getString("userId"));
        assertTrue(cached.getBoolean("isSkipLogin"));
        // reLogin(true) sends no reLogin callback, unlike reLogin(false) above.
        assertNull(ExportJavaFunction.last("reLogin"));
    }

    @Test
    public void copyNeedsStoragePermissionAndDenialWarningStartsInit() throws Exception {
        // A reply without apiData keeps the resourceUrl an earlier reply stored and starts nothing.
        JSBridge.resourceUrl = Hosts.server().baseUrl();
        MainActivity activity = launchWithReply("{}");
        JSBridge.copyTextToClipboard("code-1");
        shadowOf(Looper.getMainLooper()).idle();
        // Without storage permission the copy reports 0 and requests the permission with request
        // code 24.
        assertEquals("0", ExportJavaFunction.last("onCopyCode"));
        assertEquals(24, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(24, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_waring), shadowOf(warning).getMessage().toString());
        assertFalse(activity.isLoad);
        // Confirming the denial warning starts the engine on the resourceUrl set before launch.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isLoad);
        assertTrue(GameEngine.getInstance().getOption("gameUrl").startsWith(Hosts.server().baseUrl() + "web/index.js?t1="));

        // With both storage permissions granted, the copy reports 1 and puts the text on the
        // clipboard.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        JSBridge.copyTextToClipboard("code-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ExportJavaFunction.last("onCopyCode"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void payOpensSdkPayScreenAndHouseKeepingCalls() throws Exception {
        MainActivity activity = launch();
        JSBridge.pay("{\"goodsKey\":\"gem60\",\"callbackId\":\"cb-9\",\"comment\":\"role-7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WrapperActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(65540, intent.getIntExtra("function_code", 0));
        // The pay JSON's goodsKey, comment and callbackId land in the SDK's payment goods info as
        // DigitalGoodsKey, Comment and CallbackId.
        assertEquals("gem60", MGSdkPlatform.getInstance().getPaymentGoodsInfo().getDigitalGoodsKey());
        assertEquals("role-7", MGSdkPlatform.getInstance().getPaymentGoodsInfo().getComment());
        assertEquals("cb-9", MGSdkPlatform.getInstance().getPaymentGoodsInfo().getCallbackId());

        JSBridge.setRoleInfo("{\"role\":\"r1\"}");
        // setRoleInfo logs the role JSON under tag 0.
        assertTrue(logged("0", "RoleInfo {\"role\":\"r1\"}"));
        JSBridge.clearAppCache();
        shadowOf(Looper.getMainLooper()).idle();
        // clearAppCache asks ActivityManager to clear the application's user data.
        assertTrue(shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        File dir = new File(activity.getCacheDir(), "game/sub");
        assertTrue(dir.mkdirs() && new File(dir, "f.bin").createNewFile());
        // deleteDir removes a directory together with its nested folders and files and returns
        // true.
        assertTrue(JSBridge.deleteDir(new File(activity.getCacheDir(), "game")));
        assertFalse(new File(activity.getCacheDir(), "game").exists());
    }

    @Test
    public void backKeyExitDialogConfirmFinishes() throws Exception {
        MainActivity activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the positive one, pressed below, finishes
        // the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineGetsResultsPermissionsAndLifecycle() throws Exception {
        MainActivity activity = launch();
        GameEngine engine = GameEngine.getInstance();
        // Drops the option and init calls made during launch, so only the calls below are
        // compared.
        engine.calls.clear();
        // Of these result codes only 21 and 23 reach the engine, as the expected list shows; 22
        // does not.
        for (int code : new int[]{21, 23, 22}) activity.onActivityResult(code, -1, null);
        // For permission results 19 and 22 reach the engine and 24 does not.
        for (int code : new int[]{19, 22, 24}) activity.onRequestPermissionsResult(code, new String[0], new int[]{0});
        // pause gives onPause, while restart and start add no engine call; after start the wake
        // lock is held and the script gets onStart.
        controller.pause().stop().restart().start();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("", ExportJavaFunction.last("onStart"));
        // resume gives onResume and pause another onPause; by the time stop has run, the wake lock
        // is released.
        controller.resume().pause().stop();
        assertFalse(lock.isHeld());
        // destroy hands onDestory to the engine, logs the SDK's onDestroy and leaves the splash
        // dismissed.
        controller.destroy();
        assertEquals(java.util.Arrays.asList("onActivityResult 21 -1", "onActivityResult 23 -1",
                "onRequestPermissionsResult 19 [0]", "onRequestPermissionsResult 22 [0]",
                "onPause", "onResume", "onPause", "onDestory"), engine.calls);
        assertTrue(logged("MGAndroidSDK", "onDestroy"));
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }
}
