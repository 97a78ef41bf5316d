/*
 * Stand-in for the QQ, WeiXin, Facebook and Google sign-in SDKs, which cannot be had here.
 * It plays the provider's sign-in screen: the account signed in on this device for a provider has
 * a stable id computed from the provider and a device account made once per install, handed back
 * with a fresh access token as an activity result (QQ, Facebook, Google) or to a listener (WeiXin,
 * whose app answers the game through a handler of its own). signOut ends the provider's session.
 */
package signinstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class ProviderSignIn extends Activity {
    private static final String EXTRA_PROVIDER = "provider";
    private static final String EXTRA_ACCOUNT_ID = "account_id";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final String DEVICE_ACCOUNT = "device_account";

    public interface Listener {
        void onSignIn(String accountId, String accessToken);
    }

    private static Listener pendingListener;
    private static boolean appActive;

    /** Opens the sign-in screen; its answer comes back to activity.onActivityResult(requestCode, ...). */
    public static void signIn(Activity activity, String provider, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProviderSignIn.class).putExtra(EXTRA_PROVIDER, provider), requestCode);
    }

    /** Opens the sign-in screen; its answer goes to listener. */
    public static void signIn(Activity activity, String provider, Listener listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, ProviderSignIn.class).putExtra(EXTRA_PROVIDER, provider));
    }

    /** The account id of a sign-in result, null when the sign-in did not complete. */
    public static String getAccountId(int resultCode, Intent data) {
        return resultCode == RESULT_OK && data != null ? data.getStringExtra(EXTRA_ACCOUNT_ID) : null;
    }

    public static String getAccessToken(Intent data) {
        return data.getStringExtra(EXTRA_ACCESS_TOKEN);
    }

    public static boolean isSignedIn(Context context, String provider) {
        return prefs(context).getBoolean(provider, false);
    }

    public static void signOut(Context context, String provider) {
        prefs(context).edit().remove(provider).apply();
    }

    /** App events: the game came to the foreground (activateApp) or left it (deactivateApp). */
    public static void activateApp() {
        appActive = true;
    }

    public static void deactivateApp() {
        appActive = false;
    }

    public static boolean isAppActive() {
        return appActive;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("signinstub", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String provider = getIntent().getStringExtra(EXTRA_PROVIDER);
        SharedPreferences prefs = prefs(this);
        String device = prefs.getString(DEVICE_ACCOUNT, null);
        if (device == null) {
            device = UUID.randomUUID().toString();
        }
        String accountId = UUID.nameUUIDFromBytes((provider + "/" + device).getBytes()).toString().replace("-", "");
        String accessToken = UUID.randomUUID().toString();
        prefs.edit().putString(DEVICE_ACCOUNT, device).putBoolean(provider, true).apply();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT_ID, accountId).putExtra(EXTRA_ACCESS_TOKEN, accessToken));
        Listener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onSignIn(accountId, accessToken);
        }
        finish();
    }
}
