/*
 * Shows the account sign-up dialog, which checks a user name and password on the device, asks the
 * server whether registration is allowed, and on approval sends the register request. Button
 * clicks go through onClick, and the dialog's own HttpRequest calls all report back to
 * requestDataCallBack. Its register branch stores the new user in UserInfoApplication and hands
 * loginHandler over as the anti-addiction handler, and that handler later toasts success, notifies
 * the login listener and closes both the dialog and its activity. The visitor button fetches a
 * guest account and opens VisitorLoginDialog through ClickHandler, while the icons built in
 * initThridView start third-party logins. onCreate must run before onPrivacyUrlUpdated or
 * initThridView, since both use the views it looks up.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.FrameLayout;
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
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.thirdparty.FacebookLogin;
import com.mg.usercentersdk.thirdparty.GoogleLogin;
import com.mg.usercentersdk.thirdparty.QQLogin;
import com.mg.usercentersdk.thirdparty.WeiXinLogin;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.android.IPredicate;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * One onClick serves the back, register, visitor and account-login buttons and tells them apart by
 * view tag.
 */
public class AccountRegisterDialog extends Dialog implements View.OnClickListener{
	
	private String TAG = "MGAndroidSDK";
	private EditText mUserid;
	private EditText mUserPassword;
	private Button mQuickRegister;
	private Button mAccountLoginButton;
	private Button mVisitorLoginButton;
	private ImageButton backButton;
	private TextView mg_sdk_version;
	/**
	 * Holds only the most recently shown toast; each new message replaces the reference.
	 */
	private Toast toast;
	/**
	 * Always set by both constructors.
	 */
	private Activity mActivity;
	/**
	 * Stays null when the activity passed in is not a WrapperActivity; onPrivacyUrlUpdated,
	 * loginHandler and third-party clicks read it.
	 */
	private WrapperActivity mWrapperActivity;
	private ProgressBar mProgressBar;
	private CheckBox mCheckBox;
	/**
	 * The dialog that opened this one: the second constructor dismisses it, and the back button
	 * shows it again.
	 */
	private Dialog mLastDialog;
	
	/**
	 * Copied from the edit texts on each register click; the validators read these copies.
	 */
	private String mUsername = "";
	private String mPassword = "";
    private HyperLinkTextView agreement;

	private LinearLayout dividingLine;
	private LinearLayout gridOtherSignIn;

	/**
	 * Gates registration: onClick refuses to register while this is false.
	 */
	private boolean mRegulationChecked = false;

	public AccountRegisterDialog(Activity context){
		super(context, ResourceManager.mg_sdk_dialog_style);
		try{
			// A failed cast is swallowed, leaving mWrapperActivity null.
			mWrapperActivity = (WrapperActivity)context;
		}catch(Exception e){
			// context is not always a WrapperActivity
		}
		mActivity = context;
	}
	
