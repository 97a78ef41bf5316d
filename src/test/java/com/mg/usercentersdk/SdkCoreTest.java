/*
 * Robolectric tests of the SDK platform against a loopback server set up through Hosts. Each test
 * runs init and waits for its request chain, then checks listener data, recorded request URLs,
 * toasts, logs and stored state. The third test also starts a short-lived local server that
 * returns truncated XML. It checks that parse and network failures reach each request's callback
 * with the right type and state.
 */
package com.mg.usercentersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mg.usercentersdk.assi.UrlInvariant;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.listener.MGInitListener;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

import testsupport.Hosts;
import testsupport.Results;

import static org.robolectric.Shadows.shadowOf;

/** Init and its chain, logout, fulfillment and the error replies, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    private final MGSdkPlatform sdk = MGSdkPlatform.getInstance();
    /**
     * Holds each onSuccess data string, or "failed" plus the message, in call order.
     */
    private final List<String> initCalls = new ArrayList<>();
    /**
     * Holds the token the platform reports at the moment of each success, to compare with the
     * token in the data.
     */
    private final List<String> tokensAtInit = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // Points the app at the loopback server before the activity is built.
        Hosts.pointAppAtServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static boolean logged(String msg) {
        // This is an exact match only: the message must equal the whole log text under the SDK's
        // tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MGAndroidSDK")) {
            if (msg.equals(item.msg)) return true;
        }
        return false;
    }

    /** init, then waits until the chain has reached the channel id (type 3). */
    private List<String> initAndWait() {
        // Counts the earlier requests so that the returned list holds only those made by this
        // init.
        int before = Hosts.server().requests().size();
        sdk.init(activity, new MGInitListener() {
            @Override
            public void onSuccess(String data) {
                initCalls.add(data);
                tokensAtInit.add(sdk.getToken());
            }

            @Override
            public void onFailed(String message) {
                initCalls.add("failed " + message);
            }
        });
        // init has already called the listener once before returning. The second call comes once
        // the chain is done, which awaitSdkInit waits for.
        assertEquals(1, initCalls.size());
        Hosts.awaitSdkInit();
        List<String> requests = Hosts.server().requests();
        return requests.subList(before, requests.size());
    }

    @Test
    public void initHandsTheTokenToTheListenerAndReachesTheChannelId() throws Exception {
        List<String> requests = initAndWait();

        // Index 1 is the second success, the one whose data holds the token, code and check flag.
        // tokensAtInit at the same index holds the token the platform reported at that moment.
        assertEquals(2, initCalls.size());
        JSONObject data = new JSONObject(initCalls.get(1));
        String token = data.getString("token");
        assertEquals(32, token.length());
        assertEquals(token, tokensAtInit.get(1));
        assertEquals("1", data.getString("code"));
        assertEquals("1", data.getString("check_flag"));
        boolean init = false, cid = false;
        // Order is not checked: each flag is set if any request matches.
        for (String r : requests) {
            init |= r.startsWith(UrlInvariant.INIT + "?") && r.contains("Key=nbalqsj-appkey");
            cid |= r.startsWith(UrlInvariant.INIT_CID + "?") && r.contains("cid=official");
        }
        assertTrue(requests.toString(), init && cid);
        assertEquals(0, ShadowToast.shownToastCount());

        assertEquals("official", sdk.getChannelCode());
        assertEquals("v1.3.9.0.x", sdk.getVersion());
        // The token stays cached when the app info loses it.
        sdk.getAppInfo().setToken("");
        assertEquals(tokensAtInit.get(1), sdk.getToken());
        // The token is restored so later calls in this test see the original value.
        sdk.getAppInfo().setToken(tokensAtInit.get(1));
        // Only the two orientation constants are taken.
        sdk.setScreenOrientation(0);
        // 3 is ignored, so the value stays the 0 set just before.
        sdk.setScreenOrientation(3);
        assertEquals(0, UserInfoApplication.getInstance().getmScreenOrientation());
        sdk.setScreenOrientation(1);
        assertEquals(1, UserInfoApplication.getInstance().getmScreenOrientation());
    }

    @Test
    public void logoutAndFulfillmentReachTheStandIn() {
        initAndWait();
        String token = sdk.getAppInfo().getToken();
        int before = Hosts.server().requests().size();

        // Marks the user as signed in so that logout has something to clear.
        UserInfoApplication.getInstance().setLogin(true);
        Results logout = new Results();
        sdk.logout(activity, logout);
        assertEquals("[1]", logout.toString());
        assertFalse(UserInfoApplication.getInstance().isLogin());
        assertEquals("true", MGSDKAccountStore.getPreference(activity, "com.mg.logout"));
        // The logout-finished log line is awaited before the request list is read.
        Hosts.await(() -> logged(" 登出完成."));
        // The first request after the count is the sign-out, carrying the token read before
        // logout.
        assertTrue(Hosts.server().requests().get(before).startsWith(UrlInvariant.SIGN_OUT + "?token=" + token));

        // Nothing was bought, so the server refuses to fulfil the asset.
        sdk.ReportFulfillmentAsync("MG-unknown");
        Hosts.await(() -> "履行商品交易失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("履行商品交易失败", UserInfoApplication.getInstance().getmCallBackMessage());
        // The fulfillment request is the next one, with the asset id placed before the token.
        assertTrue(Hosts.server().requests().get(before + 1).startsWith(UrlInvariant.USE_ASSET + "?assetId=MG-unknown&token=" + token));
    }

    @Test
    public void errorAndMalformedRepliesComeBackAsTheirText() throws Exception {
        initAndWait();
        // An error reply: the asset id is empty.
        sdk.ReportFulfillmentAsync("");
        // Waits for any toast, then checks that it shows the server's error text unchanged.
        Hosts.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("缺少参数 assetId", ShadowToast.getTextOfLatestToast());
        assertEquals("缺少参数 assetId", UserInfoApplication.getInstance().getmCallBackMessage());

        // A malformed reply, from a loopback server that cuts its XML short.
        final String broken = "<Initialize><Token Id=\"t\"/>";
        String parserText = null;
        // Parses the same truncated XML locally to get the exact parser message the SDK is
        // expected to pass on.
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(broken)));
        } catch (Exception e) {
            parserText = e.getMessage();
        }
        // Port 0 lets the system pick a free port, which getAddress reads back below.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = broken.getBytes(StandardCharsets.UTF_8);
            // The declared length matches the bytes sent, so the client reads a complete body that
            // is still not well-formed XML.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        bad.start();
        try {
            // Rewrites the ServerUrl metadata in the app's package info so that the SDK's next
            // requests go to this server.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo("com.yy.nbalqsj").applicationInfo.metaData
                    .putString("ServerUrl", "http://127.0.0.1:" + bad.getAddress().getPort() + "/");
            final List<Object> result = new ArrayList<>();
            HttpRequest.getInstance().doRequestInit(sdk.getAppInfo().getAppKey(), (type, state, root, error) -> {
                result.add(type);
                result.add(state);
                result.add(error == null ? null : error.getMessage());
            });
            Hosts.await(() -> !result.isEmpty());
            assertTrue(parserText != null && !parserText.isEmpty());
            // The list holds type, state and error message, in the order the callback added them.
            assertEquals(List.of(HttpRequest.REQUEST_TYPE_INIT, HttpRequest.REQUEST_FAILED, parserText), result);

            // Each failure reaches the callback of its own kind: a JSON request, an init, and a
            // request whose init fails.
            final List<Object> json = new ArrayList<>();
            HttpRequest.getInstance().doRequestRefresh((type, state, root, error) -> json.addAll(List.of(type, state)));
            Hosts.await(() -> !json.isEmpty());
            assertEquals(List.of(HttpRequest.REQUEST_TYPE_REFRESH_TOKEN, HttpRequest.REQUEST_FAILED), json);
            String token = sdk.getAppInfo().getToken();
            // With no token, both requests below need an init first. That init hits the broken
            // server, and its parser error is what each callback receives.
            sdk.getAppInfo().setToken("");
            final List<Object> init = new ArrayList<>();
            HttpRequest.getInstance().doRequestWithInit((type, state, root, error) -> init.addAll(List.of(type, state, error.getMessage())));
            final List<Object> login = new ArrayList<>();
            HttpRequest.getInstance().doRequestLogin("someone", "secret1", (type, state, root, error) -> login.addAll(List.of(type, state, error.getMessage())));
            Hosts.await(() -> !init.isEmpty() && !login.isEmpty());
            assertEquals(List.of(HttpRequest.REQUEST_TYPE_INIT, HttpRequest.REQUEST_FAILED, parserText), init);
            assertEquals(List.of(HttpRequest.REQUEST_TYPE_LOGIN, HttpRequest.REQUEST_FAILED, parserText), login);
            // Restores the token so the rest of the test runs with it.
            sdk.getAppInfo().setToken(token);
        } finally {
            // Stops at once, with no delay for open exchanges.
            bad.stop(0);
        }
        // and so does a request that reaches no server
        final List<Object> json = new ArrayList<>();
        // ServerUrl still points at the stopped server's port. This refresh therefore cannot
        // connect, and it reports a network state instead of a failed one.
        HttpRequest.getInstance().doRequestRefresh((type, state, root, error) -> json.addAll(List.of(type, state)));
        Hosts.await(() -> !json.isEmpty());
        assertEquals(List.of(HttpRequest.REQUEST_TYPE_REFRESH_TOKEN, HttpRequest.REQUEST_NETWORK), json);
    }
}
