/*
 * Gives a view a press effect: a touch listener shrinks the view while it is pressed and restores
 * it on release or cancel, using the two public fields.
 */
package com.mg.usercentersdk.util.anim;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时把目标缩小到 scaleDown，抬起或取消时恢复，动画时长 duration 毫秒
 */
public class ClickScaleAnimator {
    public float scaleDown = 0.9f;
    public long duration = 60;

    /**
     * This replaces any touch listener already set on the view. The fields are read as each event
     * arrives, so changing them later affects later presses.
     */
    public void setTarget(View target) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(scaleDown).scaleY(scaleDown).setDuration(duration).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(duration).start();
                        break;
                    default:
                        break;
                }
                // 不消费事件，点击照常生效
                return false;
            }
        });
    }
}