	public AccountRegisterDialog(Activity context, Dialog dialog){
		super(context, ResourceManager.mg_sdk_dialog_style);
		mLastDialog = dialog;
		// The previous dialog is closed as soon as this one is constructed, before show() is
		// called.
		mLastDialog.dismiss();
		try{
			mWrapperActivity = (WrapperActivity)context;
		}catch(Exception e){
			// context is not always a WrapperActivity
		}
		mActivity = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Touches outside the dialog do not close it, so the user leaves through the back button
		// or a finished flow.
		this.setCanceledOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = getLayoutInflater().inflate(
				ResourceManager.mg_sdk_register_dialog_xml, null);
		// The width depends on the stored orientation: portrait uses the dialog width, and
		// landscape uses the landscape hint width. The height always wraps the content.
		if (UserInfoApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		
		// Views are found by tag rather than id, so the layout's tag strings must match these
		// literals exactly.
		mg_sdk_version = (TextView)view.findViewWithTag("mg_sdk_version");
		String sdkVersion = MGSdkPlatform.getInstance().getVersion();
		mg_sdk_version.setText(sdkVersion);
		
		mUserid = (EditText)view.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserPassword = (EditText)view.findViewWithTag("mg_sdk_login_dialog_password_edittext");
		mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
		// Password fields can otherwise render in a monospace face; this keeps the field matching
		// the user-id field.
		mUserPassword.setTypeface(Typeface.DEFAULT);
		mProgressBar = (ProgressBar)view.findViewWithTag("mg_sdk_overseas_register_progressbar");
		// INVISIBLE, not GONE, so the bar keeps its space in the layout.
		mProgressBar.setVisibility(View.INVISIBLE);
		
		mQuickRegister = (Button)view.findViewWithTag("mg_sdk_quick_register_button");
		backButton = (ImageButton)view.findViewWithTag("mg_sdk_btn_back");
		mCheckBox = view.findViewWithTag("mg_sdk_check_item");
		// Each change flips mRegulationChecked rather than reading isChecked; the register click
		// reads only that flag.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mRegulationChecked = !mRegulationChecked;
			}
		});
		// Looked up by resource id through the dialog, which works only after setContentView
		// above.
		agreement = (HyperLinkTextView) findViewById(R.id.agreement);
		mQuickRegister.setOnClickListener(this);
		
		backButton.setOnClickListener(this);
		
		mUserid.requestFocus();
		
		// Clears only the user-id field; the password is left as typed.
		View clear_user_name = view.findViewWithTag("mg_sdk_delete_content_text");
		clear_user_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mUserid.setText("");
			}
		});
		
		mVisitorLoginButton = (Button) view.findViewWithTag("mg_sdk_visitor_login_button");
		mVisitorLoginButton.setOnClickListener(this);
		
		mAccountLoginButton = (Button) view.findViewWithTag("mg_sdk_account_login_button");
		mAccountLoginButton.setOnClickListener(this);
		
		dividingLine = view.findViewWithTag("mg_sdk_third_party_dividing_line");
		gridOtherSignIn = view.findViewWithTag("mg_sdk_login_thirdViewLayout");
		// Runs last so that agreement, dividingLine and gridOtherSignIn are already bound.
		onPrivacyUrlUpdated();
		initThridView();
	}
	/**
	 * Posts to the UI thread so it can be called from any thread. Each call rebuilds the text from
	 * the current app info, fills in the two URLs and renders the result as HTML links.
	 */
	public void onPrivacyUrlUpdated() {
		mWrapperActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String agreementText = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy,
						MGSdkPlatform.getInstance().getAppInfo().getPrivacynolanUrl(),
						MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl());
				agreement.setHtmlText(agreementText);
			}
		});
	}
	/**
	 * Removes only the ImageView children first, so a repeat call replaces the icons instead of
	 * duplicating them while other children stay. It then adds one icon per configured ThirdLogin.
	 */
	public void initThridView() {
		AndroidUtil.removeChildren(gridOtherSignIn, new IPredicate<View>() {
			@Override
			public boolean test(View view) {
				if (view instanceof ImageView) {
					return true;
				} else {
					return false;
				}
			}
		},false);
		
		ArrayList<ThirdLogin> lstThirdLogin = MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin();
		int nThirdCount = lstThirdLogin.size();
		// With an empty list, both the icon row and its divider are hidden.
		if (nThirdCount > 0) {
			gridOtherSignIn.setVisibility(View.VISIBLE);;
			dividingLine.setVisibility(View.VISIBLE);
		} else {
			gridOtherSignIn.setVisibility(View.GONE);;
			dividingLine.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < nThirdCount; i++) {
			final ThirdLogin thirdLogin = lstThirdLogin.get(i);
			String loginType = thirdLogin.getId();
			
			final ImageView image = new ImageView(getContext());
			// Copies the container's layout params, then overrides them to wrap content at
			// top-left with 20-pixel start and end margins.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(gridOtherSignIn.getLayoutParams());
			layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			layoutParams.setMarginStart(20);
			layoutParams.setMarginEnd(20);
			image.setLayoutParams(layoutParams);
			// The tag carries the login id that onThirdLoginClick parses.
			image.setTag(loginType);

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onThirdLoginClick(image);
				}
			});
			thirdLogin.getIconLoader().attachBitmapTo(image);
			gridOtherSignIn.addView(image);
		}
	}
	
	public void onThirdLoginClick(ImageView imageView) {
		// Registers this dialog as the sign-in screen before any login starts.
		WrapperActivity.getInstance().setSignInScreen(this);
		final String type = (String)imageView.getTag();
		// The tag is split on "_". "QQ" gives platform "QQ", and "Google_48X48" gives "Google"
		// with size part "48X48". Three or more parts, as in "A_B_C", give null, and the click
		// does nothing.
		String platForm = type.split("_").length == 1 ? type.split("_")[0] : (type.split("_").length == 2 ? type.split("_")[0] : null);
		if(platForm == null) {
			return;
		}
		if(type.split("_").length == 2) {
			// the second part must be of the form "<number>X<number>"
			String[] size = type.split("_")[1].split("X");
			if(size.length != 2) {
				return;
			}
			// The parsed values are discarded. A non-numeric side such as "48Xab" throws
			// NumberFormatException out of the click handler.
			Double.parseDouble(size[0]);
			Double.parseDouble(size[1]);
		}
		// Platform names are compared case-sensitively; an unknown name falls through and does
		// nothing.
		if(platForm.equals("ZhiJi")) {
			// nothing to do for this login type
		}else if(platForm.equals("QQ")) {
			QQLogin.getInstance().login();
		}else if(platForm.equals("WeiXin")) {
			WeiXinLogin.getInstance().login();
		}else if(platForm.equals("FaceBook")) {
			// The permissions requested from the Facebook login.
			String[] permission = {"public_profile","user_friends"};
			FacebookLogin.getInstance().login(permission);
		}else if(platForm.equals("Google")) {
			LogUtil.d(TAG, "点击google登录");
            String LOGOUT = "com.mg.logout";
            // Boolean.valueOf is true only for the text "true" in any case; a missing or null
            // preference gives false.
            Boolean hasLogoutBefore = Boolean.valueOf(MGSDKAccountStore.getPreference(mWrapperActivity, LOGOUT));
            Log.d(TAG,"hasLogoutBefore==="+ hasLogoutBefore);
           // If a logout was recorded earlier, it signs out of Google before logging in again.
           if(!hasLogoutBefore){
               GoogleLogin.getInstance().login();
           }else {
               GoogleLogin.getInstance().logout();
               GoogleLogin.getInstance().login();
           }
		}else if(platForm.equals("Phone")) {
			// Phone login opens BindEmailDialog with bindType 2, passing this dialog as its
			// predecessor.
			BindEmailDialog bindEmailDialog = new BindEmailDialog(mWrapperActivity,AccountRegisterDialog.this);
			bindEmailDialog.bindType = 2;
			bindEmailDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Shows the previous dialog again, if any, before closing this one.
		if(v.getTag().equals("mg_sdk_btn_back")){
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			this.dismiss();
		}
		
		// Checks run in order: terms accepted, fields non-empty, account rules, password rules,
		// then network. The first failure shows one toast and stops; the validators show their own
		// toasts.
		if(v.getTag().equals("mg_sdk_quick_register_button")){
			mUsername = mUserid.getText().toString();
			mPassword = mUserPassword.getText().toString();
			if (!mRegulationChecked) {
				// toast提示
				toast = Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (StringUtil.isNullOrEmpty(mUsername) || StringUtil.isNullOrEmpty(mPassword)) {
				// toast提示
				toast = Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			if (!(ValidateAccountChar(mUsername))) {
				return ;
			}
			if (!(ValidatePasswordChar(mPassword))) {
				return ;
			}
			Log.d(TAG,"网络连接状态==="+ Utils.isNetworkAvailable(mActivity));
			if (Utils.isNetworkAvailable(mActivity)) {
					// The credentials are stored because the register request in
					// requestDataCallBack reads them from UserInfoApplication, not from the
					// fields.
					UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
					UserInfoApplication.getInstance().setPassword(mUserPassword.getText().toString());
					WrapperActivity.getInstance().showLoadingDialog();
					// This only asks whether registration is allowed; the register request follows
					// in the callback.
					HttpRequest.getInstance().doRequestAllowRegister(requestDataCallBack);
			} else {
				toast = Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
		}
		// Fetches a guest account; on success, ClickHandler opens VisitorLoginDialog.
		if (v.getTag().equals("mg_sdk_visitor_login_button")) {
			WrapperActivity.getInstance().showLoadingDialog();
			HttpRequest.getInstance().doRequestGetVisitorAccount(requestDataCallBack);
		}
		if (v.getTag().equals("mg_sdk_account_login_button")) {
			// Opens LoginDialog with this dialog as its predecessor; this dialog is not dismissed
			// here.
			LoginDialog loginDialog = new LoginDialog(mWrapperActivity,this);
			loginDialog.show();
		}
	}

	/**
	 * 登陆结果
	 */
	private Handler loginHandler = new Handler() {
		// Reaches this handler through UserInfoApplication.antiAdditionHandler, set in the
		// register branch. arg1 0 or 1 means success: it toasts and passes the stored JSON to the
		// login listener. arg1 2 shows the anti-addiction dialog and closes the previous dialog.
		// Every message then dismisses this dialog and finishes the wrapper activity.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0 || msg.arg1 == 1) {
				toast = Toast.makeText(mActivity,
		    			mActivity.getResources().getString(ResourceManager.mg_sdk_register_success), Toast.LENGTH_SHORT);
		    	toast.setGravity(Gravity.CENTER, 0, 0);
		    	toast.show();
		    	
		    	if (UserInfoApplication.getInstance().getLoginListener() != null) {
		    		String dataString = UserInfoApplication.getInstance().getmCallBackData();
		    		UserInfoApplication.getInstance().getLoginListener().onSuccess(dataString);
				}
			} else if (msg.arg1 == 2) {
				MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
				if (mLastDialog != null) {
					mLastDialog.dismiss();
				}
			}
			AccountRegisterDialog.this.dismiss();
			mWrapperActivity.finish();
		}
	};
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the dialog, so the
	 * visitor dialog is shown there whichever thread delivers the callback. Only arg1 0 acts.
	 */
	private Handler ClickHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				VisitorLoginDialog visitorLoginDialog = new VisitorLoginDialog(mWrapperActivity,
						AccountRegisterDialog.this);
				visitorLoginDialog.show();
			}
		}

	};
	
	/**
	 * Every response first hides the loading dialog. On success it parses the response by request
	 * type; otherwise it wraps the error and toasts its text.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
		
		@Override
		public void onRequestResult(int typeId, int resultId, Element element, AsyncError asyncError) {
			AsyncResult result = null;
			
			WrapperActivity.getInstance().hideLoadingDialog();
			if(resultId == HttpRequest.REQUEST_SUCCESS){
				switch (typeId){
				// When registration is allowed, it shows the loading dialog again and sends the
				// register request with the credentials stored in onClick.
				case HttpRequest.REQUEST_TYPE_ALLOW_REGISTER:
					result = XmlParser.ParseAllowRegister(element);
					if (result.getIsCompleted()) {
						WrapperActivity.getInstance().showLoadingDialog();
						HttpRequest.getInstance().doRequestRegister(UserInfoApplication.getInstance().getAccountId(), UserInfoApplication.getInstance().getPassword(), requestDataCallBack);
					} else {
						LogUtil.w(TAG, "不允许游客注册", false);
					}
					break;
					
				case HttpRequest.REQUEST_TYPE_GET_VISITOR_ACCOUNT:
					// A completed result signals ClickHandler with arg1 0 to open the visitor
					// dialog.
					result = XmlParser.ParseNewAccount(element);
					if (result.getIsCompleted()) {
						LogUtil.i(TAG, "获取游客账户完成",false);
						Message message = Message.obtain();
						message.arg1 = 0;
						ClickHandler.sendMessage(message);
					}
					break;
					
				case HttpRequest.REQUEST_TYPE_REGISTER:
					// On success it builds {"userId","token","userName"} from the platform's user
					// info and stores it as the login callback data. It marks the login as an
					// account login, then starts the anti-addiction check, whose outcome reaches
					// loginHandler.
					result = XmlParser.ParseUserInfo(element);
					if (result.getIsCompleted()) {
						UserInfo user = MGSdkPlatform.getInstance().getUserInfo();
						String id = user.getId();
						String token = user.getToken();
						String account = user.getAccount();
						JSONObject callbackJson = new JSONObject();
						try {
							callbackJson.put("userId",id);
							callbackJson.put("token",token);
							callbackJson.put("userName",account);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LogUtil.i(TAG, "Login success");
						UserInfoApplication.getInstance().setUserID(id);
						UserInfoApplication.getInstance().setUserToken(token);
						UserInfoApplication.getInstance().setUserLoginName(account);
						UserInfoApplication.getInstance().setmCallBackData(callbackJson.toString());
						UserInfoApplication.getInstance().setLogin(true);
						UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
						UserInfoApplication.getInstance().antiAdditionHandler = loginHandler;
						HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);
					}
					break;
					
				default:
					result = null;
					break;
				}
				// Any parsed result that is not completed has its error text stored as the
				// callback message and toasted.
				if (!result.getIsCompleted()) {
					result.getErrorInfo();
					Log.d(TAG, "onRequestResult: " + result.getErrorInfo());
					UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
					toast = Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else{
				// On a transport failure the AsyncError is wrapped, and its error text is stored
				// and toasted the same way.
				result = new AsyncResult(asyncError);
				result.getErrorInfo();
				Log.d(TAG, "onRequestResult: " + result.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
				toast = Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
	};
	
	
	/**
	 * Accepts 6 to 30 characters inclusive that also pass checkUserName. "abc" (3) or a
	 * 31-character name shows the length message; a name of valid length with rejected characters
	 * shows the character message.
	 */
	private boolean ValidateAccountChar(String account){
		int accountLen = account.length();
		if (accountLen >= 6 && accountLen <= 30) {
			if (!StringUtil.checkUserName(account)) {
				String errorText = mActivity.getResources().getString(R.string.login_view_sign_up_user_name_error);
				// toast提示
				toast = Toast.makeText(mActivity, errorText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return false;
			}
		} else {
			String errorText = mActivity.getResources().getString(R.string.login_view_sign_up_account_len_error);
			// toast提示
			toast = Toast.makeText(mActivity, errorText, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Uses the same 6 to 30 range. It also rejects input that fails checkPassword or that
	 * Utils.isChinese flags; isChinese reads mPassword, which onClick sets to this same text just
	 * before the call.
	 */
	private boolean ValidatePasswordChar(String psd){
		int passwordLen = psd.length();
		if (passwordLen >= 6 && passwordLen <= 30) {
			if (!(StringUtil.checkPassword(psd) && !Utils.isChinese(mPassword))) {
				String errorText = mActivity.getResources().getString(R.string.login_view_sign_up_password_error);
				// toast提示
				toast = Toast.makeText(mActivity, errorText, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return false;
			}
		} else {
			String errorText = mActivity.getResources().getString(R.string.login_view_sign_up_password_length_error);
			// toast提示
			toast = Toast.makeText(mActivity, errorText, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false without calling super, which skips Dialog's back-key tracking, so the hardware
	 * back key does not cancel the dialog.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
}
