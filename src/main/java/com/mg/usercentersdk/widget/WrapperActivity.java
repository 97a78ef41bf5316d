/*
 * Hosts the SDK's screens in one activity. onCreate reads the function code from the launching
 * intent, then shows the matching dialog or sets the payment view as the content. The activity
 * publishes itself through a static instance so screens can show or hide its shared loading
 * dialog. It passes back presses, activity results and lifecycle calls to the payment view when
 * there is one, and every activity result also goes on to the platform singleton.
 */
package com.mg.usercentersdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.platform.AccountRegisterDialog;
import com.mg.usercentersdk.platform.AntiAdditionDialog;
import com.mg.usercentersdk.platform.ExistingAccountLoginDialog;
import com.mg.usercentersdk.platform.LoginDialog;
import com.mg.usercentersdk.platform.payment.PaymentView;
import com.mg.usercentersdk.util.ResourceManager;

/**
 * SDK界面的承载 Activity: 按 extra "function_code" 打开对应的界面。
 */
public class WrapperActivity extends Activity {
    /**
     * These are the values the launcher puts in the "function_code" extra. Any other value, or no
     * extra at all (read as 0), makes onCreate finish at once.
     */
    public static final int FUNCTION_LOGIN = 65537;
    public static final int FUNCTION_REGISTER = 65538;
    public static final int FUNCTION_EXISTING_ACCOUNT_LOGIN = 65539;
    public static final int FUNCTION_PAYMENT = 65540;
    public static final int FUNCTION_ANTI_ADDITION = 65560;

    private static WrapperActivity instance;

    /**
     * Created on first use and reused for every later show.
     */
    private Dialog loadingDialog;
    /** 点了第三方登录的登录界面: 第三方登录结束时先关闭它, 再结束本 Activity */
    private Dialog signInScreen;
    private PaymentView paymentView;

    /** 界面处理返回键 (返回 true 表示已处理) 和 Activity 结果 */
    public interface BackKeyListener {
        boolean onBackKey();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static WrapperActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面在构造时就会用到 getInstance() (显示加载框); 关闭后到达的请求回调也会用到, 所以不清空
        instance = this;
        switch (getIntent().getIntExtra("function_code", 0)) {
            case FUNCTION_LOGIN:
                new LoginDialog(this).show();
                break;
            case FUNCTION_REGISTER:
                new AccountRegisterDialog(this).show();
                break;
            case FUNCTION_EXISTING_ACCOUNT_LOGIN:
                new ExistingAccountLoginDialog(this).show();
                break;
            case FUNCTION_PAYMENT:
                // The goods info is read from the platform singleton once, here.
                paymentView = new PaymentView(this, MGSdkPlatform.getInstance().getPaymentGoodsInfo());
                // Only this branch keeps a reference. The dialog branches leave paymentView null,
                // so the back-key and lifecycle forwarding below does nothing for them.
                setContentView(paymentView);
                break;
            case FUNCTION_ANTI_ADDITION:
                new AntiAdditionDialog(this).show();
                break;
            default:
                finish();
                break;
        }
    }

    public Dialog getSignInScreen() {
        return signInScreen;
    }

    public void setSignInScreen(Dialog signInScreen) {
        this.signInScreen = signInScreen;
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, ResourceManager.mg_sdk_dialog_style);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
        }
        // The check keeps the dialog from being shown on an activity that is already going away.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // Calling this when nothing is showing does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The payment view gets the back key first. Only when it returns false does the default
        // handling finish the activity.
        if (paymentView != null && paymentView.onBackKey()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The payment view sees the result before the platform singleton does, and both are always
        // called.
        if (paymentView != null) {
            paymentView.onActivityResult(requestCode, resultCode, data);
        }
        MGSdkPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (paymentView != null) {
            paymentView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (paymentView != null) {
            paymentView.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paymentView != null) {
            paymentView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (paymentView != null) {
            paymentView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (paymentView != null) {
            paymentView.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before super.onDestroy, while its window still belongs
        // to this activity.
        hideLoadingDialog();
        if (paymentView != null) {
            paymentView.onDestroy();
        }
        super.onDestroy();
    }
}
