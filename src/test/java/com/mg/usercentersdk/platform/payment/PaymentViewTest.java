package com.mg.usercentersdk.platform.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.UrlInvariant;
import com.mg.usercentersdk.assi.webview.MgWebview;
import com.mg.usercentersdk.listener.MGAssetsListener;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.platform.model.AssetsInfo;
import com.mg.usercentersdk.platform.model.PayMethodMode;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StandInServer;
import testsupport.Hosts;

@RunWith(RobolectricTestRunner.class)
public class PaymentViewTest {
    /**
     * Each listener callback lands here prefixed with `onSuccess:` or `onFailed:`; `closePayment`
     * blocks until it is non-empty.
     */
    final List<String> payResults = new ArrayList<>();
    Activity game;

    /** The game starts the SDK against the server and waits for the whole init chain. */
    void startGame(StandInServer server, String singleGame) {
        Hosts.pointAppAt(server);
        // Writes the `singleGame` value ("false" or "true") into the app's meta-data before
        // `init`, so it is already in place when the SDK starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.yy.nbalqsj")
                .applicationInfo.metaData.putString("SINGLE_GAME", singleGame);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MGSdkPlatform.getInstance().init(game, null);
        Hosts.awaitSdkInit();
    }

    /** pay -> WrapperActivity 65540 -> PaymentView filled from the pay methods of the goods key. */
    PaymentView pay(String goodsKey) {
        MGSdkPlatform.getInstance().pay(game, goodsKey, "uid-1", "cb-1", new MGPayListener() {
            public void onSuccess(String result) { payResults.add("onSuccess:" + result); }
            public void onFailed(String result) { payResults.add("onFailed:" + result); }
        });
        // `pay` only queues an intent, so the test builds the `WrapperActivity` from it to
        // actually create the payment screen.
        Robolectric.buildActivity(WrapperActivity.class, shadowOf(game.getApplication()).getNextStartedActivity()).setup();
        PaymentView view = PaymentView.instance;
        // The goods load asynchronously; the buttons are not read until `view.good` is set.
        Hosts.await(() -> view.good != null);
        return view;
    }

