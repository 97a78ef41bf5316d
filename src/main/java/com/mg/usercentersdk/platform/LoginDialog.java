/*
 * Shows a login dialog on top of a wrapper activity, offering account and password login, visitor
 * accounts, third-party sign-in icons built from the app info, a saved-account history list and a
 * forgot-password link. Account login sends a request whose callback stores the user's id, token
 * and name in UserInfoApplication and then starts an anti-addiction query, with loginHandler as
 * the handler for its result. loginHandler reports success to the registered login listener or
 * opens the anti-addiction dialog, then dismisses this dialog and finishes the activity. A visitor
 * request instead goes through ClickHandler to open a visitor dialog. The wrapper activity's
 * loading dialog is shown before each request and hidden when requestDataCallBack fires.
 */
package com.mg.usercentersdk.platform;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.custom.HyperLinkTextView;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserBean;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.thirdparty.FacebookLogin;
import com.mg.usercentersdk.thirdparty.GoogleLogin;
import com.mg.usercentersdk.thirdparty.QQLogin;
import com.mg.usercentersdk.thirdparty.WeiXinLogin;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.EventHandler;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.android.IPredicate;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Every button shares this dialog as its click listener, and onClick tells them apart by the tag
 * string each view was looked up with.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
	private Activity mWrapperActivity;
	private ImageButton mDeleteText, mUseridList, mclose, backButton;
	private Button mLoginButton, mRegisterButton,mGoogleLoginButton,mFacebookButton,mvisitorLoginButton;
	private EditText mUserid, mPassword;
	private HyperLinkTextView forgetPassword;
	private ListView mListView;

	/**
	 * Measured height of the username row in pixels; it stays 0 until the first layout pass, and
	 * while it is 0 history rows keep their inflated height.
	 */
	private int mHeight = 0;

	private CheckBox mPasswordControl;
	/**
	 * Saved accounts read from the account store; the constructors fill it, and the history list,
	 * its adapter and its delete buttons read it by position.
	 */
	private List<UserBean> mHistoryList;

	/**
	 * Dialog passed to the second constructor; it is dismissed there and again when the
	 * anti-addiction branch of loginHandler runs.
	 */
	private Dialog mLastDialog;

	private LinearLayout gridOtherSignIn;
	private LinearLayout dividingLine;
	LoginView_ThirdLogin thirdLoginView;

	private TextView mg_sdk_version;

	private View mUsernameContainer;
	private String TAG = "MGAndroidSDK";
	private android.widget.Toast toast;


	/**
	 * Set as UserInfoApplication's anti-addiction handler after an account login, so arg1 carries
	 * the outcome of that query: 0 or 1 report success, 2 opens the anti-addiction dialog.
	 */
	private Handler loginHandler = new Handler (){
		//接收传递的数据
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Values 0 and 1 fall through to the same success handling, because a new visitor
			// account and a normal login pass the listener the same stored callback data.
			switch (msg.arg1) {
				case 0:
				case 1:
					//游客账户创建成功和登陆成功的回调都是一样的参数
					//登陆成功
					toast = android.widget.Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_login_success), android.widget.Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
					if (UserInfoApplication.getInstance().getLoginListener() != null) {
						UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
					}

					break;
				case 2:
					//弹出反沉迷对话框
					MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
					if (mLastDialog != null) {
						mLastDialog.dismiss();
					}
					break;
				default:
					break;
			}
			// Runs for every arg1, including values no case matches, so any message that reaches
			// this handler closes the dialog and its host activity.
			LoginDialog.this.dismiss();
			mWrapperActivity.finish();
		}
	};

	/**
	 * Handles both the account login request and the visitor account request; requestState 0 means
	 * success and anything else is treated as failure.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {

		@Override
		public void onRequestResult(int requestType, int requestState,
									Element element, AsyncError e) {

			// Hidden before the state is checked, so the loading dialog shown in onClick goes away
			// on success and on failure alike.
			WrapperActivity.getInstance().hideLoadingDialog();
			if (requestState == 0) { // success
				switch (requestType) {
					case HttpRequest.REQUEST_TYPE_LOGIN:
						// The parser fills the platform's user info as a side effect; the fields
						// below are read back from MGSdkPlatform only after it reports completion,
						// and nothing else happens if it does not.
						if (XmlParser.ParseUserInfo(element).getIsCompleted()) {

							UserInfo userInfo = MGSdkPlatform.getInstance()
									.getUserInfo();
							String userId =  userInfo.getId();
							String token =  userInfo.getToken();
							String userName =  userInfo.getAccount();

							// Builds the JSON later passed to the login listener, for example
							// {"userId":"42","token":"t","userName":"bob"}; if a put fails, the
							// trace is printed and whatever keys were already added are kept.
							JSONObject callbackJson = new JSONObject();
							try {
								callbackJson.put("userId", userId);
								callbackJson.put("token", token);
								callbackJson.put("userName", userName);
							} catch (JSONException exception) {
								exception.printStackTrace();
							}
							LogUtil.i(TAG, "login success");
							UserInfoApplication.getInstance().setUserID(userId);
							UserInfoApplication.getInstance().setUserToken(token);
							UserInfoApplication.getInstance().setUserLoginName(userName);
							UserInfoApplication.getInstance().setmCallBackData(callbackJson.toString());
							UserInfoApplication.getInstance().setLogin(true);
							//登录方式：账号
							UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
							//反沉迷查询结果交给loginHandler处理
							UserInfoApplication.getInstance().antiAdditionHandler = loginHandler;
							// Must come after antiAdditionHandler is set, or the query result
							// would not reach loginHandler and this dialog would stay open.
							HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);
						}
						break;
					case HttpRequest.REQUEST_TYPE_GET_VISITOR_ACCOUNT:
						// On a completed parse the visitor dialog is not opened here but posted
						// through ClickHandler with arg1 0.
						if(XmlParser.ParseNewAccount(element).getIsCompleted()){
							LogUtil.i(TAG,"获取游客账户完成",false);
							Message msg = Message.obtain();
							msg.arg1 = 0;
							ClickHandler.sendMessage(msg);
						}
						break;
					default:
						break;
				}
			} else { // fail
				// The error is stored as the callback message before being shown, so other code
				// reading getmCallBackMessage sees the same text as the toast.
				AsyncResult<?> result = new AsyncResult(e);
				String callBackMessage = result.getErrorInfo();
				Log.d(TAG, "onRequestResult: "+ result.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
				toast = android.widget.Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
		}
	};

	/**
	 * 类构造方法
	 */
	public LoginDialog(Activity context) {
		// The history is loaded in the constructor, before onCreate inflates any view.
		super(context, ResourceManager.mg_sdk_dialog_style);
		mWrapperActivity = context;
		setUserList();
	}

	/**
	 * 类构造方法
	 */
	public LoginDialog(Activity context, Dialog dialog) {
		super(context, ResourceManager.mg_sdk_dialog_style);
		// The previous dialog is dismissed right away and kept, so loginHandler can dismiss it
		// again when the anti-addiction dialog opens.
		mLastDialog = dialog;
		mLastDialog.dismiss();
		mWrapperActivity = context;
		setUserList();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCanceledOnTouchOutside(false);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content width comes from one of two dimension resources chosen by the screen
		// orientation stored in UserInfoApplication; the height wraps the content.
		View view = getLayoutInflater().inflate(
				ResourceManager.mg_sdk_login_dialog_xml, null);
		// set view for dialog

		if ( UserInfoApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// Get xml layout params
			setContentView(view, new ActionBar.LayoutParams(
					ResourceManager.mg_sdk_dialog_layout_width, ActionBar.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(view, new ActionBar.LayoutParams(
					ResourceManager.mg_sdk_hint_dialog_layout_width_orientation,
					ActionBar.LayoutParams.WRAP_CONTENT));
		}

		// get view by tag as the same with in xml
		mg_sdk_version = (TextView) view.findViewWithTag("mg_sdk_version");
		mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());
		Log.d(TAG, "版本号：mg_sdk_version==="+((TextView) view.findViewWithTag("mg_sdk_version")).toString());

		mRegisterButton = (Button) view
				.findViewWithTag("mg_sdk_login_dialog_register_button");

		mLoginButton = (Button) view
				.findViewWithTag("mg_sdk_login_dialog_login_button");

		mUserid = (EditText) view
				.findViewWithTag("mg_sdk_login_dialog_userid_edittext");

		// A CharsWatcher is attached to both fields before they are cleared, so it also sees the
		// initial empty text.
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserid.setText("");

		mPassword = (EditText) view
				.findViewWithTag("mg_sdk_login_dialog_password_edittext");
		mPassword.addTextChangedListener(new CharsWatcher(mPassword));
		mPassword.setText("");
		mPassword.setTypeface(Typeface.DEFAULT);

		mUseridList = (ImageButton) view
				.findViewWithTag("mg_sdk_login_dialog_userlist_imagebutton");
		// The history toggle starts hidden, and only its click in onClick shows the history list.
		mUseridList.setVisibility(View.GONE);

		// Unlike the other views, this one is found by resource id on the dialog rather than by
		// tag on the inflated view.
		forgetPassword = (HyperLinkTextView) findViewById(R.id.forgetPassword);

		mListView = (ListView) view
				.findViewWithTag("mg_sdk_login_dialog_userlist_listview");

		mUsernameContainer = view.findViewWithTag("mg_sdk_login_username_container");
		// The list view is sized from the username row, which has no size until layout, so the
		// sizing waits for a global layout callback.
		ViewTreeObserver observer  = mUsernameContainer.getViewTreeObserver();
		ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout()
			{
				int width = mUsernameContainer.getWidth();
				int height = mUsernameContainer.getHeight();
				// Saved for MyAdapter, which gives each history row this same height.
				mHeight = height;
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
				linearParams.width = width;
				// Room for two rows plus 3 pixels; a 120 px username row gives a 243 px list as
				// wide as the row.
				linearParams.height = height * 2 + 3;
				mListView.setLayoutParams(linearParams);
				// Removing the listener makes the sizing run once; otherwise every later layout
				// pass would reset the list's parameters.
				mUsernameContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		};
		observer.addOnGlobalLayoutListener(globalLayoutListener);

		mclose = (ImageButton) view
				.findViewWithTag("mg_sdk_modify_login_close");
		// The close button is hidden from the start, though its click branch in onClick stays
		// wired.
		mclose.setVisibility(View.GONE);

		backButton = (ImageButton) view.findViewWithTag("mg_sdk_btn_back");

		mDeleteText = (ImageButton) view
				.findViewWithTag("mg_sdk_delete_content_text");

		mPasswordControl = (CheckBox) view
				.findViewWithTag("mg_sdk_password_control");
		mPasswordControl
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						// Checked hides the password, unchecked shows it as plain text; the
						// typeface set above keeps the password field's font the same as the
						// account field's.
						if (isChecked) {
							mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}

					}
				});

		dividingLine = (LinearLayout) view
				.findViewWithTag("mg_sdk_third_party_dividing_line");

		// google login
		mGoogleLoginButton = (Button) view
				.findViewWithTag("mg_sdk_login_google_button");
		// facebook login
		mFacebookButton = (Button) view
				.findViewWithTag("mg_sdk_login_facebook_button");
		//visitor login
		mvisitorLoginButton = (Button) view
				.findViewWithTag("mg_sdk_visitor_login_button");


		// Each of these views was found by a tag that onClick compares against, so a view must
		// keep its tag for its branch to fire.
		mRegisterButton.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mUseridList.setOnClickListener(this);
		mDeleteText.setOnClickListener(this);
		mclose.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// google login
		mGoogleLoginButton.setOnClickListener(this);
		// facebook login
		mFacebookButton.setOnClickListener(this);
		//visitor login
		mvisitorLoginButton.setOnClickListener(this);


		// 第三方登录
		gridOtherSignIn = (LinearLayout) view.findViewWithTag("mg_sdk_login_thirdViewLayout");


		// The link is set up before the third-party icons are built.
		onInitComplete();
		// 初始化第三方登录
		initThridView();

	}

	/**
	 * Makes the forgot-password link open the account-retrieval page, and is called from onCreate
	 * after the views are found.
	 */
	public void onInitComplete() {

		forgetPassword.setColor("#27AFE7");
		forgetPassword.cmdHandler.add(new EventHandler.Action() {

			@Override
			public void execute(Object sender, Object args) {
				// The page address comes from app info, so an init request runs first and the link
				// navigates from its callback.
				HttpRequest.getInstance().doRequestWithInit(
						new HttpRequest.RequestInitCallBack() {

							@Override
							public void onRequestResult(int requestType,
														int requestState, Element element, AsyncError e) {
								// The retrieval action is appended as a query string to the
								// authentication URI from app info.
								String authenticationuri = MGSdkPlatform.getInstance().getAppInfo().getAuthenticationUri()+"?action=retrieve";
								forgetPassword.navigationTo(authenticationuri);

							}
						});
			}

		});

	}

	/**
	 * Rebuilds one clickable icon per configured third-party login inside the sign-in row, and is
	 * called at the end of onCreate.
	 */
	public void initThridView() {

		// Existing ImageView children are removed first so calling this again does not duplicate
		// icons; other child views are kept.
		AndroidUtil.removeChildren(gridOtherSignIn,
				new IPredicate<View>() {
					@Override
					public boolean test(View item) {
						return (item instanceof ImageView);
					}
				}, false);

		ArrayList<ThirdLogin> lstThirdLogin = MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin();
		int length = lstThirdLogin.size();
		// The row and its dividing line are shown only when app info lists at least one
		// third-party login.
		if (length > 0) {
			gridOtherSignIn.setVisibility(View.VISIBLE);
			dividingLine.setVisibility(View.VISIBLE);
		}else{
			gridOtherSignIn.setVisibility(View.GONE);
			dividingLine.setVisibility(View.GONE);
		}
		for (int i = 0; i < length; i++) {
			ThirdLogin login = lstThirdLogin.get(i);


			final ImageView image = new ImageView(getContext());
			ViewGroup.LayoutParams layoutParams = gridOtherSignIn.getLayoutParams();
			// The parameters start as a copy of the row's own and are then set to wrap content,
			// with 20 px margins at each side.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.gravity = Gravity.TOP|Gravity.LEFT;
			//设置左右间距
			params.setMarginStart(20);
			params.setMarginEnd(20);
			image.setLayoutParams(params);
			// The login id is stored as the tag, and onThirdLoginClick parses it to pick the
			// provider.
			image.setTag(login.getId());

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onThirdLoginClick(image);
				}
			});

			// The icon bitmap comes from the login's own loader.
			login.getIconLoader().attachBitmapTo(image);
			gridOtherSignIn.addView(image);
		}
		thirdLoginView = new LoginView_ThirdLogin(mWrapperActivity);

	}

	/**
	 * Registers this dialog as the wrapper activity's sign-in screen, then starts the login that
	 * matches the clicked icon's tag.
	 */
	public void onThirdLoginClick(ImageView targetButton) {
		WrapperActivity.getInstance().setSignInScreen(this);
		String tag = ((String) targetButton.getTag());
		String loginType = tag;

		// A tag is either a bare type such as "QQ" or a type plus a position such as
		// "Google_10X20", which gives type "Google" and position parts "10" and "20"; a tag with
		// more than one underscore starts nothing.
		String[] tagSplit = tag.split("_");
		if (tagSplit.length == 1) {
			loginType = tagSplit[0];
		} else if (tagSplit.length == 2) {
			loginType = tagSplit[0];
			String tagIndex = tagSplit[1];
			String[] loginPosition = tagIndex.split("X");
			// A position part that does not split on "X" into exactly two pieces ends the click
			// without starting any login.
			if (loginPosition.length != 2) {
				return;
			}

			// Both position pieces must parse as numbers, otherwise parseDouble throws
			// NumberFormatException.
			double left = Double.parseDouble(loginPosition[0]);
			double top = Double.parseDouble(loginPosition[1]);

		} else {
			return;
		}
		if (loginType.equals("ZhiJi")) {
			// ZhiJi 登录不做处理
		} else if (loginType.equals("QQ")) {
			QQLogin.getInstance().login();

		} else if (loginType.equals("WeiXin")) {
			WeiXinLogin.getInstance().login();

		} else if (loginType.equals("FaceBook")) {

			String[] fbPermissions = {"public_profile", "user_friends"};

			FacebookLogin.getInstance().login(fbPermissions);

		}else if(loginType.equals("Google")) {
			LogUtil.d(TAG, "点击google登录");
			// Boolean.valueOf gives true only for the text "true" in any case, so a missing
			// preference counts as no earlier logout; after a logout the provider is signed out
			// again before logging in.
			Boolean hasLogoutBefore = Boolean.valueOf(MGSDKAccountStore.getPreference(mWrapperActivity, "com.mg.logout"));
			Log.d(TAG, "hasLogoutBefore===" + hasLogoutBefore);
			if (hasLogoutBefore == false ) {
				GoogleLogin.getInstance().login();
			}else{
				GoogleLogin.getInstance().logout();
				GoogleLogin.getInstance().login();
			}

		}else if(loginType.equals("Phone")) {
			// Type 2 is set on the bind dialog before it is shown.
			BindEmailDialog bindEmailDialog = new BindEmailDialog(mWrapperActivity,LoginDialog.this);
			bindEmailDialog.bindType = 2;
			bindEmailDialog.show();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		// A view whose tag matches none of these strings does nothing; every branch is checked in
		// turn rather than as an else chain.
		if (v.getTag().equals("mg_sdk_login_dialog_login_button")) {
			// The typed account and password are stored in UserInfoApplication before validation,
			// so they are kept even when the request is refused.
			UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
			UserInfoApplication.getInstance().setPassword(mPassword.getText().toString());
			UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);

			String userName = mUserid.getText().toString();
			String userPassword = mPassword.getText().toString();

			// Offline with both fields filled gives the network hint, and an empty field gives the
			// empty-field hint whatever the network state; for account "bob" with an empty
			// password the second branch runs.
			if (!userName.equals("")
					&& !userPassword.equals("")
					&& !Utils.isNetworkAvailable(mWrapperActivity)) {
				toast = android.widget.Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				return;
			} else if (userName.equals("") || userPassword.equals("")) {
				toast = android.widget.Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				return;
			} else {
				// The request uses the values just stored in UserInfoApplication, and
				// requestDataCallBack hides this loading dialog.
				WrapperActivity.getInstance().showLoadingDialog();

				HttpRequest.getInstance().doRequestLogin(UserInfoApplication.getInstance().getAccountId(),UserInfoApplication.getInstance().getPassword(), requestDataCallBack);
			}
		}

		// Opening registration needs a network; without one only the network hint is shown.
		if (v.getTag().equals("mg_sdk_login_dialog_register_button")) {
			if (!Utils.isNetworkAvailable(mWrapperActivity)) {
				toast = android.widget.Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				return;
			} else {

				new AccountRegisterDialog(mWrapperActivity, LoginDialog.this)
						.show();

			}
		}

		// Closing also finishes the host activity, the same way loginHandler ends.
		if (v.getTag().equals("mg_sdk_modify_login_close")) { // 关闭对话框
			this.dismiss();
			mWrapperActivity.finish();
		}

		// The back button, like the hardware back key in onKeyDown, opens the registration dialog
		// on top of this one.
		if (v.getTag().equals("mg_sdk_btn_back")) {
			new AccountRegisterDialog(mWrapperActivity, LoginDialog.this)
					.show();

		}
		// 清空账号和密码
		if (v.getTag().equals("mg_sdk_delete_content_text")) {
			mUserid.setText("");
			mPassword.setText("");
		}


		// 初始化用户列表的ListView
		if (v.getTag().equals("mg_sdk_login_dialog_userlist_imagebutton")) {
			// Tapping the toggle hides the list if it is shown; otherwise it shows it and attaches
			// a new adapter, so every showing rebuilds rows from mHistoryList.
			if (mListView.getVisibility() == View.VISIBLE) {
				mListView.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.VISIBLE);
				setListView();
			}
		}

		// A visitor account is requested straight away; the visitor dialog opens only after
		// requestDataCallBack posts to ClickHandler.
		if(v.getTag().equals("mg_sdk_visitor_login_button")){
			WrapperActivity.getInstance().showLoadingDialog();
			HttpRequest.getInstance().doRequestGetVisitorAccount(requestDataCallBack);
		}

		// These two buttons register this dialog as the sign-in screen before starting the
		// provider login, just like the icon path.
		if (v.getTag().equals("mg_sdk_login_google_button")) {
			WrapperActivity.getInstance().setSignInScreen(this);
			GoogleLogin.getInstance().login();
		}
		if (v.getTag().equals("mg_sdk_login_facebook_button")) {
			WrapperActivity.getInstance().setSignInScreen(this);
			String[] fbPermissions = {"public_profile", "user_friends"};
			FacebookLogin.getInstance().login(fbPermissions);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it handles messages on the looper of the
	 * thread that created the dialog, and only arg1 0 is acted on.
	 */
	private Handler ClickHandler = new Handler (){
		//接收传递的数据
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
				case 0:
					//创建游客
					VisitorLoginDialog visitorLoginDialog = new VisitorLoginDialog(mWrapperActivity, LoginDialog.this);
					visitorLoginDialog.show();
					break;
			}
		}
	};

	// load account history
	private void setUserList() {
		// The list from the store replaces the new empty one and is shared with
		// UserInfoApplication as its user list.
		mHistoryList = new ArrayList<UserBean>();
		mHistoryList = MGSdkPlatform.getInstance().getStore().queryUserBean();
		UserInfoApplication.getInstance().setUserList(mHistoryList);

	}

	/**
	 * Attaches a fresh adapter and a click handler that copies the chosen saved account into the
	 * fields and hides the list.
	 */
	private void setListView() {

		MyAdapter adapter = new MyAdapter(mWrapperActivity);
		mListView.setAdapter(adapter);

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						// The caret is placed after the name, so for "bob" it lands at index 3.
						mUserid.setText(mHistoryList.get(position)
								.getUsername());
						mUserid.setSelection(mHistoryList.get(position)
								.getUsername().length());
						// A saved empty password clears the password field instead of leaving the
						// old text in it.
						if (!mHistoryList.get(position).getPassword()
								.equals("")) {
							mPassword.setText(mHistoryList.get(position)
									.getPassword());
						} else {
							mPassword.setText("");
						}

						mListView.setVisibility(View.GONE);
					}

				});
	}

	/**
	 * Adapter over mHistoryList that recycles row views through ViewHolder tags.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ViewHolder holder = null;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			// The row count is read from mHistoryList each time it is called.
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for every position; the rows read mHistoryList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {


			// A new row is inflated only when there is no recycled view, and its holder is stored
			// as the row's tag so later calls skip the lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(
						ResourceManager.mg_sdk_login_dialog_userlist_xml, null);
				holder = new ViewHolder();

				holder.imageView = (ImageView) convertView
						.findViewWithTag("mg_sdk_history_logo_imageview");
				holder.userName = (TextView) convertView
						.findViewWithTag("mg_sdk_login_dialog_user_account");
				holder.button = (ImageButton) convertView
						.findViewWithTag("mg_sdk_username_del_button");

				holder.mDeleteImg = (ImageButton) convertView
						.findViewWithTag("mg_sdk_username_del_button");
				convertView.setTag(holder);

				// Rows take the measured username row height once the layout listener has run;
				// before that they keep their inflated size.
				if( mHeight > 0 )
				{
					AbsListView.LayoutParams absParams  = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, mHeight);

					convertView.setLayoutParams(absParams);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.userName.setText(mHistoryList.get(position).getUsername());

			// The marker image shows only on the row whose name equals the text now in the account
			// field.
			if (holder.userName.getText().toString()
					.equals(mUserid.getText().toString())) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.INVISIBLE);
			}

			// The listener is set again on each bind so it captures the row's current position.
			holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtil.d(TAG, "点击删除账号按钮");
					mListView.setVisibility(View.GONE);

					// Removes the account from the store and reloads mHistoryList, and the list is
					// hidden so it is rebuilt from the new data the next time it opens.
					MGSdkPlatform.getInstance().getStore().deleteAccount(mHistoryList.get(position).getUsername());
					setUserList();
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds the row views found by tag; button and mDeleteImg are looked up with the same tag.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView userName;
		public ImageButton button;
		public ImageButton mDeleteImg;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens the registration dialog, and the key is then passed on to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			new AccountRegisterDialog(mWrapperActivity, LoginDialog.this)
					.show();

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Anti-addiction query callback: on success it copies the result and age into
	 * UserInfoApplication, and on failure it stores and toasts the error.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBackIfAnti = new HttpRequest.RequestDataCallBack(){

		@Override
		public void onRequestResult(int requestType, int requestState, Element element, AsyncError e) {
			if(requestState == 0){
				Message msg = Message.obtain();
				msg.arg1 = requestType;
				switch(requestType){
					case HttpRequest.REQUEST_TYPE_GET_IFANTI:
						// Only a completed parse updates the stored values; the values are read
						// back from the platform's anti info, which the parser fills.
						if(XmlParser.ParseAntiInfo(element).getIsCompleted()){
							AntiAdditionInfo antiInfo = MGSdkPlatform.getInstance().getAntiInfo();
							String isAnti = antiInfo.getAntiResult();
							int antiAge = antiInfo.getAge();
							LogUtil.i(TAG,"requset success");
							UserInfoApplication.getInstance().setIsAnti(isAnti);
							UserInfoApplication.getInstance().setAntiAge(antiAge);
						}
						break;
				}
			}else {
				// Same failure handling as requestDataCallBack: store the error text as the
				// callback message and show it centred.
				AsyncResult<?> result = new AsyncResult(e);
				String callBackMessage = result.getErrorInfo();
				Log.d(TAG, "onRequestResult: "+ result.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
				toast = android.widget.Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), android.widget.Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
		}
	};

}
