package quasadex;

import android.app.Activity;

/**
 * Keeps the game activity while the app runs; onDestroy lets it go.
 */
public class LayaApp {
    private static Activity mActivity = null;

    public static void init(Activity activity) {
        mActivity = activity;
    }

    public static void onDestroy() {
        mActivity = null;
    }
}
