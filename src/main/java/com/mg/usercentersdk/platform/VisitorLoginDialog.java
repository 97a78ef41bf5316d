/*
 * Runs the visitor sign-in dialog, with account and password fields that may be prefilled, a terms
 * checkbox, and buttons to sign in, go back or open account registration. A sign-in click checks
 * the input locally and saves the credentials in UserInfoApplication. It then starts a chain of
 * HTTP calls through the shared requestDataCallBack: an allow-register request, then a register
 * request, then an anti-addiction check whose result arrives on visitorLoginHandler. Back clicks
 * go through ClickHandler, which either shows again the dialog this one replaced or opens
 * AccountRegisterDialog. Each message appears as a centered toast held in the single toast field.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class VisitorLoginDialog extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Set only when the Activity passed in is a WrapperActivity. Otherwise the cast throws, the
     * exception is swallowed and this stays null. onPrivacyUrlUpdated and both handlers call
     * methods on it, so those paths expect a WrapperActivity.
     */
    private WrapperActivity mWrapperActivity;
    private Activity mActivity;
    private String TAG = "MGAndroidSDK";
    private EditText mUserid;
    private EditText mUserPassword;
    
    /**
     * Copies of the field contents taken on a sign-in click, used for validation. The values saved
     * to UserInfoApplication are read from the fields again.
     */
    private String mUsername = "";
    private String mPassword = "";
    
    /**
     * One reference shared by every message in the dialog; each new toast replaces it.
     */
    private Toast toast;
    
    private Button mVisitorLogin;
    private Button mBack;
    private CheckBox mCheckBox;
    
    private TextView mg_sdk_version;
    private ImageButton backButton;
    private ProgressBar mProgressBar;
    /**
     * The dialog that opened this one. The two-argument constructor dismisses it, and the back
     * paths show it again. It is null with the one-argument constructor, so those paths then only
     * dismiss.
     */
    private Dialog mLastDialog;
    /**
     * Flipped on every checkbox change rather than copied from isChecked. It therefore matches the
     * box only while the box starts unchecked, as this initial false assumes.
     */
    private boolean mRegulationChecked = false;
    private HyperLinkTextView agreement;
    
    public VisitorLoginDialog(Activity context)
    {
        super(context, ResourceManager.mg_sdk_dialog_style);
        
        try
        {
            mWrapperActivity = (WrapperActivity)context;
        }
        catch (Exception e)
        {
        }
        
        mActivity = context;
    }
    
    public VisitorLoginDialog(Activity context, Dialog lastDialog)
    {
        super(context, ResourceManager.mg_sdk_dialog_style);
        
        mLastDialog = lastDialog;
        // Hides the previous dialog as soon as this one is built, before show() is called;
        // lastDialog must be non-null here.
        mLastDialog.dismiss();
        
        try
        {
            mWrapperActivity = (WrapperActivity)context;
        }
        catch (Exception e)
        {
        }
        
        mActivity = context;
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Widgets are found by tag on this inflated view, so every tag used below must exist in
        // the layout or the following calls hit null.
        View dialogView = getLayoutInflater().inflate(ResourceManager.mg_sdk_visitor_dialog_xml, null);
        
        // Portrait uses mg_sdk_dialog_layout_width; every other orientation uses
        // mg_sdk_hint_dialog_layout_width_orientation.
        if (UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setContentView(dialogView,
                new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, LayoutParams.WRAP_CONTENT));
        else
            setContentView(dialogView, new RelativeLayout.LayoutParams(
                ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, LayoutParams.WRAP_CONTENT));
        
        mg_sdk_version = (TextView)dialogView.findViewWithTag("mg_sdk_version");
        mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());
        
        mUserid = (EditText)dialogView.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));
        // Prefills only when stored visitor data is non-empty, leaving the field's layout default
        // otherwise; the password field below follows the same rule.
        if (!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getVisitorInfo().getAccount()))
        {
            mUserid.setText(MGSdkPlatform.getInstance().getVisitorInfo().getAccount());
        }
        
        mUserPassword = (EditText)dialogView.findViewWithTag("mg_sdk_login_dialog_password_edittext");
        mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
        if (!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getVisitorInfo().getPsd()))
        {
            mUserPassword.setText(MGSdkPlatform.getInstance().getVisitorInfo().getPsd());
        }
        // Password input types switch the field to a monospace font, so this puts it back to the
        // default face.
        mUserPassword.setTypeface(Typeface.DEFAULT);
        
        mProgressBar = (ProgressBar)dialogView.findViewWithTag("mg_sdk_visitor_login_progressbar");
        // INVISIBLE keeps the bar's layout space, unlike GONE.
        mProgressBar.setVisibility(View.INVISIBLE);
        
        mVisitorLogin = (Button)dialogView.findViewWithTag("mg_sdk_visitor_login_button");
        
        mBack = (Button)dialogView.findViewWithTag("mg_sdk_visitor_back_button");
        backButton = (ImageButton)dialogView.findViewWithTag("mg_sdk_btn_back");
        mCheckBox = (CheckBox)dialogView.findViewWithTag("mg_sdk_check_item");
        
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // See mRegulationChecked: the flag is toggled instead of taken from isChecked.
                mRegulationChecked = !mRegulationChecked;
            }
        });
        
        final View delAccountTxt = dialogView.findViewWithTag("mg_sdk_delete_content_text");
        delAccountTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                // Clears only the account field; the password is kept.
                mUserid.setText("");
            }
        });
        // Looked up by id on the dialog rather than by tag. This works because setContentView
        // above has already attached the view.
        agreement = (HyperLinkTextView)findViewById(R.id.agreement);
        
        mVisitorLogin.setOnClickListener(this);
        mBack.setOnClickListener(this);
        backButton.setOnClickListener(this);
        mUserid.requestFocus();
        // Fills the agreement text now that agreement has been assigned.
        onPrivacyUrlUpdated();
    }

    /**
     * Formats the agreement string resource with two URLs, getPrivacynolanUrl first and
     * getPrivacyUrl second, and renders the result as HTML. It is posted through runOnUiThread, so
     * it can be called from any thread when the URLs change. It needs onCreate to have run, since
     * agreement is assigned there.
     */
    public void onPrivacyUrlUpdated() {
        mWrapperActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String privacyUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
                String agreementTxt = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy,
                        MGSdkPlatform.getInstance().getAppInfo().getPrivacynolanUrl(), privacyUrl);
                agreement.setHtmlText(agreementTxt);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Checks run in order: terms, empty fields, account rules, password rules, network. The
        // first failure shows its toast and returns, so only one message appears; unchecked terms
        // with empty fields shows only the terms message.
        if (v.getTag().equals("mg_sdk_visitor_login_button"))
        {
            mUsername = mUserid.getText().toString();
            mPassword = mUserPassword.getText().toString();
            
            if (!mRegulationChecked)
            {
                toast =
                    Toast.makeText(mActivity,
                        mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            
            if (StringUtil.isNullOrEmpty(mUsername) || StringUtil.isNullOrEmpty(mPassword))
            {
                toast =
                    Toast.makeText(mActivity, mActivity.getResources().getString(
                        ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            
            // Both validators show their own toast before returning false.
            if (!ValidateAccountChar(mUsername))
                return;
            
            if (!ValidatePasswordChar(mPassword))
                return;
            
            Log.d(TAG, "网络连接状态===" + Utils.isNetworkAvailable(mActivity));
            
            if (!Utils.isNetworkAvailable(mActivity))
            {
                toast =
                    Toast.makeText(mActivity, mActivity.getResources().getString(
                        ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            
            // Saved before the request because the allow-register branch of requestDataCallBack
            // reads them back to send the register request.
            UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
            UserInfoApplication.getInstance().setPassword(mUserPassword.getText().toString());

            // The loading dialog is hidden again at the top of requestDataCallBack.
            WrapperActivity.getInstance().showLoadingDialog();
            HttpRequest.getInstance().doRequestAllowRegister(requestDataCallBack);
        }
        
        // Back buttons are routed through ClickHandler: arg1 0 for the mg_sdk_btn_back image
        // button, 1 for the mg_sdk_visitor_back_button button.
        Message message = Message.obtain();
        if (v.getTag().equals("mg_sdk_btn_back"))
        {
            message.arg1 = 0;
            ClickHandler.sendMessage(message);
        }
        
        if (v.getTag().equals("mg_sdk_visitor_back_button"))
        {
            message.arg1 = 1;
            ClickHandler.sendMessage(message);
        }
    }
    
    /**
     * With arg1 0 it shows the previous dialog again, if there is one. With arg1 1 it opens
     * AccountRegisterDialog only when the network is available. Without a network it toasts and
     * returns before dismiss(), so this dialog stays open; every other path dismisses it.
     */
    private Handler ClickHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (msg.arg1 == 0)
            {
                if (mLastDialog != null)
                    mLastDialog.show();
            }
            else if (msg.arg1 == 1)
            {
                if (!Utils.isNetworkAvailable(mWrapperActivity))
                {
                    toast =
                        Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(
                            ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                AccountRegisterDialog accountRegisterDialog = new AccountRegisterDialog(mWrapperActivity);
                accountRegisterDialog.show();
            }
            dismiss();
        }
    };
    
    /**
     * Handed to UserInfoApplication.antiAdditionHandler after a successful register, so it
     * receives the anti-addiction result. arg1 0 or 1 shows the success toast and calls the login
     * listener. arg1 2 opens the anti-addiction dialog and dismisses the previous dialog. Whatever
     * the arg1, it then dismisses this dialog and finishes the wrapper activity.
     */
    private Handler visitorLoginHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.arg1 == 0 || msg.arg1 == 1)
            {
                toast =
                    Toast.makeText(mActivity, mActivity.getResources().getString(
                        ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                
                if (UserInfoApplication.getInstance().getLoginListener() != null)
                {
                    // The listener receives the JSON string that the register branch stored with
                    // setmCallBackData.
                    UserInfoApplication.getInstance().getLoginListener()
                        .onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                }
            }
            else if (msg.arg1 == 2)
            {
                MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
                if (mLastDialog != null)
                {
                    mLastDialog.dismiss();
                }
            }
            dismiss();
            mWrapperActivity.finish();
        }
        
    };
    
    /**
     * Shared by both requests and entered again by the register request it issues itself. The
     * loading dialog is hidden first so every outcome clears it; the allow-register branch shows
     * it again for the next request.
     */
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        
        @Override
        public void onRequestResult(int requestType, int errorType, Element contentElement,
            AsyncError error)
        {
            WrapperActivity.getInstance().hideLoadingDialog();
        
            if (errorType == HttpRequest.REQUEST_SUCCESS)
            {
                AsyncResult asyncResult = null;
                Message msg = Message.obtain();
                msg.arg1 = requestType;
                switch (requestType)
                {
                    // register
                    case HttpRequest.REQUEST_TYPE_REGISTER:
                        asyncResult = XmlParser.ParseUserInfo(contentElement);
                        if (asyncResult.getIsCompleted())
                        {
                            // Once ParseUserInfo reports completion, the id, token and account are
                            // read from MGSdkPlatform's user info, not from asyncResult.
                            UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
                            String userid = userInfo.getId();
                            String token = userInfo.getToken();
                            String loginName = userInfo.getAccount();
                            // Produces e.g. {"userId":…,"token":…,"userName":…}. A JSONException
                            // is only printed, which can leave the object with fewer keys.
                            JSONObject callbackJson = new JSONObject();
                            try
                            {
                                callbackJson.put("userId", userid);
                                callbackJson.put("token", token);
                                callbackJson.put("userName", loginName);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            
                            LogUtil.i(TAG, "visitorLogin success");
                            
                            // Session state is recorded before the anti-addiction request, so it
                            // is already in place when visitorLoginHandler reports success.
                            UserInfoApplication.getInstance().setUserID(userid);
                            UserInfoApplication.getInstance().setUserToken(token);
                            UserInfoApplication.getInstance().setUserLoginName(loginName);
                            UserInfoApplication.getInstance().setmCallBackData(callbackJson.toString());
                            UserInfoApplication.getInstance().setLogin(true);
                            UserInfoApplication.getInstance().setmLoginType(
                                UserInfoApplication.LOGIN_TYPE_VISITOR);
                            // Must be assigned before the request below, since the anti-addiction
                            // result is delivered to this handler.
                            UserInfoApplication.getInstance().antiAdditionHandler =
                                visitorLoginHandler;
                            HttpRequest.getInstance().doRequestIfAnti(
                                CommonAntiAddition.requestDataCallBackIfAnti);
                            
                        }
                        break;
                    // allow register
                    case HttpRequest.REQUEST_TYPE_ALLOW_REGISTER:
                        asyncResult = XmlParser.ParseAllowRegister(contentElement);
                        if (asyncResult.getIsCompleted())
                        {
                            WrapperActivity.getInstance().showLoadingDialog();
                            // Registers with the credentials saved in onClick. The answer comes
                            // back into this same callback as REQUEST_TYPE_REGISTER.
                            HttpRequest.getInstance().doRequestRegister(
                            		UserInfoApplication.getInstance().getAccountId(),
                            		UserInfoApplication.getInstance().getPassword(),
                                    requestDataCallBack);
                        }
                        else
                            LogUtil.w(TAG, "不允许游客注册", false);
                    // Reached by fall-through from the allow-register case and only breaks.
                    default:
                        break;
                }
                
                // Common failure path for both parsers: the error text is stored as the callback
                // message and toasted, and the dialog stays open so the user can try again.
                if (!asyncResult.getIsCompleted())
                {
                    asyncResult.getErrorInfo();
                    Log.d(TAG, "onRequestResult: "+ asyncResult.getErrorInfo());
                    UserInfoApplication.getInstance().setmCallBackMessage(
                        asyncResult.getErrorInfo());
                    toast =
                        Toast.makeText(mActivity, UserInfoApplication.getInstance()
                            .getmCallBackMessage(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else
            {
                // Transport or HTTP failure: the AsyncError is wrapped so the same error text path
                // applies, with the wrapper activity as toast context.
                AsyncResult asyncResult = new AsyncResult(error);
                asyncResult.getErrorInfo();
                Log.d(TAG, "onRequestResult: "+ asyncResult.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
                toast =
                    Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance()
                        .getmCallBackMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };
    
    /**
     * Length bounds are inclusive: 5 characters is rejected, 6 and 30 pass, 31 is rejected.
     * StringUtil.checkUserName then applies the character rules. Each failure shows its own toast
     * and returns false.
     */
    private boolean ValidateAccountChar(String account)
    {
        int accountLen = account.length();
        if (accountLen < 6 || accountLen > 30)
        {
            toast =
                Toast.makeText(mActivity,
                    mActivity.getResources().getString(R.string.login_view_sign_up_account_len_error),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        if (!StringUtil.checkUserName(account))
        {
            toast = Toast.makeText(mActivity,
                    mActivity.getResources().getString(R.string.login_view_sign_up_user_name_error),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }
    
    private boolean ValidatePasswordChar(String password)
    {
        int passwordLen = password.length();
        // Same inclusive 6 to 30 bounds as the account.
        if (passwordLen < 6 || passwordLen > 30)
        {
            toast = Toast.makeText(
                    mActivity,
                    mActivity.getResources().getString(
                            R.string.login_view_sign_up_password_length_error),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }

        // Rejected when checkPassword fails or Utils.isChinese returns true. A password that
        // passes checkPassword but for which isChinese is true is still refused.
        if (!(StringUtil.checkPassword(password) && !Utils.isChinese(password)))
        {
            toast = Toast.makeText(mActivity,
                    mActivity.getResources().getString(R.string.login_view_sign_up_password_error),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return false;
        }
        return true;
    }
    
    /**
     * Handles only the first back event (repeat count 0), so holding the key does not re-show the
     * previous dialog again and again. Returning true consumes the event, so Dialog's default
     * cancel does not run. Other keys return false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            
            if (mLastDialog != null)
            {
                mLastDialog.show();
            }
            dismiss();
            return true;
        }
        return false;
    }
}
