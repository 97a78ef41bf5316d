package com.mg.usercentersdk.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import quasadex.MainActivity;
import quasadex.SplashDialog;
import signinstub.ProviderSignIn;
import testsupport.Hosts;
import testsupport.Results;

/** QQ, WeiXin, FaceBook and Google sign-in from the SDK screens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private final MGSdkPlatform sdk = MGSdkPlatform.getInstance();
    private final Results logins = new Results();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Hosts.pointAppAtServer();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Hosts.awaitSdkInit();
    }

    /** Opens the register screen (MGSdkPlatform.login) or the login screen (loginDialog) and taps viewTag. */
    private WrapperActivity tap(boolean loginScreen, String viewTag) {
        if (loginScreen) {
            sdk.setLoginListener(logins);
            sdk.loginDialog(main.get());
        } else {
            sdk.login(main.get(), logins);
        }
        Intent screen = shadowOf(main.get()).getNextStartedActivity();
        WrapperActivity w = Robolectric.buildActivity(WrapperActivity.class, screen).setup().get();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(viewTag).performClick();
        return w;
    }

    /**
     * Plays the provider's sign-in screen the tap opened; a screen opened for a result answers the
     * wrapper with resultCode. Returns the account id the stand-in signed in.
     */
    private String answer(WrapperActivity w, int resultCode) {
        Intent started = shadowOf(w).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(w).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(ProviderSignIn.class, started).setup().get();
        Intent data = shadowOf(signIn).getResultIntent();
        if (forResult != null) {
            shadowOf(w).receiveResult(forResult.intent, resultCode, data);
        }
        return ProviderSignIn.getAccountId(Activity.RESULT_OK, data);
    }

    private int thirdLoginRequests() {
        int n = 0;
        for (String r : Hosts.server().requests()) {
            if (r.startsWith("account/third_login")) n++;
        }
        return n;
    }

    @Test
    public void eachIconAndButtonSignsInAsTheProviderAccountAndLogoutSignsOut() throws Exception {
        Object[][] cases = {
                {false, "QQ", "QQ"}, {false, "WeiXin", "WeiXin"}, {false, "FaceBook", "FaceBook"}, {false, "Google", "Google"},
                {true, "QQ", "QQ"}, {true, "WeiXin", "WeiXin"}, {true, "FaceBook", "FaceBook"}, {true, "Google", "Google"},
                {true, "mg_sdk_login_google_button", "Google"}, {true, "mg_sdk_login_facebook_button", "FaceBook"}};
        for (Object[] c : cases) {
            String provider = (String) c[2];
            logins.clear();
            WrapperActivity w = tap((Boolean) c[0], (String) c[1]);
            assertEquals(provider, UserInfoApplication.getInstance().getmLoginType());
            String id = answer(w, Activity.RESULT_OK);
            Hosts.await(() -> logins.size() == 1);

            // the server made (or found) the user for tag + open id; the login screen closed
            JSONObject user = new JSONObject(logins.get(0));
            assertEquals(c[1] + " " + logins, provider + "_" + id, user.getString("userName"));
            assertEquals(user.getString("userId"), sdk.getStore().getUserId());
            assertEquals(provider, sdk.getStore().getAccountType(provider + "_" + id));
            assertTrue(w.isFinishing());
            // no SDK dialog is left showing, only the game's splash
            assertTrue(ShadowDialog.getShownDialogs().stream().allMatch(d -> !d.isShowing() || d instanceof SplashDialog));
            assertTrue(ProviderSignIn.isSignedIn(w, provider));
            if (provider.equals("QQ")) {
                assertEquals(id, sdk.getQQStore().getOpenId());
            }
            if (provider.equals("WeiXin")) {
                assertEquals(id, sdk.getWeiXinStore().getOpenId());
            }

            sdk.logout(main.get(), null);
            assertFalse(ProviderSignIn.isSignedIn(w, provider));
            assertNull(sdk.getQQStore().getOpenId());
            assertNull(sdk.getWeiXinStore().getOpenId());
        }
    }

    @Test
    public void platformForwardsResultsAndLifecycleToTheProviderOfTheLoginType() throws Exception {
        int before = thirdLoginRequests();
        // a cancelled sign-in signs in nobody
        answer(tap(false, "FaceBook"), Activity.RESULT_CANCELED);
        // Google's answer arriving after a QQ tap goes to QQ, which does not take it
        WrapperActivity w = tap(false, "Google");
        Intent googleScreen = shadowOf(w).getNextStartedActivity();
        Intent googleAnswer = shadowOf(Robolectric.buildActivity(ProviderSignIn.class, googleScreen).setup().get()).getResultIntent();
        ShadowActivity.IntentForResult google = shadowOf(w).getNextStartedActivityForResult();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("QQ").performClick();
        sdk.onActivityResult(google.requestCode, Activity.RESULT_OK, googleAnswer);
        // QQ's own answer signs in, and is the only third-party sign-in sent
        String id = answer(w, Activity.RESULT_OK);
        Hosts.await(() -> logins.size() == 1);
        assertEquals("QQ_" + id, new JSONObject(logins.get(0)).getString("userName"));
        assertEquals(before + 1, thirdLoginRequests());

        // the game's pause and resume reach Facebook's app events
        main.pause();
        assertFalse(ProviderSignIn.isAppActive());
        main.resume();
        assertTrue(ProviderSignIn.isAppActive());
    }
}
