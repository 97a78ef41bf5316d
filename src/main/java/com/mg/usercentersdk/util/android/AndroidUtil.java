/*
 * Android helpers built on the SDK context and on views. They cover localized strings, the
 * language code, a device id, display metrics and an OK/Cancel dialog. They also search and remove
 * views in a view tree by predicate and set a view's layout size.
 */
package com.mg.usercentersdk.util.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.mg.usercentersdk.MGSdkPlatform;

import java.util.ArrayList;
import java.util.Locale;

public class AndroidUtil {

    /**
     * 从 SDK 的 Context 读取字符串资源
     */
    public static String getString(int resId, Object... formatArgs) {
        // Dereferences the context from MGSdkPlatform directly, so a null context throws
        // NullPointerException.
        return MGSdkPlatform.getInstance().getContext().getString(resId, formatArgs);
    }

    /**
     * 系统语言代码，例如 "zh"、"en"
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用 Build.SERIAL
     */
    public static String getSerial() {
        String serial = null;
        Context context = MGSdkPlatform.getInstance().getContext();
        if (context != null) {
            // Skipped when no context is set, which leaves serial null for the fallback below.
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // An empty ANDROID_ID is treated like a missing one.
        if (serial == null || serial.isEmpty()) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the window manager's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Either listener may be null; the button then just closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .show();
    }

    /**
     * 移除满足条件的子 View；recursive 为 true 时也处理子 ViewGroup 中的
     */
    public static void removeChildren(ViewGroup parent, IPredicate<View> predicate, boolean recursive) {
        // Walks backward, so removing index i leaves the lower, unvisited indices unchanged; with
        // children A, B, C and B matching, removing index 1 still leaves A at index 0.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (predicate.test(child)) {
                // A matching ViewGroup is removed whole, without searching inside it.
                parent.removeViewAt(i);
            } else if (recursive && child instanceof ViewGroup) {
                removeChildren((ViewGroup) child, predicate, true);
            }
        }
    }

    /**
     * 按布局顺序找出满足条件的子 View；recursive 为 true 时也查找子 ViewGroup 中的
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> ArrayList<T> findChildren(ViewGroup parent, IPredicate<View> predicate, boolean recursive) {
        ArrayList<T> result = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (predicate.test(child)) {
                // The cast is unchecked; a wrong T only fails where the caller uses the element.
                result.add((T) child);
            }
            // Unlike removeChildren, a matching ViewGroup is also searched, so nested matches
            // follow their parent in the list.
            if (recursive && child instanceof ViewGroup) {
                result.addAll(AndroidUtil.<T>findChildren((ViewGroup) child, predicate, true));
            }
        }
        return result;
    }

    public static void setLayoutParams(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent may have no params, so new plain ones are created.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting params, even the same object, makes the view request a new layout; reusing the
        // existing object keeps its subclass fields, such as margins.
        view.setLayoutParams(params);
    }
}
