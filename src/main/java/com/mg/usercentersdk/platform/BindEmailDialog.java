/*
 * Runs a dialog that binds an email address or phone number to the current account, or registers
 * and logs in by phone, based on bindType. A click on the get-code or bind button checks the input
 * and sends an HttpRequest with requestDataCallBack. The callback parses the reply, stores results
 * on the UserInfoApplication and MGSdkPlatform singletons, and posts an arg1 code to BindHandler.
 * BindHandler then starts a 60-second MyCount cooldown on the code button, or shows a success
 * toast, notifies listeners and finishes the WrapperActivity. bindType must be set before the
 * dialog is first shown, since onCreate builds the layout from it.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.custom.HyperLinkTextView;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Dialog whose clicks all come back through onClick, which tells the buttons apart by their view
 * tag strings rather than by id.
 */
public class BindEmailDialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity given to the constructor; it supplies resources and the context for most
     * toasts.
     */
    private Activity mActivity;
    /**
     * Stays null when the host is not a WrapperActivity, because the constructor swallows the
     * failed cast; it is finished on close and after success, and runs the agreement update on its
     * UI thread.
     */
    private WrapperActivity mWrapperActivity;
    private ProgressBar mProgressBar;

    private Button btnBind;
    private Button btnGetCode;
    private ImageButton backButton;
    private ImageButton closeButton;
    private ImageView bindNumberIcon;
    private TextView mg_sdk_version;

    private HyperLinkTextView agreement;
    private EditText editBindNumber;
    private EditText editCode;
    private CheckBox mCheckBox;
    /**
     * Shared by every message in the dialog; each new toast replaces the reference to the one
     * before.
     */
    private Toast toast;
    /**
     * Dialog that opened this one; the second constructor dismisses it, and the back button or
     * back key shows it again.
     */
    private Dialog mLastDialog;
    private String TAG = "MGAndroidSDK";

    /**
     * Starts false and is flipped on every checked-state change, so it matches the checkbox only
     * if the box starts unchecked; it gates phone registration (bindType 2).
     */
    private boolean mRegulationChecked = false;
    /**
     * A new timer is created each time a code is sent successfully; it drives the label and
     * enabled state of btnGetCode.
     */
    private MyCount mMyCount;
    private LinearLayout userAgreement;
    /**
     * Read once in onCreate to pick the icon, hint and button text, and again on every click to
     * choose the request and the input check.
     */
    public int bindType = 0; //0: 表示绑定邮箱  1：表示绑定手机 2：手机号注册

    /**
     * Built without a Looper, so it handles messages on the looper of the thread that builds the
     * dialog. arg1 0 or 1 means a code was sent, 2 means a bind succeeded and 3 means a phone
     * registration logged in; any other value, such as the -1 left by a failed request, matches no
     * branch and does nothing.
     */
    private Handler BindHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0 || msg.arg1 == 1) {
                // 60000 ms total with a 1000 ms interval gives about 60 onTick calls before
                // onFinish re-enables the button.
                mMyCount = new MyCount(60000, 1000);
                mMyCount.start();
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(ResourceManager.mg_sdk_string_message_code_has_send),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else if (msg.arg1 == 2) {
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(ResourceManager.mg_sdk_bind_mobile_success_hint),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The login listener and then the binding listener each get the stored callback
                // data, and each call is made only if that listener is non-null.
                if (UserInfoApplication.getInstance().getLoginListener() != null) {
                    UserInfoApplication.getInstance().getLoginListener().onSuccess
                            (UserInfoApplication.getInstance().getmCallBackData());
                }
                if (UserInfoApplication.getInstance().getBindingListener() != null) {
                    UserInfoApplication.getInstance().getBindingListener().onSuccess
                            (UserInfoApplication.getInstance().getmCallBackData());
                }
                // The dialog is dismissed before the wrapper activity is finished, so it is gone
                // before its host closes.
                dismiss();
                mWrapperActivity.finish();
            } else if (msg.arg1 == 3) {
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(ResourceManager.mg_sdk_login_success),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                if (UserInfoApplication.getInstance().getLoginListener() != null) {
                    UserInfoApplication.getInstance().getLoginListener().onSuccess
                            (UserInfoApplication.getInstance().getmCallBackData());
                }
                dismiss();
                mWrapperActivity.finish();
            }
        }
    };

    /**
     * Cooldown for the get-code button: onTick keeps the button disabled and shows the seconds
     * left, and onFinish restores the original label.
     */
    class MyCount extends CountDownTimer {
        /**
         * @param millisInFuture    表示以毫秒为单位 倒计时的总数
         * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            //倒计时完成
            btnGetCode.setText(mActivity.getResources().getString(ResourceManager.login_view_bind_email_get_code));
            // Re-enabling here is the only step that lets the user ask for another code once the
            // countdown ends.
            btnGetCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled again on every tick, so the button stays locked for the whole countdown
            // even if something else enables it.
            btnGetCode.setEnabled(false);
            // Seconds come from integer division; for example 45500 ms left gives 45500 / 1000 =
            // 45, shown as "(45)".
            btnGetCode.setText(
                    mActivity.getResources().getString(ResourceManager.login_view_bind_email_sent_code)
                            + "(" + millisUntilFinished / 1000 + ")"
            );
        }
    }

    /***
     * 请求回调函数
     **/
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        // Every request sent from onClick reports here. The loading dialog is hidden first on
        // every path, then the request type picks the parser and the arg1 code that BindHandler
        // acts on.
        @Override
        public void onRequestResult(int type, int state, Element element, AsyncError error) {
            WrapperActivity.getInstance().hideLoadingDialog();
            AsyncResult ar = null;
            // arg1 is set by the branches below and sent to BindHandler at the end; it stays -1,
            // which BindHandler ignores, when the request failed.
            Message message = Message.obtain();
            message.arg1 = -1;
            if (HttpRequest.REQUEST_SUCCESS == state) {
                // network no problem
                switch (type) {
                    // Both the email and phone code requests are parsed by ParseNewResult and
                    // report arg1 0 on success.
                    case HttpRequest.REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE:
                    case HttpRequest.REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE:
                        ar = XmlParser
                                .ParseNewResult(element);
                        if (ar.getIsCompleted()) {
                            message.arg1 = 0;
                        }
                        break;
                    case HttpRequest.REQUEST_TYPE_BIND_EMAIL:
                    case HttpRequest.REQUEST_TYPE_BIND_PHONE:
                        ar = XmlParser
                                .ParseNewResult(element);
                        if (ar.getIsCompleted()) {
                            UserInfo info = MGSdkPlatform.getInstance().getUserInfo();
                            // Only bindType 0 or 1 sets a bind flag on the platform UserInfo; any
                            // other value sets neither but still reports success with arg1 2.
                            if (bindType == 0) {
                                info.setBindEmail(true);
                            } else if (bindType == 1) {
                                info.setBindPhone(true);
                            }
                            message.arg1 = 2;
                        }
                        break;
                    // The registration-code request uses its own parser; its arg1 of 1 gets the
                    // same countdown handling as 0.
                    case HttpRequest.REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1:
                        ar = XmlParser
                                .ParseGetPhoneVerificationCodeResult(element);
                        if (ar.getIsCompleted()) {
                            message.arg1 = 1;
                        }
                        break;
                    case HttpRequest.REQUEST_TYPE_PHONE_REGISTER:
                        // ParseUserInfo handles the registration reply; on success the id, token
                        // and account are then read from the platform's UserInfo object.
                        ar = XmlParser.ParseUserInfo(
                                element
                        );
                        if (ar.getIsCompleted()) {
                            UserInfo info = MGSdkPlatform.getInstance().getUserInfo();

                            String userId = info.getId();
                            String token = info.getToken();
                            String userName = info.getAccount();

                            // Builds the callback data with the keys userId, token and userName. A
                            // null value leaves its key out, and a JSONException is only printed,
                            // so the keys put before it remain.
                            JSONObject callbackJson = new JSONObject();
                            try {
                                callbackJson.put("userId", userId);
                                callbackJson.put("token", token);
                                callbackJson.put("userName", userName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LogUtil.i(TAG, "Login success");

                            // These values, and the callback data above all, must be stored before
                            // the message is sent, because BindHandler reads getmCallBackData when
                            // it notifies the login listener.
                            UserInfoApplication.getInstance().setUserID(userId);
                            UserInfoApplication.getInstance().setUserToken(token);
                            UserInfoApplication.getInstance().setUserLoginName(userName);
                            UserInfoApplication.getInstance().setmCallBackData(callbackJson.toString());
                            UserInfoApplication.getInstance().setLogin(true);
                            UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
                            message.arg1 = 3;
                        }
                        break;
                }
                // A reply that parsed but was not completed stores its error text as the callback
                // message and shows it in a toast, using the wrapper activity as context.
                if (!ar.getIsCompleted()) {
                    ar.getErrorInfo();
                    Log.d(TAG, "onRequestResult: " + ar.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(ar.getErrorInfo());
                    toast = Toast.makeText(mWrapperActivity,
                            UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // network have problem
                ar = new AsyncResult<>(
                        error);
                ar.getErrorInfo();
                Log.d(TAG, "onRequestResult: " + ar.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(ar.getErrorInfo());
                toast = Toast.makeText(mWrapperActivity,
                        UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Sent on every path; a failure carries arg1 -1.
            BindHandler.sendMessage(message);
        }
    };

    /***
     * 请求回调函数
     **/
    HttpRequest.RequestDataCallBack requestDataCallBack1 = new HttpRequest.RequestDataCallBack() {
        // Handles the same request types and parsers as requestDataCallBack, but does the
        // countdown, toasts, listener calls and dismissal inside the callback instead of posting
        // to BindHandler. On bind success it notifies only the login listener.
        @Override
        public void onRequestResult(int type, int state, Element element, AsyncError error) {
            // The loading dialog is hidden before any parsing, on success and failure alike.
            WrapperActivity.getInstance().hideLoadingDialog();
            AsyncResult ar = null;
            if (HttpRequest.REQUEST_SUCCESS == state) {
                // network no problem
                switch (type) {
                    case HttpRequest.REQUEST_TYPE_GET_EMAIL_VERIFICATION_CODE:
                    case HttpRequest.REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE:
                        ar = XmlParser
                                .ParseNewResult(element);
                        if (ar.getIsCompleted()) {
                            // The same 60-second, 1-second-step cooldown that BindHandler starts
                            // for arg1 0 and 1.
                            mMyCount = new MyCount(60000, 1000);
                            mMyCount.start();
                            toast = Toast.makeText(mActivity,
                                    mActivity.getResources().getString(ResourceManager.mg_sdk_string_message_code_has_send),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    case HttpRequest.REQUEST_TYPE_BIND_EMAIL:
                    case HttpRequest.REQUEST_TYPE_BIND_PHONE:
                        ar = XmlParser
                                .ParseNewResult(element);
                        if (ar.getIsCompleted()) {
                            UserInfo info = MGSdkPlatform.getInstance().getUserInfo();
                            if (bindType == 0) {
                                info.setBindEmail(true);
                            } else if (bindType == 1) {
                                info.setBindPhone(true);
                            }
                            toast = Toast.makeText(mActivity,
                                    mActivity.getResources().getString(ResourceManager.mg_sdk_bind_mobile_success_hint),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Unlike BindHandler's bind branch, this one does not call the binding
                            // listener.
                            if (UserInfoApplication.getInstance().getLoginListener() != null) {
                                UserInfoApplication.getInstance().getLoginListener().onSuccess
                                        (UserInfoApplication.getInstance().getmCallBackData());
                            }
                            dismiss();
                            mWrapperActivity.finish();
                        }
                        break;
                    case HttpRequest.REQUEST_TYPE_GET_PHONE_VERIFICATION_CODE_1:
                        ar = XmlParser
                                .ParseGetPhoneVerificationCodeResult(element);
                        if (ar.getIsCompleted()) {
                            mMyCount = new MyCount(60000, 1000);
                            mMyCount.start();
                            toast = Toast.makeText(mActivity,
                                    mActivity.getResources().getString(ResourceManager.mg_sdk_string_message_code_has_send),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    case HttpRequest.REQUEST_TYPE_PHONE_REGISTER:
                        ar = XmlParser.ParseUserInfo(
                                element
                        );
                        if (ar.getIsCompleted()) {
                            UserInfo info = MGSdkPlatform.getInstance().getUserInfo();

                            String userId = info.getId();
                            String token = info.getToken();
                            String userName = info.getAccount();

                            // Same callback data as in requestDataCallBack: a null value drops its
                            // key, and a JSONException is only printed.
                            JSONObject callbackJson = new JSONObject();
                            try {
                                callbackJson.put("userId", userId);
                                callbackJson.put("token", token);
                                callbackJson.put("userName", userName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LogUtil.i(TAG, "Login success");

                            // The session fields are set before the toast and the listener call,
                            // so the listener gets the fresh callback data.
                            UserInfoApplication.getInstance().setUserID(userId);
                            UserInfoApplication.getInstance().setUserToken(token);
                            UserInfoApplication.getInstance().setUserLoginName(userName);
                            UserInfoApplication.getInstance().setmCallBackData(callbackJson.toString());
                            UserInfoApplication.getInstance().setLogin(true);
                            UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);

                            toast = Toast.makeText(mActivity,
                                    mActivity.getResources().getString(ResourceManager.mg_sdk_login_success),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            if (UserInfoApplication.getInstance().getLoginListener() != null) {
                                UserInfoApplication.getInstance().getLoginListener().onSuccess
                                        (UserInfoApplication.getInstance().getmCallBackData());
                            }
                            dismiss();
                            mWrapperActivity.finish();
                        }
                        break;
                }
                // A result that is not completed has its error text saved as the callback message
                // and shown in a toast.
                if (!ar.getIsCompleted()) {
                    ar.getErrorInfo();
                    Log.d(TAG, "onRequestResult: " + ar.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(ar.getErrorInfo());
                    toast = Toast.makeText(mWrapperActivity,
                            UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // network have problem
                ar = new AsyncResult<>(
                        error);
                ar.getErrorInfo();
                Log.d(TAG, "onRequestResult: " + ar.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(ar.getErrorInfo());
                toast = Toast.makeText(mWrapperActivity,
                        UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };

    /**
     * If the cast fails, the exception is ignored and mWrapperActivity stays null, while mActivity
     * is still set.
     */
    public BindEmailDialog(Activity context) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        try {
            mWrapperActivity = (WrapperActivity) context;
        } catch (Exception e) {
        }
        mActivity = context;
    }

    /**
     * The previous dialog is dismissed at once and kept, so the back button or back key can show
     * it again.
     */
    public BindEmailDialog(Activity context, Dialog dialog) {
        super(context, ResourceManager.mg_sdk_dialog_style);
        mLastDialog = dialog;
        dialog.dismiss();
        try {
            mWrapperActivity = (WrapperActivity) context;
        } catch (Exception e) {
        }
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A touch outside the dialog does not close it; it closes only through its buttons or the
        // back key.
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(ResourceManager.mg_sdk_bind_email_dialog_xml,
                null);
        // The dialog width resource depends on the orientation recorded in UserInfoApplication;
        // the height always wraps its content.
        if (UserInfoApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        // Views are found by tag within the inflated layout; the agreement view below is the only
        // one looked up by resource id.
        mg_sdk_version = (TextView) view.findViewWithTag("mg_sdk_version");
        mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());
        editBindNumber = (EditText) view.findViewWithTag("bind_number_edit_test");
        // Each input field gets its own CharsWatcher.
        editBindNumber.addTextChangedListener(new CharsWatcher(editBindNumber));
        editCode = (EditText) view.findViewWithTag("verification_code_edit_test");
        editCode.addTextChangedListener(new CharsWatcher(editCode));

        mProgressBar = (ProgressBar) view.findViewWithTag("mg_sdk_overseas_register_progressbar");
        mProgressBar.setVisibility(View.INVISIBLE);

        btnBind = (Button) view.findViewWithTag("mg_sdk_bind_button");
        btnGetCode = (Button) view.findViewWithTag("get_verification_code_button");
        backButton = (ImageButton) view.findViewWithTag("mg_sdk_btn_back");
        closeButton = (ImageButton) view.findViewWithTag("mg_sdk_btn_close");
        mCheckBox = (CheckBox) view.findViewWithTag("mg_sdk_check_item");
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // change current state
                mRegulationChecked = !mRegulationChecked;
            }
        });
        // This uses the dialog's findViewById, which works here only because setContentView has
        // already run.
        agreement = (HyperLinkTextView) findViewById(R.id.agreement);

        bindNumberIcon = (ImageView) view.findViewWithTag("mg_sdk_bind_number_icon_image");
        userAgreement = (LinearLayout) view.findViewWithTag("mg_sdk_user_agreement_layout");
        // bindType 0 keeps the layout's defaults. 1 switches the icon and hint to a phone number,
        // and 2 also relabels the bind button and shows the agreement row.
        if (bindType == 1) {
            bindNumberIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.loginothermethod));
            editBindNumber.setHint(mActivity.getResources().getString(R.string.mg_sdk_input_mobile_or_iphone));
        } else if (bindType == 2) {
            btnBind.setText(mActivity.getResources().getString(R.string.mg_sdk_phone_login));
            bindNumberIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.loginothermethod));
            editBindNumber.setHint(mActivity.getResources().getString(R.string.mg_sdk_input_phone_number));
            userAgreement.setVisibility(View.VISIBLE);
        }
        btnBind.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);

        editBindNumber.requestFocus();

        // The delete control clears only the number field, not the code.
        View delete = view.findViewWithTag("mg_sdk_delete_content_text");
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editBindNumber.setText("");
            }
        });

        // Fills in the agreement text as soon as the views exist.
        onPrivacyUrlUpdated();
    }

    /**
     * 更新用户协议
     */
    public void onPrivacyUrlUpdated() {
        // Posting to the wrapper's UI thread lets this be called from any thread, but it needs
        // mWrapperActivity set and agreement found, so it must run after onCreate.
        mWrapperActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String privacyUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
                String agreementUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacynolanUrl();
                // The format string takes the agreement URL first and the privacy URL second.
                String text = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, agreementUrl, privacyUrl);
                agreement.setHtmlText(text);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each check below is a separate if rather than an else-if, so the tag is compared against
        // every branch; only one can match a given view.
        if (v.getTag().equals("mg_sdk_btn_back")) {
            // Back shows the dialog that opened this one, if there was one, before this one is
            // dismissed.
            if (mLastDialog != null) {
                mLastDialog.show();
            }
            dismiss();
        }

        if (v.getTag().equals("mg_sdk_btn_close")) {
            // Close dismisses this dialog and also finishes the host activity, leaving the whole
            // flow.
            dismiss();
            mWrapperActivity.finish();
        }

        if (v.getTag().equals("get_verification_code_button")) {
            // Only the number is checked before asking for a code; unlike the bind branch, there
            // is no network check here.
            if (!checkInputBindNumber()) {
                return;
            }
            // The current code text and number are stored on UserInfoApplication before the
            // request, even though the code may still be empty at this point.
            UserInfoApplication.getInstance().setmMessage(editCode.getText().toString());
            UserInfoApplication.getInstance().setAccountId(editBindNumber.getText().toString());

            WrapperActivity.getInstance().showLoadingDialog();
            if (bindType == 0) {
                HttpRequest.getInstance().doRequestGetEmailVerificationCode(
                        editBindNumber.getText().toString(), requestDataCallBack);
            } else if (bindType == 1) {
                HttpRequest.getInstance().doRequestGetPhoneVerificationCode(
                        editBindNumber.getText().toString(), requestDataCallBack);
            } else if (bindType == 2) {
                // Registration codes go to a mainland-China number, so a typed number N is sent as
                // "+86-N".
                HttpRequest.getInstance().doRequestGetPhoneVerificationCode1("+86-" +
                        editBindNumber.getText().toString(), requestDataCallBack);
            }
        }

        // 绑定邮箱/手机，或手机号注册
        if (v.getTag().equals("mg_sdk_bind_button")) {
            // Phone registration needs the user agreement accepted first; then an empty code is
            // rejected, then the number, then network state.
            if (bindType == 2 && !mRegulationChecked) {
                // A toast asks the user to accept the terms, and the click stops here.
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            if (StringUtil.isNullOrEmpty(editCode.getText().toString())) {
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(R.string.mg_sdk_verification_code_no_null),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // The number is checked after the code, so an empty code is reported before a bad
            // number.
            if (!checkInputBindNumber()) {
                return;
            }
            // Network availability is queried once for the log line and again for the guard.
            Log.d(TAG, "网络连接状态===" + Utils.isNetworkAvailable(mActivity));
            if (!Utils.isNetworkAvailable(mActivity)) {
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            UserInfoApplication.getInstance().setmMessage(editCode.getText().toString());
            UserInfoApplication.getInstance().setAccountId(editBindNumber.getText().toString());

            // The loading dialog shown here is hidden by requestDataCallBack on every path.
            WrapperActivity.getInstance().showLoadingDialog();
            if (bindType == 0) {
                HttpRequest.getInstance().doRequestBindEmail(editBindNumber.getText().toString(),
                        editCode.getText().toString(), requestDataCallBack);
            } else if (bindType == 1) {
                HttpRequest.getInstance().doRequestBindPhone(editBindNumber.getText().toString(),
                        editCode.getText().toString(), requestDataCallBack);
            } else if (bindType == 2) {
                // Registration sends the number with the same "+86-" prefix used when its code was
                // requested.
                HttpRequest.getInstance().doRequestPhoneRegister("+86-" +
                        editBindNumber.getText().toString(), editCode.getText().toString(), requestDataCallBack);
            }
        }
    }

    /**
     * Checks the typed number against the current bindType: an email format for 0, a mobile number
     * for 1 and above. On a failed check it shows a toast and returns false. A negative bindType
     * skips both checks and returns true.
     */
    public boolean checkInputBindNumber() {
        if (bindType == 0) {
            if (!StringUtil.checkEmail(editBindNumber.getText().toString())) {
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(R.string.login_view_bind_email_bad_email),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
        } else if (bindType >= 1) {
            if (!StringUtil.isMobileNumber(editBindNumber.getText().toString())) {
                toast = Toast.makeText(mActivity,
                        mActivity.getResources().getString(R.string.login_view_bind_email_bad_iphone),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }
        }
        return true;
    }

    /**
     * 捕获返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if (mLastDialog != null) {
                        mLastDialog.show();
                    }
                    dismiss();
                    return true;
                }
        }
        return false;
    }
}
