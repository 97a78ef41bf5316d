/*
 * Shows a sign-in dialog for a returning account, prefilled from stored history, and signs in
 * through HttpRequest. The enter button, the binding link and the user-center link all go through
 * login with different request types. The shared requestDataCallBack saves the session in
 * UserInfoApplication and then, by request type, starts the anti-addiction check, opens a binding
 * dialog or loads the user-center page. existingAccountHandler ends a plain login by notifying the
 * login listener or opening the anti-addiction dialog, then closes this dialog and its host
 * activity. A drop-down of saved accounts lets the user pick or delete one; it is sized once the
 * first layout pass is done.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.UrlInvariant;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.custom.HyperLinkTextView;
import com.mg.usercentersdk.platform.model.UserBean;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.payment.AgentApplication;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.EventHandler;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Dialog that acts as its own click listener for every button; onClick tells the buttons apart by
 * view tag string.
 */
public class ExistingAccountLoginDialog extends Dialog implements View.OnClickListener{
	private String TAG = "MGAndroidSDK";
	private Button mEnterGameButton = null;
	private Button mSwitchAccountButton = null;
	private ImageButton backButton;
	private ImageButton mclose;
	private Activity mWrapperActivity;
	private ImageButton mUseridList = null;
	private View mUsernameContainer = null;
	private EditText mUserid, mPassword;
	private CheckBox mPasswordControl;
	/**
	 * Dialog to re-show when the back button is pressed; null when built with the one-argument
	 * constructor.
	 */
	private Dialog mLastDialog;
	/**
	 * Saved accounts from the store, refilled by setUserList; both the adapter and the item-click
	 * handler index into this list.
	 */
	private List<UserBean> mHistoryList = null;
	private ImageButton mDeleteText;
	private ListView mListView = null;
	/**
	 * Height of the username row in pixels, set by the global layout listener; it stays 0 until
	 * the first layout, and list rows get this height only once it is positive.
	 */
	private int mHeight = 0;
	/**
	 * Holds the most recently shown toast; each message replaces the reference.
	 */
	private Toast toast;
	private TextView mg_sdk_version;
	private HyperLinkTextView bindEmail;
	private HyperLinkTextView userCenter;
    public ExistingAccountLoginDialog(Activity activity){
        super(activity,ResourceManager.mg_sdk_dialog_style);
        mWrapperActivity = activity;
        // The history must be loaded before onCreate, which reads mHistoryList to prefill the
        // fields.
        setUserList();
    }

