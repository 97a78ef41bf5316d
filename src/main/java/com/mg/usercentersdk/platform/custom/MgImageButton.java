/*
 * Image button that loads its image from a URI string through a BitmapLoader and runs a click
 * scale animation, set to 0.9 with duration 60 by default. Its background is replaced with a
 * transparent drawable.
 */
package com.mg.usercentersdk.platform.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.mg.usercentersdk.util.android.BitmapLoader;
import com.mg.usercentersdk.util.anim.ClickScaleAnimator;

public class MgImageButton extends AppCompatImageButton {
    BitmapLoader bitmapLoader = new BitmapLoader();
    String imageUri = "";
    ClickScaleAnimator animator = new ClickScaleAnimator();

    public MgImageButton(Context context) {
        this(context, null);
    }

    public MgImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickAnim(0.9f, 60);
        //禁用默认背景动画
        setBackground(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void setImageURI(Uri uri) {
        final String s = uri == null ? "" : uri.toString();

        // Reloading is skipped when the URI string is unchanged. Null maps to the initial empty
        // string, so a first call with null loads nothing.
        if (!imageUri.equals(s)) {
            imageUri = s;
            bitmapLoader.setUri(s);
            bitmapLoader.attachBitmapTo(this);
        }
    }

    public void setClickAnim(final float scaleDown, final long duration) {
        animator.scaleDown = scaleDown;
        animator.duration = duration;
        // Calling this again overwrites both values on the same animator and sets this button as
        // its target again.
        animator.setTarget(this);
    }
}
