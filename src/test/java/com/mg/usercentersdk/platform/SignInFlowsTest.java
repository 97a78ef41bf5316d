/*
 * Drives the sign-in screens from MGSdkPlatform.login against the StandInServer at every step:
 * register, visitor, account and password login, picking from the account history, binding email
 * or phone with a code, phone login, links in HyperLinkTextView, the real-name dialog and logout.
 * Each screen is a Dialog shown by a WrapperActivity that the SDK starts, so helpers build the
 * newest started activity, find the top non-loading dialog, and reach views by their tags. Results
 * collect the listener payloads, and assertSignedIn waits for the n-th one, counted across the
 * whole test. Names and phone numbers are made from nanoTime, so accounts on the shared server
 * don't clash.
 */
package com.mg.usercentersdk.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.custom.HyperLinkTextView;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import testsupport.Hosts;
import testsupport.Results;

/** The sign-in screens, driven from MGSdkPlatform.login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowsTest {
    /**
     * View tags of the fields and buttons; the v helper finds each one by tag and fails if it is
     * missing.
     */
    private static final String USER = "mg_sdk_login_dialog_userid_edittext";
    private static final String PWD = "mg_sdk_login_dialog_password_edittext";
    private static final String TERMS = "mg_sdk_check_item";
    private static final String NUMBER = "bind_number_edit_test";
    private static final String CODE = "verification_code_edit_test";
    private static final String GET_CODE = "get_verification_code_button";
    private static final String BIND = "mg_sdk_bind_button";

    /**
     * The platform is a singleton, so account history and login type carry over between the steps
     * of one test.
     */
    private final MGSdkPlatform sdk = MGSdkPlatform.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every login success payload ends up here, in order, and assertSignedIn indexes into it.
     */
    private final Results logins = new Results();
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() {
        // Each test starts with init against the shared server, and the real-name test calls start
        // again with its own server.
        start(Hosts.server());
    }

    /** init on a plain activity against s, and waits until the init chain (types 1, 2, 3) is done. */
    private void start(StandInServer s) {
        server = s;
        Hosts.pointAppAt(s);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counting the completion log lines before init lets the wait detect this init's line even
        // when earlier lines are still in the log.
        long before = chainsDone();
        sdk.init(activity, null);
        Hosts.await(() -> chainsDone() > before);
    }

    private static long chainsDone() {
        // A chain counts as done when its completion message is logged under the SDK tag.
        return ShadowLog.getLogsForTag("MGAndroidSDK").stream().filter(l -> l.msg.equals(" 推广渠道初始化完成.")).count();
    }

    private Dialog login() {
        sdk.login(activity, logins);
        return screen();
    }

    /** Builds the WrapperActivity last started and returns the screen it shows. */
    private Dialog screen() {
        // Fails when the SDK started anything other than WrapperActivity, which hosts every
        // screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WrapperActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(WrapperActivity.class, intent).setup();
        return top();
    }

    /** The newest screen showing (the loading dialog is a plain Dialog). */
    private static Dialog top() {
        // Running the looper first lets a dialog that is posted for display appear before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Searching from the newest dialog skips hidden ones and the plain loading Dialog, so
            // the screen the user sees is returned.
            if (shown.get(i).isShowing() && shown.get(i).getClass() != Dialog.class) {
                return shown.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T v(Dialog d, String tag) {
        // Tag lookup on the decor view finds any view in the dialog; the unchecked cast relies on
        // the caller naming the right view type.
        T view = (T) d.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull(tag, view);
        return view;
    }

    private static void type(Dialog d, String tag, String text) {
        ((EditText) v(d, tag)).setText(text);
    }

    private static String text(Dialog d, String tag) {
        return ((TextView) v(d, tag)).getText().toString();
    }

    private static void press(Dialog d, String tag) {
        v(d, tag).performClick();
        // Running the looper after the click lets posted work such as toasts and new screens
        // happen before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the link of the HyperLinkTextView whose address contains part. */
    private static void link(TextView view, String part) {
        // The HTML text is held as a Spanned, and each link inside it is a URLSpan.
        Spanned s = (Spanned) view.getText();
        for (URLSpan span : s.getSpans(0, s.length(), URLSpan.class)) {
            if (span.getURL().contains(part)) {
                span.onClick(view);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails loudly when no link matches, rather than passing without a click.
        throw new AssertionError("no link " + part);
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static void awaitToast(String text) {
        Hosts.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void awaitScreen(Class<?> type) {
        Hosts.await(() -> type.isInstance(top()));
    }

    /** The login listener's n-th success carries this user name and the stand-in's id and token. */
    private void assertSignedIn(int n, String name) throws Exception {
        // n counts from zero, so the list has to grow past n before the entry at n exists.
        Hosts.await(() -> logins.size() > n);
        JSONObject j = new JSONObject(logins.get(n));
        assertEquals(name, j.getString("userName"));
        assertEquals(sdk.getUserInfo().getId(), j.getString("userId"));
        // The user ID is all digits and the token is 32 lowercase hex digits, as the server issues
        // them.
        assertTrue(j.getString("userId").matches("\\d+"));
        assertTrue(j.getString("token").matches("[0-9a-f]{32}"));
    }

    private static String uniq(String prefix) {
        // Adding the nanoTime in base 36 keeps names unique across runs that share a server.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    private static String phone() {
        // 139 followed by eight digits from the microsecond clock gives 11 digits; for example,
        // 123456789012345 ns becomes 123456789012 µs, then 56789012, which gives 13956789012.
        return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Ticks the terms and registers name/pwd on a register screen. */
    private void register(Dialog d, String name, String pwd) throws Exception {
        v(d, TERMS).performClick();
        type(d, USER, name);
        type(d, PWD, pwd);
        // Records the count before pressing, so the check waits for this registration's payload.
        int n = logins.size();
        press(d, "mg_sdk_quick_register_button");
        assertSignedIn(n, name);
    }

    @Test
    public void registerChecksEachRuleThenSignsIn() throws Exception {
        Dialog d = login();
        // With no saved account, login opens the register screen first.
        assertTrue(d instanceof AccountRegisterDialog);
        int sent = server.requests().size();
        String[][] checks = {
                {"", "secret1", str(R.string.mg_sdk_username_password_no_null)},
                {"abc12", "secret1", str(R.string.login_view_sign_up_account_len_error)},
                {"bad-name1", "secret1", str(R.string.login_view_sign_up_user_name_error)},
                {"goodname1", "12345", str(R.string.login_view_sign_up_password_length_error)},
                {"goodname1", "密码密码密码", str(R.string.login_view_sign_up_password_error)},
        };
        type(d, USER, "goodname1");
        type(d, PWD, "secret1");
        press(d, "mg_sdk_quick_register_button");
        // With the terms unticked, this message comes before any field is checked.
        assertEquals(str(R.string.mg_sdk_observe_term), ShadowToast.getTextOfLatestToast());
        v(d, TERMS).performClick();
        for (String[] c : checks) {
            type(d, USER, c[0]);
            type(d, PWD, c[1]);
            press(d, "mg_sdk_quick_register_button");
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs reached the server, so all these checks run before any
        // request.
        assertEquals(sent, server.requests().size());

        String name = uniq("r");
        type(d, USER, name);
        type(d, PWD, "secret1");
        press(d, "mg_sdk_quick_register_button");
        assertSignedIn(0, name);
        assertEquals(str(R.string.mg_sdk_register_success), ShadowToast.getTextOfLatestToast());
        // Registering first asks the server whether the name is allowed.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("account/allow_register")));
        // A successful registration saves the name as the only entry in the account history.
        assertArrayEquals(new String[]{name}, sdk.getStore().getAccountList());
    }

    @Test
    public void visitorAccountFromTheServerSignsIn() throws Exception {
        press(login(), "mg_sdk_visitor_login_button");
        awaitScreen(VisitorLoginDialog.class);
        Dialog d = top();
        String account = sdk.getVisitorInfo().getAccount();
        // The server hands out a guest account, and its name and password are filled into the
        // fields.
        assertTrue(account.startsWith("guest"));
        assertEquals(account, text(d, USER));
        assertEquals(sdk.getVisitorInfo().getPsd(), text(d, PWD));
        press(d, "mg_sdk_visitor_login_button");
        assertEquals(str(R.string.mg_sdk_observe_term), ShadowToast.getTextOfLatestToast());
        v(d, TERMS).performClick();
        press(d, "mg_sdk_visitor_login_button");
        assertSignedIn(0, account);
        // A visitor login is recorded with its own login type.
        assertEquals(UserInfoApplication.LOGIN_TYPE_VISITOR, UserInfoApplication.getInstance().getmLoginType());
    }

    @Test
    public void accountLoginChecksPasswordAndOffersRetrieve() throws Exception {
        String name = uniq("a");
        register(login(), name, "secret1");
        press(login(), "switch_account_button");
        Dialog d = screen();
        assertTrue(d instanceof LoginDialog);
        press(d, "mg_sdk_login_dialog_login_button");
        // Both fields empty give the same message as on the register screen, and nothing is sent.
        assertEquals(str(R.string.mg_sdk_username_password_no_null), ShadowToast.getTextOfLatestToast());
        type(d, USER, name);
        type(d, PWD, "wrong12");
        press(d, "mg_sdk_login_dialog_login_button");
        // The wrong password is shown as a server message, which arrives asynchronously, hence the
        // wait.
        awaitToast("密码错误");

        link((TextView) d.findViewById(R.id.forgetPassword), "retrieve");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The retrieve link opens the server's retrieve page in a browser, through an ACTION_VIEW
        // intent.
        assertEquals(server.baseUrl() + "page/authentication?action=retrieve", web.getDataString());

        type(d, PWD, "secret1");
        press(d, "mg_sdk_login_dialog_login_button");
        // This is the second success, after the registration, so it is index 1.
        assertSignedIn(1, name);
    }

    @Test
    public void existingAccountScreenPicksAndDeletesFromHistory() throws Exception {
        String a = uniq("a");
        String b = uniq("b");
        register(login(), a, "secretA1");
        Dialog d = login();
        assertTrue(d instanceof ExistingAccountLoginDialog);
        // The saved account and password are filled in.
        assertEquals(a, text(d, USER));
        assertEquals("secretA1", text(d, PWD));
        // With only one account the history list button is hidden.
        assertEquals(View.GONE, v(d, "mg_sdk_login_dialog_userlist_imagebutton").getVisibility());
        // an empty field shows its message and sends nothing
        press(d, "mg_sdk_delete_content_text");
        press(d, "enter_game_button");
        assertEquals(str(R.string.mg_sdk_username_password_no_null), ShadowToast.getTextOfLatestToast());
        // showing the password keeps a text field
        v(d, "mg_sdk_password_control").performClick();
        // Showing the password switches the input type to visible-password text instead of hiding
        // it.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) v(d, PWD)).getInputType());

        // a second account, registered from the account login screen
        press(d, "switch_account_button");
        // The register button on the account login screen opens the register screen.
        press(screen(), "mg_sdk_login_dialog_register_button");
        register(top(), b, "secretB1");

        d = login();
        // The most recently registered account is filled in first.
        assertEquals(b, text(d, USER));
        press(d, "mg_sdk_login_dialog_userlist_imagebutton");
        ListView list = v(d, "mg_sdk_login_dialog_userlist_listview");
        shadowOf(list).populateItems();
        // The list holds the newest account first, so row 1 holds a.
        View rowA = list.getChildAt(1);
        assertEquals(a, ((TextView) rowA.findViewWithTag("mg_sdk_login_dialog_user_account")).getText().toString());
        // Picking a row fills both fields and closes the list.
        list.performItemClick(rowA, 1, 1);
        assertEquals(a, text(d, USER));
        assertEquals("secretA1", text(d, PWD));
        assertEquals(View.GONE, list.getVisibility());

        press(d, "mg_sdk_login_dialog_userlist_imagebutton");
        shadowOf(list).populateItems();
        // Row 0 holds b, so deleting it leaves only a in the history.
        list.getChildAt(0).findViewWithTag("mg_sdk_username_del_button").performClick();
        assertArrayEquals(new String[]{a}, sdk.getStore().getAccountList());

        press(d, "enter_game_button");
        assertSignedIn(2, a);
        // No sign-in was sent with an empty account, which shows the empty-field check stopped it
        // earlier.
        assertFalse(server.requests().stream().anyMatch(r -> r.startsWith("account/sign_in?Account=&")));
    }

    @Test
    public void bindLinkBindsEmailWithTheCodeCountdown() throws Exception {
        String a = uniq("e");
        Results bindings = new Results();
        sdk.setBindingListener(bindings);
        register(login(), a, "secret1");
        Dialog existing = login();
        TextView bindLink = existing.findViewById(R.id.bindEmail);
        // The bind link shows while the account has nothing bound.
        assertEquals(View.VISIBLE, bindLink.getVisibility());
        link(bindLink, "bindEmail");
        awaitScreen(BindEmailDialog.class);
        Dialog d = top();

        type(d, NUMBER, "not-an-email");
        press(d, GET_CODE);
        // The address is checked locally, before the code is sent.
        assertEquals(str(R.string.login_view_bind_email_bad_email), ShadowToast.getTextOfLatestToast());
        String email = a + "@example.com";
        type(d, NUMBER, email);
        press(d, GET_CODE);
        awaitToast(str(R.string.mg_sdk_string_message_code_has_send));
        TextView codeButton = v(d, GET_CODE);
        // After a code is sent, the button is disabled and shows the sent text with a countdown in
        // brackets.
        assertFalse(codeButton.isEnabled());
        assertTrue(codeButton.getText().toString().startsWith(str(R.string.login_view_bind_email_sent_code) + "("));
        // Moving the clock forward 60 s ends the countdown and restores the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeButton.isEnabled());
        assertEquals(str(R.string.login_view_bind_email_get_code), codeButton.getText().toString());

        press(d, BIND);
        assertEquals(str(R.string.mg_sdk_verification_code_no_null), ShadowToast.getTextOfLatestToast());
        type(d, CODE, "0");
        press(d, BIND);
        // A wrong code is rejected by the server, and the message arrives asynchronously.
        awaitToast("验证码错误");
        assertTrue(codeButton.isEnabled()); // a failed bind starts no countdown

        // The server keeps the last code it sent for each address.
        type(d, CODE, server.lastCode(email));
        press(d, BIND);
        assertSignedIn(1, a);
        // A bind signs in again, and the binding listener gets the same payload as the login
        // listener.
        assertEquals(List.of(logins.get(1)), bindings);
        assertEquals(str(R.string.mg_sdk_bind_mobile_success_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.getUserInfo().getBindEmail());
    }

    @Test
    public void bindPhoneAndUserCenterLinks() throws Exception {
        String a = uniq("p");
        register(login(), a, "secret1");
        Dialog existing = login();
        link((TextView) existing.findViewById(R.id.userCenter), "userCenter");
        Intent[] web = new Intent[1];
        Hosts.await(() -> (web[0] = shadowOf(app).getNextStartedActivity()) != null);
        // The user center link opens the server's page for the current app token.
        assertEquals(server.baseUrl() + "usercenter/" + sdk.getAppInfo().getToken(), web[0].getDataString());

        // The same view carries both the bindEmail and bindPhone links, and the phone link sets up
        // the dialog for a number.
        link((TextView) existing.findViewById(R.id.bindEmail), "bindPhone");
        awaitScreen(BindEmailDialog.class);
        Dialog d = top();
        assertEquals(str(R.string.mg_sdk_input_mobile_or_iphone), ((EditText) v(d, NUMBER)).getHint().toString());
        type(d, NUMBER, "12345");
        press(d, GET_CODE);
        // A five-digit number fails the local phone check.
        assertEquals(str(R.string.login_view_bind_email_bad_iphone), ShadowToast.getTextOfLatestToast());
        String phone = phone();
        type(d, NUMBER, phone);
        press(d, GET_CODE);
        awaitToast(str(R.string.mg_sdk_string_message_code_has_send));
        type(d, CODE, server.lastCode(phone));
        press(d, BIND);
        assertSignedIn(1, a);
        assertTrue(sdk.getUserInfo().getBindPhone());
        // once bound, the bind link is hidden
        assertEquals(View.INVISIBLE, login().findViewById(R.id.bindEmail).getVisibility());
    }

    @Test
    public void phoneLoginFromTheRegisterScreen() throws Exception {
        Dialog reg = login();
        // The third-party login icons sit in one layout, each marked with a tag, here "Phone".
        View icon = v(reg, "mg_sdk_login_thirdViewLayout").findViewWithTag("Phone");
        icon.performClick();
        awaitScreen(BindEmailDialog.class);
        Dialog d = top();
        // In phone login the bind button becomes the login button, and the agreement row is shown.
        assertEquals(str(R.string.mg_sdk_phone_login), text(d, BIND));
        assertEquals(View.VISIBLE, v(d, "mg_sdk_user_agreement_layout").getVisibility());
        String phone = phone();
        type(d, NUMBER, phone);
        press(d, BIND);
        assertEquals(str(R.string.mg_sdk_observe_term), ShadowToast.getTextOfLatestToast());
        v(d, TERMS).performClick();
        // The terms are checked before the code field.
        press(d, BIND);
        assertEquals(str(R.string.mg_sdk_verification_code_no_null), ShadowToast.getTextOfLatestToast());
        press(d, GET_CODE);
        awaitToast(str(R.string.mg_sdk_string_message_code_has_send));
        // The server stores the code under the number with the +86- prefix, and that full form
        // also becomes the user name.
        type(d, CODE, server.lastCode("+86-" + phone));
        press(d, BIND);
        assertSignedIn(0, "+86-" + phone);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void htmlTextSetLaterKeepsItsLinkHandlers() throws Exception {
        List<Object> clicked = new ArrayList<>();
        HyperLinkTextView agreement = login().findViewById(R.id.agreement);
        // Handlers added after the text is set are still called when a link is clicked.
        agreement.linkHandler.add((sender, url) -> clicked.add(url));
        link(agreement, sdk.getAppInfo().getPrivacyUrl());
        assertEquals(List.of(sdk.getAppInfo().getPrivacyUrl()), clicked);

        // one made in code, without the htmlText attribute
        HyperLinkTextView made = new HyperLinkTextView(activity);
        made.cmdHandler.add((sender, cmd) -> clicked.add(cmd));
        made.setHtmlText("<a href=\"app://command/go\">go</a>");
        link(made, "go");
        assertEquals(List.of(sdk.getAppInfo().getPrivacyUrl(), "go"), clicked);
    }

    @Test
    public void realNameDialogAfterLoginAndOnRequest() throws Exception {
        // With this server, registering leads to the real-name screen instead of signing in.
        StandInServer anti = new StandInServer(true).start();
        try {
            start(anti);
            String a = uniq("n");
            Dialog reg = login();
            v(reg, TERMS).performClick();
            type(reg, USER, a);
            type(reg, PWD, "secret1");
            press(reg, "mg_sdk_quick_register_button");
            // The real-name screen is started after the registration reply, so the test waits for
            // it.
            Hosts.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Dialog d = screen();
            assertTrue(d instanceof AntiAdditionDialog);
            // The login listener stays silent until the real name is accepted.
            assertTrue(logins.isEmpty()); // the login waits on the real name

            press(d, "mg_sdk_anti_addition_submit_button");
            assertEquals(str(R.string.mg_sdk_anti_addition_no_null), ShadowToast.getTextOfLatestToast());
            type(d, "mg_sdk_anti_addition_real_name_edittext", "张三");
            type(d, "mg_sdk_anti_addition_id_number_edittext", "110101209913011234");
            press(d, "mg_sdk_anti_addition_submit_button");
            // The server rejects this ID number, and the message arrives asynchronously.
            awaitToast(str(R.string.mg_sdk_anti_addition_failed));
            type(d, "mg_sdk_anti_addition_id_number_edittext", "110101199003071234");
            press(d, "mg_sdk_anti_addition_submit_button");
            assertSignedIn(0, a);

            // asked for by the game: only the anti-addiction listener hears
            Results results = new Results();
            sdk.antiAddition(activity, results);
            d = screen();
            type(d, "mg_sdk_anti_addition_real_name_edittext", "张三");
            type(d, "mg_sdk_anti_addition_id_number_edittext", "110101199003071234");
            press(d, "mg_sdk_anti_addition_submit_button");
            Hosts.await(() -> !results.isEmpty());
            JSONObject j = new JSONObject(results.get(0));
            assertEquals("1", j.getString("isAnti"));
            // The reported age is the number of whole years from 1990-03-07 to today.
            assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), j.getInt("age"));
            // A real-name check that the game asks for does not call the login listener again.
            assertEquals(1, logins.size());

            // a verified user passes the check at once
            press(login(), "enter_game_button");
            assertSignedIn(1, a);
        } finally {
            // Stopping the extra server in finally means it is shut down even when a check fails.
            anti.stop();
        }
    }

    @Test
    public void afterLogoutLoginOpensTheRegisterScreen() throws Exception {
        String a = uniq("o");
        register(login(), a, "secret1");
        sdk.logout(activity, null);
        // After logout the register screen comes first, although the saved account is still in the
        // history.
        assertTrue(login() instanceof AccountRegisterDialog);
        assertArrayEquals(new String[]{a}, sdk.getStore().getAccountList());
    }
}
