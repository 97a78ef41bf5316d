/*
 * Builds the root layout for MgWebview: a full-size, centered container for the web view, and a
 * close button at the top right that starts hidden. A click on the button is forwarded to
 * mgWebview.onClick_closeBtn, so mgWebview must be assigned before the button is shown and tapped.
 * isNeedCloseButton records whether the button is wanted at all. SetCloseButtonVisibility shows or
 * hides the button without changing that record.
 */
package com.mg.usercentersdk.assi.webview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * MgWebview 的根布局: mgWebviewContainer 放网页视图, 右上角是关闭按钮 (需要时才显示)。
 */
public class MgWebviewCustomView extends RelativeLayout {
    public RelativeLayout mgWebviewContainer;   // 网页视图的容器, 大小与位置由 MgWebview 设置
    public MgWebview mgWebview;
    public boolean isNeedCloseButton = false;
    /**
     * Package-private, and made visible only through SetIsNeedCloseButton or
     * SetCloseButtonVisibility.
     */
    ImageButton closeBtn;

    public MgWebviewCustomView(Activity activity) {
        super(activity);

        mgWebviewContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mgWebviewContainer, containerParams);

        closeBtn = new ImageButton(activity);
        closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        closeBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mgWebview is a public field set from outside; a click before it is assigned
                // would fail here.
                mgWebview.onClick_closeBtn();
            }
        });
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The button is added after the container, so by child order it draws above the container
        // until something is added into the container.
        addView(closeBtn, btnParams);
    }

    //网页视图加入容器后, 关闭按钮保持在最上层
    public void bringCloseBtnToFront() {
        closeBtn.bringToFront();
    }

    public void SetIsNeedCloseButton(boolean isNeed) {
        isNeedCloseButton = isNeed;
        SetCloseButtonVisibility(isNeed);
    }

    /**
     * The parameter is a show flag: true makes the button VISIBLE, and false makes it GONE.
     */
    public void SetCloseButtonVisibility(boolean visibility) {
        closeBtn.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
}