    public ExistingAccountLoginDialog(Activity activity, Dialog lastDialog){
        super(activity,ResourceManager.mg_sdk_dialog_style);
        this.mLastDialog = lastDialog;
        // Hides the previous dialog at once but keeps a reference to it, so the back button and
        // handler can show or dismiss it later.
        lastDialog.dismiss();
        mWrapperActivity = activity;
        setUserList();
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
        // In this method the no-title feature is requested before setContentView, as Android
        // requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        View appview = inflater.inflate(ResourceManager.mg_sdk_existing_account_login_dialog_xml, null);
        // The content width depends on the orientation stored in UserInfoApplication: a portrait
        // width, or the landscape hint-dialog width otherwise.
        if(UserInfoApplication.getInstance().getmScreenOrientation()== Configuration.ORIENTATION_PORTRAIT){
            setContentView(appview,new ActionBar.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width,ActionBar.LayoutParams.WRAP_CONTENT));
        }else{
            setContentView(appview,new ActionBar.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation,ActionBar.LayoutParams.WRAP_CONTENT));
        }

        mg_sdk_version = (TextView) appview.findViewWithTag("mg_sdk_version");
        mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());
        mEnterGameButton =  (Button) appview.findViewWithTag("enter_game_button");
        mUserid = (EditText) appview.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
        // These values from UserInfoApplication are overwritten below when the saved-account
        // history is not empty.
        mUserid.setText(UserInfoApplication.getInstance().getAccountId());
        mPassword = (EditText) appview.findViewWithTag("mg_sdk_login_dialog_password_edittext");
		mPassword.addTextChangedListener(new CharsWatcher(mPassword));
		mPassword.setText(UserInfoApplication.getInstance().getPassword());
        mPassword.setTypeface(Typeface.DEFAULT);
        mUseridList = (ImageButton) appview.findViewWithTag("mg_sdk_login_dialog_userlist_imagebutton");
        String[] accountList = MGSdkPlatform.getInstance().getStore().getAccountList();
        // The drop-down toggle appears only when more than one account is stored; with zero or one
        // there is nothing to switch to.
        if(null != accountList && accountList.length>1){
            mUseridList.setVisibility(View.VISIBLE);
        }else{
            mUseridList.setVisibility(View.GONE);
        }
        bindEmail = (HyperLinkTextView) this.findViewById(R.id.bindEmail);
        // The binding link shows only when the account has neither an email nor a phone bound; it
        // stays INVISIBLE, not GONE, so the layout keeps its space.
        if (!(MGSdkPlatform.getInstance().getUserInfo().getBindEmail() || MGSdkPlatform.getInstance().getUserInfo().getBindPhone())){
            bindEmail.setVisibility(View.VISIBLE);
        }else{
            bindEmail.setVisibility(View.INVISIBLE);
        }
        bindEmail.cmdHandler.add(new EventHandler.Action() {
            public void execute(Object sender, Object args) {
                // The link's args, for example "bindEmail" or "bindPhone", are kept in a static
                // field that the case-10 branch of the callback reads after login to choose the
                // binding type.
                UserInfoApplication.LOGIN_TYPE_BINDING = args.toString();
                login(10);
            }
        });

        userCenter = (HyperLinkTextView) this.findViewById(R.id.userCenter);

		mListView = (ListView) appview.findViewWithTag("mg_sdk_login_dialog_userlist_listview");
        mUsernameContainer =  appview.findViewWithTag("mg_sdk_login_username_container");
		// Runs after the first layout so the real size of the username row is known. For a row 300
		// px wide and 48 px high, the list becomes 300 wide and 48*2+3 = 99 high, about two rows.
		// The listener removes itself so this sizing happens only once.
		mUsernameContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			public void onGlobalLayout() {
				int width = mUsernameContainer.getWidth();
				int height = mUsernameContainer.getHeight();
 		        mHeight  = height;
 		        RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) mListView.getLayoutParams(); 
 		        linearParams.width = width;
 		        linearParams.height = height*2+3; 
 		        mListView.setLayoutParams(linearParams);
 		        mUsernameContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		    }
		});
		backButton = (ImageButton) appview.findViewWithTag("mg_sdk_btn_back");
        mclose = (ImageButton) appview.findViewWithTag("mg_sdk_modify_login_close");
		// The first history entry wins over the values set from UserInfoApplication above, so the
		// most recent saved account is shown.
		if(mHistoryList.size()>0){
			Log.i(TAG, "mg_sdk_login_oncreate"+mHistoryList.get(0).getUsername());
			mUserid.setText(mHistoryList.get(0).getUsername());
			// Any exception while placing the cursor at the end of the name is swallowed, so the
			// password is still prefilled.
			try{
				mUserid.setSelection(mHistoryList.get(0).getUsername().length());
			}catch (Exception e) {
			}
			if(!mHistoryList.get(0).getPassword().equals("")){
                mPassword.setText(mHistoryList.get(0).getPassword());
			}else{
				mPassword.setText("");
			}
		}
		
		mDeleteText =  (ImageButton) appview.findViewWithTag("mg_sdk_delete_content_text");
		mPasswordControl = (CheckBox) appview.findViewWithTag("mg_sdk_password_control");
		// Checked hides the password; unchecked switches the field to a visible-password input
		// type.
		mPasswordControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					mPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		mSwitchAccountButton =(Button) appview.findViewWithTag("switch_account_button");
		mEnterGameButton.setOnClickListener(this);
		mUseridList.setOnClickListener(this);
		mDeleteText.setOnClickListener(this);
		
		mclose.setOnClickListener(this);
		backButton.setOnClickListener(this);
        mSwitchAccountButton.setOnClickListener(this);
        setUserCenterLink();
	}

    /**
     * Colors the user-center link and makes a click on it log in with the user-center request
     * type; the callback then opens the page.
     */
    void setUserCenterLink(){
        userCenter.setColor("#27AFE7");
        userCenter.cmdHandler.add(new EventHandler.Action() {
            @Override
            public void execute(Object sender, Object args) {
                login(HttpRequest.REQUEST_TYPE_USERCENTER);
            }
        });
    }

	@Override
	public void onClick(View v) {
		
		// Each tag check is its own if, so one click is matched against every branch, but only one
		// tag can match.
		if(v.getTag().equals("mg_sdk_btn_back")){
			// Back re-shows the previous dialog when there is one and closes this one without
			// finishing the activity.
			if(mLastDialog!=null){
				mLastDialog.show();
            }
            this.dismiss();
		}
		
		if (v.getTag().equals("enter_game_button")) {
			login(HttpRequest.REQUEST_TYPE_LOGIN);
		}
		// Close ends the whole flow by finishing the host activity as well.
		if(v.getTag().equals("mg_sdk_modify_login_close")){
            this.dismiss();
            mWrapperActivity.finish();
        }
		if(v.getTag().equals("mg_sdk_delete_content_text")){
			mUserid.setText("");
			mPassword.setText("");
		}
		// Toggles the drop-down; a new adapter is built each time it opens, so deletions made
		// since the last opening are shown.
		if(v.getTag().equals("mg_sdk_login_dialog_userlist_imagebutton")){
			if(mListView.getVisibility()==View.VISIBLE){
				mListView.setVisibility(View.GONE);
			}else{
				mListView.setVisibility(View.VISIBLE);
				setListView();
			}
		}

		// Switch account opens the platform's full login dialog, closes both dialogs and finishes
		// the host activity.
		if (v.getTag().equals("switch_account_button")) {
            MGSdkPlatform.getInstance().loginDialog(mWrapperActivity);
            if (null != mLastDialog)
                mLastDialog.dismiss();
            this.dismiss();
            mWrapperActivity.finish();
        }
	}

    /**
     * Shared by the enter button, the binding link (type 10) and the user-center link; requestType
     * is passed through to the server call and comes back as the callback's type.
     */
    private void login(final int requestType){
        // The typed credentials and account login type are written to UserInfoApplication before
        // validation, so even rejected input is stored there.
        UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
        UserInfoApplication.getInstance().setPassword(mPassword.getText().toString());
        UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
        String userid = mUserid.getText().toString();
        // The network check runs only when both fields are filled; empty input falls through to
        // the empty-field toast below.
        if(!userid.equals("")&&!mPassword.getText().toString().equals("")){
            if(!Utils.isNetworkAvailable(mWrapperActivity)){
                toast = Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
        }
        if(userid.equals("")||mPassword.getText().toString().equals("")){
            toast = Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // The loading dialog stays up until onRequestResult hides it, whether the request succeeds
        // or fails.
        WrapperActivity.getInstance().showLoadingDialog();

        // Sends the values just stored in UserInfoApplication, which match the text fields read
        // above.
        HttpRequest.getInstance().doRequestLogin(UserInfoApplication.getInstance().getAccountId(),
                UserInfoApplication.getInstance().getPassword(), requestType,requestDataCallBack);
    }
    /**
     * Created without a Looper, so it runs on the thread that builds the dialog. It is installed
     * as UserInfoApplication's anti-addiction handler after a plain login; arg1 0 or 1 means
     * success, and 2 opens the anti-addiction dialog. Every message closes this dialog and
     * finishes the host activity.
     */
    private Handler existingAccountHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1 ==0 ||msg.arg1 ==1){
                toast = Toast.makeText(mWrapperActivity,mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // The listener gets the JSON string with userId, token and userName built in the
                // callback.
                if (UserInfoApplication.getInstance().getLoginListener() != null) {
                    UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                }
            }else if(msg.arg1==2){
                MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
                if(null != mLastDialog)
                    mLastDialog.dismiss();
            }
            ExistingAccountLoginDialog.this.dismiss();
            mWrapperActivity.finish();
        }
    };

    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {

        @Override
        public void onRequestResult(int type, int stateCode, Element element,
                                    AsyncError asyncError) {
            // Hides the loading dialog before any branching, so every result closes it.
            WrapperActivity.getInstance().hideLoadingDialog();
            // stateCode 0 means the server answered; any other value is reported through
            // asyncError in the else branch.
            if (stateCode == 0) {
                Message msg = Message.obtain();
                msg.arg1 = type;
                AsyncResult result = XmlParser.ParseUserInfo(element);
                // The JSON and session fields are read back from the platform's UserInfo once
                // parsing reports completion. For example, id "42", token "t" and account "bob"
                // give {"userId":"42","token":"t","userName":"bob"}.
                if (result.getIsCompleted()) {
                    UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
                    String id = userInfo.getId();
                    String token = userInfo.getToken();
                    String userLoginName = userInfo.getAccount();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("userId",id);
                        jsonObject.put("token",token);
                        jsonObject.put("userName",userLoginName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.i(TAG, "login success");
                    UserInfoApplication.getInstance().setUserID(id);
                    UserInfoApplication.getInstance().setUserToken(token);
                    UserInfoApplication.getInstance().setUserLoginName(userLoginName);
                    UserInfoApplication.getInstance().setmCallBackData(jsonObject.toString());
                    UserInfoApplication.getInstance().setLogin(true);
                    UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
                }
                // Runs even when parsing was not completed, so each branch below relies on the
                // session already set.
                switch (type) {
                    case HttpRequest.REQUEST_TYPE_LOGIN:
                        // The handler is set before the check, so the anti-addiction result can
                        // reach existingAccountHandler and close this dialog.
                        UserInfoApplication.getInstance().antiAdditionHandler = existingAccountHandler;
                        HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);
                        break;

                    case 10:
                        // The binding type from the link selects the dialog: "bindEmail" gives
                        // bindType 0 and "bindPhone" gives 1; any other non-empty value does
                        // nothing.
                        if (!UserInfoApplication.LOGIN_TYPE_BINDING.equals("")) {
                            if ("bindEmail".equals(UserInfoApplication.LOGIN_TYPE_BINDING)) {
                                ExistingAccountLoginDialog.this.dismiss();
                                BindEmailDialog bindEmailDialog = new BindEmailDialog(mWrapperActivity, ExistingAccountLoginDialog.this);
                                bindEmailDialog.bindType = 0;
                                bindEmailDialog.show();
                            } else if ("bindPhone".equals(UserInfoApplication.LOGIN_TYPE_BINDING)) {
                                ExistingAccountLoginDialog.this.dismiss();
                                BindEmailDialog bindEmailDialog = new BindEmailDialog(mWrapperActivity, ExistingAccountLoginDialog.this);
                                bindEmailDialog.bindType = 1;
                                bindEmailDialog.show();
                            }

                        }
                        break;

                    case HttpRequest.REQUEST_TYPE_USERCENTER:
                        // The page address is the user-center base URL followed by the app token;
                        // it opens inside the link view.
                        String url = UrlInvariant.GetUserCenterUrl() + MGSdkPlatform.getInstance().getAppInfo().getToken();
                        userCenter.navigationTo(url);
                        break;
                }
            } else {
                // The async error is wrapped so its message can be stored as the callback message
                // and shown as a centered toast.
                AsyncResult ret = new AsyncResult<JSONObject>(asyncError);
                ret.getErrorInfo();
                Log.d(TAG, "onRequestResult: " + ret.getErrorInfo());
                UserInfoApplication.getInstance().setmCallBackMessage(ret.getErrorInfo());
                toast = Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    };
    private static void getTime(){
        if(Math.abs(System.currentTimeMillis()-
                UserInfoApplication.getInstance().startTime)>5000){
            AgentApplication.getInstance().onTerminate();
        }else{
            getTime();
        }
    }
    /**
     * Reloads the saved accounts from the store and shares the list with UserInfoApplication;
     * called at construction and after an account is deleted.
     */
    private void setUserList(){
		mHistoryList = new ArrayList<UserBean>();
        mHistoryList = MGSdkPlatform.getInstance().getStore().queryUserBean();
		UserInfoApplication.getInstance().setUserList(mHistoryList);
	}


	/**
	 * Each opening binds a new adapter over the current history and an item-click handler that
	 * fills both fields.
	 */
	private void setListView(){
		MyAdapter adapter = new MyAdapter(mWrapperActivity);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mUserid.setText(mHistoryList.get(position).getUsername());
                mUserid.setSelection(mHistoryList.get(position).getUsername().length());
                // An empty stored password clears the field, so the previous account's password is
                // not left behind.
                if (!mHistoryList.get(position).getPassword().equals("")) {
                    mPassword.setText(mHistoryList.get(position).getPassword());
                } else {
                    mPassword.setText("");
                }
                mListView.setVisibility(View.GONE);
            }
		});
	}
	/**
	 * Caches the row views so a recycled row skips repeated tag lookups.
	 */
	public final class ViewHolder {
		public  ImageView imageView;
		public  TextView userName;
		public  ImageButton button;
		public  ImageButton mDeleteImg;
	}

	/**
	 * Adapter over mHistoryList with one row per saved account; it reads the outer dialog's fields
	 * directly.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ViewHolder holder =null;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The row count follows whatever list mHistoryList refers to when this is called.
			return mHistoryList.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated and their views cached in a ViewHolder stored as the row's
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(ResourceManager.mg_sdk_login_dialog_userlist_xml, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewWithTag("mg_sdk_history_logo_imageview");
                holder.userName = (TextView) convertView.findViewWithTag("mg_sdk_login_dialog_user_account");
                holder.button = (ImageButton) convertView.findViewWithTag("mg_sdk_username_del_button");
                holder.mDeleteImg = (ImageButton) convertView.findViewWithTag("mg_sdk_username_del_button");
                convertView.setTag(holder);
                // Rows match the username row height only after the layout listener has measured
                // it; before that the inflated layout's own height is used.
                if (mHeight > 0) {
                    AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, mHeight);
                    convertView.setLayoutParams(absParams);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.userName.setText(mHistoryList.get(position).getUsername());
            // The marker image shows only on the row whose name equals the text in the username
            // field.
            if (holder.userName.getText().toString().equals(mUserid.getText().toString())) {
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
            // Delete hides the list, removes the account from the store and reloads mHistoryList;
            // the list shows the change the next time it is opened.
            holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d(TAG, "点击删除账号按钮");
                    mListView.setVisibility(View.GONE);
                    MGSdkPlatform.getInstance().getStore().deleteAccount(mHistoryList.get(position).getUsername());
                    setUserList();
                }
            });


			 return convertView;
		}
	}

	/**
	 * Back acts like switch account: it opens the platform login dialog, closes both dialogs and
	 * finishes the host activity, then still passes the key to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MGSdkPlatform.getInstance().loginDialog(mWrapperActivity);
			if (null!=mLastDialog) mLastDialog.dismiss();
            this.dismiss();
            mWrapperActivity.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
