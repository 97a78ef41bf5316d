/*
 * A splash window built from a layout resource with three views. Its setters change those views
 * directly, so they must run on the main thread.
 */
package quasadex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.yy.nbalqsj.R;

/**
 * The full-screen splash shown until the game script hides it: a tips line and a loading line
 * ("NN%"), whose colours and visibility the script sets through JSBridge.
 */
public class SplashDialog extends Dialog {
    private View mRoot;
    private TextView mTips;
    private TextView mPercent;

    public SplashDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.splash_dialog);
        // The back key cannot close the splash.
        setCancelable(false);
        mRoot = findViewById(R.id.splash_root);
        mTips = (TextView) findViewById(R.id.splash_tips);
        mPercent = (TextView) findViewById(R.id.splash_percent);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        // Does nothing when the splash is already hidden, so it can be called more than once.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setFontColor(int color) {
        mTips.setTextColor(color);
        mPercent.setTextColor(color);
    }

    public void showTips(String text) {
        mTips.setText(text);
    }

    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    public void setPercent(int percent) {
        // There is no range check: 42 shows "42%", and 150 would show "150%".
        mPercent.setText(percent + "%");
    }

    public void showTextInfo(boolean visible) {
        // INVISIBLE keeps the two lines' space in the layout, so hiding them does not move the
        // other views.
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        mTips.setVisibility(visibility);
        mPercent.setVisibility(visibility);
    }
}