    /** Chooses a channel; the store page (the stand-in) makes the order and redirects to its query address. */
    String payInStore(PaymentView view, int button) throws Exception {
        view.buttons.get(button).performClick();
        WebView wv = view.paymentView_Channel.mgWebview.getWebview();
        ShadowWebView page = shadowOf(wv);
        // Requests the store URL directly with redirects off, so the 302 response's `Location`
        // header exposes the query address.
        HttpURLConnection c = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String redirect = c.getHeaderField("Location");
        // The web view client must return false for the redirect, leaving the web view to load it.
        // The last path segment is the order key, so `.../status/K1` yields "K1".
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(wv, redirect));
        return redirect.substring(redirect.lastIndexOf('/') + 1);
    }

    void closePayment(PaymentView view) {
        ViewGroup root = view.paymentView_Channel.mgWebview.getWebviewRoot();
        // The last child of the web view root is taken as the page's close button; clicking it
        // must hide the channel panel.
        root.getChildAt(root.getChildCount() - 1).performClick();  // the web page's close button
        assertEquals(View.GONE, view.paymentView_Channel.getVisibility());
        // The SDK's own close button then ends the payment; the pay result arrives asynchronously,
        // hence the wait.
        view.findViewWithTag("mg_sdk_btn_close").performClick();
        Hosts.await(() -> !payResults.isEmpty());
    }

    @Test
    public void payShowsPriceAndChannelsOpensStoreAndCloseReportsUnpaid() throws Exception {
        StandInServer server = Hosts.server();
        startGame(server, "false");
        PaymentView view = pay("gem_300");

        // The amount is shown after the prefix with two decimals, e.g. 30 becomes "30.00".
        assertEquals(view.txtPayNumPrefix + "30.00", view.txtPayNum.getText().toString());
        List<String> shown = new ArrayList<>();
        for (ImageButton b : view.buttons) {
            if (b.getVisibility() == View.VISIBLE) {
                // Each button's tag is an `Object[]` whose index 1 holds its `PayMethodMode`; only
                // visible buttons are counted.
                shown.add(((PayMethodMode) ((Object[]) b.getTag())[1]).getIcon());
            }
        }
        // the other payment at the third slot the stand-in names, and the third channel after it
        assertEquals(List.of(server.baseUrl() + "icon/paypal.png", server.baseUrl() + "icon/card.png",
                server.baseUrl() + "icon/other.png", server.baseUrl() + "icon/wallet.png"), shown);

        // a channel of type "S" (a parsed, not a literal string) opens no store page
        ((PayMethodMode) ((Object[]) view.buttons.get(0).getTag())[1]).setPaymentType(new String("S"));
        // Clicking a channel of type "S" loads no URL and leaves the channel panel hidden.
        view.buttons.get(0).performClick();
        assertNull(shadowOf(view.paymentView_Channel.mgWebview.getWebview()).getLastLoadedUrl());
        assertEquals(View.GONE, view.paymentView_Channel.getVisibility());

        String orderKey = payInStore(view, 1);
        ShadowWebView page = shadowOf(view.paymentView_Channel.mgWebview.getWebview());
        Uri store = Uri.parse(page.getLastLoadedUrl());
        assertEquals(server.baseUrl() + StandInServer.STORE, store.buildUpon().clearQuery().build().toString());
        assertEquals("gem_300", store.getQueryParameter("goodskey"));
        assertEquals("1", store.getQueryParameter("goodsnum"));
        assertEquals("card", store.getQueryParameter("paymentCode"));
        assertEquals("nbalqsj-appkey", page.getLastAdditionalHttpHeaders().get("appkey"));
        // The channel panel is added under the same parent as the payment view.
        assertSame(view.getParent(), view.paymentView_Channel.getParent());
        assertEquals(orderKey, MgWebview.MG_ORDER_KEY);

        closePayment(view);
        assertEquals(List.of("onFailed:fail,玩家还未完成支付，选择关闭支付窗口"), payResults);
        // Closing queries the order status for that key. Afterwards the static key is cleared and
        // the wrapper finishes.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith(UrlInvariant.ORDER_STATUS + "/" + orderKey + "?")));
        assertEquals("", MgWebview.MG_ORDER_KEY);
        assertTrue(WrapperActivity.getInstance().isFinishing());
    }

    @Test
    public void paidOrderReportsSuccessAndSingleGameGetsNewAssets() throws Exception {
        StandInServer paying = new StandInServer() {
            @Override
            protected String orderStatus(String orderKey) {
                String status = super.orderStatus(orderKey);
                // Any status "2" the base server would report becomes "1", so closing this payment
                // yields `onSuccess`.
                return "2".equals(status) ? "1" : status;  // every order this server made is paid
            }
        }.start();
        try {
            final List<AssetsInfo> newAssets = new ArrayList<>();
            // Registered before `startGame`, so the listener is in place when the paid order's
            // assets are delivered.
            MGSdkPlatform.getInstance().Assets(new MGAssetsListener() {
                public void onSuccess(ArrayList<AssetsInfo> assets) { newAssets.addAll(assets); }
            });
            startGame(paying, "true");
            PaymentView view = pay("gem_60");
            String orderKey = payInStore(view, 0);
            closePayment(view);
            assertEquals(List.of("onSuccess:success,玩家完成支付，选择关闭支付窗口"), payResults);

            // The assets callback comes separately from the pay result, so it is awaited. The
            // single asset's id matches the order key.
            Hosts.await(() -> !newAssets.isEmpty());
            assertEquals(1, newAssets.size());
            assertEquals(orderKey, newAssets.get(0).getId());
            assertEquals("gem_60", newAssets.get(0).getDigitalGoods().getTag());
            assertEquals("1", newAssets.get(0).getDigitalGoods().getCount());
        } finally {
            // Runs in `finally` so the server stops even when an assertion fails.
            paying.stop();
        }
    }
}
