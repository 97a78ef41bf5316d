/*
 * Runs the real-name verification dialog. The user enters a real name and an ID number, the dialog
 * sends them through HttpRequest.doRequestAnti, and the callback reads the parsed result from
 * MGSdkPlatform's shared AntiAdditionInfo. On a pass it stores the result and the age in
 * UserInfoApplication, reports them as JSON to the anti-addiction listener, completes any login
 * that was waiting, then dismisses itself and finishes the host Activity. A non-passing result or
 * a failed request keeps the dialog open with a toast so the user can try again. The close button
 * reports failure and finishes the Activity. The constructor takes over
 * CommonAntiAddition.loginWaiting, so that flag must be set before this dialog is created.
 */
package com.mg.usercentersdk.platform;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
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
 * 实名认证 (防沉迷): 真实姓名和身份证号提交给服务器 (type 21), 认证通过后通知防沉迷回调,
 * 打开时如有登录在等实名认证, 也通知登录回调。
 */
public class AntiAdditionDialog extends Dialog implements View.OnClickListener {
    private String TAG = "MGAndroidSDK";
    private Activity mWrapperActivity;
    private EditText mRealName, mIdNumber;
    private Button mSubmitButton;
    private ImageButton mCloseButton;
    private TextView mg_sdk_version;
    private Toast toast;
    /**
     * Copy of CommonAntiAddition.loginWaiting taken at construction. Only this dialog then
     * completes the waiting login.
     */
    private boolean mLoginWaiting;

    public AntiAdditionDialog(Activity activity) {
        super(activity, ResourceManager.mg_sdk_dialog_style);
        mWrapperActivity = activity;
        // The flag is read and then cleared, so a later dialog opened without a new login does not
        // call the login listener again.
        mLoginWaiting = CommonAntiAddition.loginWaiting;
        CommonAntiAddition.loginWaiting = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        // Must run before setContentView below, because Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(ResourceManager.mg_sdk_anti_addition_dialog_xml, null);
        // Portrait uses one width resource. Any other orientation value uses the landscape width.
        if (UserInfoApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(view, new ActionBar.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, ActionBar.LayoutParams.WRAP_CONTENT));
        } else {
            setContentView(view, new ActionBar.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, ActionBar.LayoutParams.WRAP_CONTENT));
        }

        // Views are looked up by tag, not by id, so the layout's tags must match these strings
        // exactly. A missing tag yields null and a crash on the next call.
        mg_sdk_version = (TextView) view.findViewWithTag("mg_sdk_version");
        mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());
        mRealName = (EditText) view.findViewWithTag("mg_sdk_anti_addition_real_name_edittext");
        mRealName.addTextChangedListener(new CharsWatcher(mRealName));
        mIdNumber = (EditText) view.findViewWithTag("mg_sdk_anti_addition_id_number_edittext");
        mIdNumber.addTextChangedListener(new CharsWatcher(mIdNumber));
        mSubmitButton = (Button) view.findViewWithTag("mg_sdk_anti_addition_submit_button");
        mCloseButton = (ImageButton) view.findViewWithTag("mg_sdk_btn_close");
        mSubmitButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both clickable views carry tags, so getTag is non-null here. Each view matches only one
        // of the two independent checks.
        if (v.getTag().equals("mg_sdk_anti_addition_submit_button")) {
            String realName = mRealName.getText().toString();
            String idNumber = mIdNumber.getText().toString();
            // Empty fields are rejected locally, before the network check and before any request.
            if (StringUtil.isNullOrEmpty(realName) || StringUtil.isNullOrEmpty(idNumber)) {
                showToast(mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_anti_addition_no_null));
                return;
            }
            if (!Utils.isNetworkAvailable(mWrapperActivity)) {
                showToast(mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_network_hint));
                return;
            }
            // The loading dialog shown here is hidden as the first step of the callback, whatever
            // the outcome.
            WrapperActivity.getInstance().showLoadingDialog();
            // 证件类型 1: 身份证
            HttpRequest.getInstance().doRequestAnti("1", idNumber, realName, requestDataCallBack);
        }

        // Closing counts as a failed verification for the listener, and it finishes the host
        // Activity along with the dialog.
        if (v.getTag().equals("mg_sdk_btn_close")) {
            if (UserInfoApplication.getInstance().getAntiAdditionListener() != null) {
                UserInfoApplication.getInstance().getAntiAdditionListener().onFailed(
                        mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_anti_addition_failed));
            }
            dismiss();
            mWrapperActivity.finish();
        }
    }

    /**
     * Created as a field initializer, so the callback exists before any click can start a request.
     */
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {

        @Override
        public void onRequestResult(int requestType, int requestState, Element element, AsyncError e) {
            WrapperActivity.getInstance().hideLoadingDialog();
            if (requestState == HttpRequest.REQUEST_SUCCESS) {
                // Any other request type, or a body that XmlParser cannot complete, leaves the
                // dialog open with no toast.
                if (requestType == HttpRequest.REQUEST_TYPE_GET_ANTIADDITION && XmlParser.ParseAntiAddition(element).getIsCompleted()) {
                    // The result is read from the platform's shared AntiAdditionInfo after
                    // parsing, not from the value the parse returns.
                    AntiAdditionInfo antiInfo = MGSdkPlatform.getInstance().getAntiInfo();
                    // "1": 认证通过; 其他: 未通过, 界面保留以便重新填写
                    if (!"1".equals(antiInfo.getAntiResult())) {
                        showToast(mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_anti_addition_failed));
                        return;
                    }
                    LogUtil.i(TAG, "anti addition success");
                    // The result and age are stored before the listeners run, so those listeners
                    // see the updated state in UserInfoApplication.
                    UserInfoApplication.getInstance().setIsAnti(antiInfo.getAntiResult());
                    UserInfoApplication.getInstance().setAntiAge(antiInfo.getAge());
                    showToast(mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_anti_addition_success));

                    // For result "1" and age 20, the JSON holds isAnti "1" and age 20. put fails
                    // only on a null key or a non-finite number, neither of which can occur here.
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("isAnti", antiInfo.getAntiResult());
                        resultJson.put("age", antiInfo.getAge());
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    if (UserInfoApplication.getInstance().getAntiAdditionListener() != null) {
                        UserInfoApplication.getInstance().getAntiAdditionListener().onSuccess(resultJson.toString());
                    }
                    // The login listener gets the stored callback data only when this dialog was
                    // opened for a login that waited on verification.
                    if (mLoginWaiting && UserInfoApplication.getInstance().getLoginListener() != null) {
                        UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                    }
                    // Dismissing and finishing happen only on a pass; a non-passing result
                    // returned earlier so the form stays open.
                    dismiss();
                    mWrapperActivity.finish();
                }
            } else {
                // A plain AsyncResult is built only to turn the error into text. That text also
                // becomes the shared callback message before it is toasted.
                AsyncResult<?> result = new AsyncResult(e);
                Log.d(TAG, "onRequestResult: " + result.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                showToast(UserInfoApplication.getInstance().getmCallBackMessage());
            }
        }
    };

    /**
     * Each call makes a new Toast and keeps only the latest one in the field; earlier toasts are
     * not cancelled.
     */
    private void showToast(String text) {
        toast = Toast.makeText(mWrapperActivity, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
