/*
 * Shows the account-and-password login screen and pre-fills it with the most recently cached
 * account. It drives three sign-in paths: password login through WebManager.startLogon, WeChat
 * login through WechatSdkManager and then WebManager.startWechatLogin, and hand-offs to the
 * registration, phone login and password recovery screens, each of which finishes this activity. A
 * single onClick handles every tap by comparing view ids that are looked up by name at runtime
 * through AppConfig.resourceId. The shared loadingLockDialog covers the screen while a request
 * runs. A server reply with code 1 is cached locally and passed to
 * HYSdkManager.handleLoginSuccess, and then the activity closes.
 */
package com.welterex.game.sdk.user;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkLangs;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HyGameSdkCallback;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.common.LoadingLockView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;
import com.welterex.game.sdk.web.WebThreadTask;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "user_LoginActivity";
    /**
     * Static reference that onCreate sets to the most recently created instance.
     */
    public static LoginActivity _instance;
	private EditText edit_user, edit_psw;
	private Button loginBtn, one_key_reg_tips_img, phone_login_tips_img;

	private TextView tvRegister;
	private TextView find_pwd;
	private LoadingLockView loadingLockDialog;
	private TextView tv_user_proto;
	private TextView tv_privacy_proto;
	private Rect mRectSrc;
	private PopupAdapter adapter;
	private PopupWindow popupWindow;
	/**
	 * Last restored or entered credentials; the login branch of onClick overwrites them from the
	 * edit fields just before sending.
	 */
	private String userName = "";
	private String passWord = "";
	/**
	 * Password of the account picked from the dropdown, kept apart from passWord.
	 */
	private String getPwd;
	private ImageView upBtn;
	private ImageView password_show;
	private ListView myListView;
	/**
	 * True while the dropdown arrow is turned 180 degrees; it makes each rotation animation run
	 * once per popup open and close.
	 */
	private boolean isrotate = false;
	/**
	 * Whether the password field currently shows its text in the clear.
	 */
	private boolean eye_ischeck = false;
	/**
	 * Mirrors the saved user-agreement consent; password login is refused while this is false.
	 */
	private boolean isagree=false;

	private int loginMode = 2;
	/**
	 * Cached with each successful password login; nothing in this class assigns it, so it stays
	 * empty here.
	 */
	private String loginTick="";

	/**
	 * Counts login calls for the log; because it is static, the count carries across activity
	 * instances.
	 */
	private static int times=1;

	/**
	 * The running password login request, kept so the loading dialog's listener can cancel it.
	 */
	private WebThreadTask loginTask;
	private HyGameSdkCallback loginCallbackFunc;
	private TextView show_phone_login_view_label;
	private ImageView chk_is_agree_proto;

	private HySdkCustomDialog delAccountDialog;
	private Button wechat_login_btn;

	@Override
	protected void onPause() {
		super.onPause();

	}

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_instance = this;
		// The layout is looked up by name, so a layout with that name must exist for
		// setContentView to succeed.
		setContentView(AppConfig.resourceId(this, "hysdk_normal_login", "layout"));
		timer = new Timer();
		// init must come after setContentView because it looks up views in that layout.
		init();


		// The list is fetched with false only for the null test, then with true to read its first
		// entry, whose cached loginAcctName and pwd fill the form.
		if (HySdkLocalCache.getAccountList(false) != null) {

			HashMap<String, String> infoHashMap = HySdkLocalCache.getUserInfo(HySdkLocalCache.getAccountList(true).get(0).toString());
			userName=infoHashMap.get("loginAcctName");
			passWord=infoHashMap.get("pwd");
			AppConfig.userName=userName;

			setLoginView("sy_user_round",userName,passWord,true,true,true);
		}

		// Any positive stored value counts as earlier consent, so the checkbox starts ticked.
		int isAgreeProto = HySdkLocalCache.getIsAgreeUserProto();
		if(isAgreeProto>0){
			isagree = true;
			chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
		}

	}

	/**
	 * Writes the given credentials into both fields, then applies the three flags in order: eye
	 * icon focusable, eye icon clickable, and password field focusable in touch mode.
	 */
	private void setLoginView(String tickIcon, String username, String password,
							  boolean focusable,boolean clicks,boolean focus){
		edit_user.setText(username);
		edit_psw.setText(password);
		password_show.setFocusable(focusable);
		password_show.setClickable(clicks);
		edit_psw.setFocusableInTouchMode(focus);
	}


	/**
	 * Binds each view by name and sends its clicks to this activity's onClick; a name missing from
	 * the layout makes findViewById return null, and the setOnClickListener call on that view
	 * would then throw.
	 */
	private void init() {
	    Log.d(TAG, "init()");
		chk_is_agree_proto=findViewById(AppConfig.resourceId(this, "chk_is_agree_proto", "id"));
		tv_user_proto=findViewById(AppConfig.resourceId(this, "tv_user_proto", "id"));
		tv_privacy_proto=findViewById(AppConfig.resourceId(this, "tv_privacy_proto", "id"));
		upBtn = (ImageView) findViewById(AppConfig.resourceId(this, "user_up", "id"));
		find_pwd = (TextView) findViewById(AppConfig.resourceId(this, "find_pwd", "id"));

		loginBtn = (Button) findViewById(AppConfig.resourceId(this, "login", "id"));
		edit_user = (EditText) findViewById(AppConfig.resourceId(this, "edit_user", "id"));
		edit_psw = (EditText) findViewById(AppConfig.resourceId(this, "edit_pwd", "id"));
		password_show = (ImageView) findViewById(AppConfig.resourceId(this, "password_show", "id"));
		wechat_login_btn=(Button)findViewById(AppConfig.resourceId(this,"wechat_login_btn","id"));

		one_key_reg_tips_img=(Button)findViewById(AppConfig.resourceId(this,"one_key_reg_tips_img","id"));
		phone_login_tips_img=(Button)findViewById(AppConfig.resourceId(this,"phone_login_tips_img","id"));

		one_key_reg_tips_img.setOnClickListener(this);
		phone_login_tips_img.setOnClickListener(this);
		chk_is_agree_proto.setOnClickListener(this);
		tv_user_proto.setOnClickListener(this);
		tv_privacy_proto.setOnClickListener(this);

		upBtn.setOnClickListener(this);
		find_pwd.setOnClickListener(this);

		loginBtn.setOnClickListener(this);
		edit_user.setOnClickListener(this);
		password_show.setOnClickListener(this);
		wechat_login_btn.setOnClickListener(this);
		edit_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//密码不可见
	}

	/**
	 * Resolves each candidate id by name on every tap and runs the first branch that matches; a
	 * view that matches no branch does nothing.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()== AppConfig.resourceId(this, "register", "id")){
			//显示注册页面
			tvRegister.setClickable(false);
			HYSdkManager.showRegView();
			finish();
		}else if(v.getId()== AppConfig.resourceId(this, "one_key_reg_tips_img", "id")){
			//注册按钮的点击事件
			HYSdkManager.showRegView();
			finish();
		}else if(v.getId()==AppConfig.resourceId(this,"phone_login_tips_img","id")){
			//跳转到手机号快捷登录界面。

			Intent intent = new Intent(LoginActivity.this, HySdkPhoneLoginActivity.class);
			Bundle b = new Bundle();
			intent.putExtras(b);
			startActivity(intent);

			//移除当前用户登录窗口。
			finish();

		} else if (v.getId() == AppConfig.resourceId(this, "find_pwd", "id")) {
			startActivity(new Intent(this, HySdkForgetPswActivity.class));
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "edit_user", "id")) {

		} else if (v.getId() == AppConfig.resourceId(this, "login", "id")) {
			// The request goes ahead only when verfy returns false for the two fields; after that,
			// the consent flag decides between the agreement prompt and sending.
			if(!verfy(edit_user, edit_psw)) {
				if(!isagree) {
					showMsg("请认真阅读并同意用户协议");
					// The agree button saves consent and ticks the box but does not send the
					// login, so the user must tap login again.
					AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
					alert.setTitle("温馨提示");
					alert.setMessage("请认真阅读并同意用户协议");
					//确定按钮功能
					alert.setPositiveButton("同意协议", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							HySdkLocalCache.saveIsAgreeUserProto(1);
							isagree = true;
							chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
							dialog.dismiss();
						}
					});

					alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = alert.create();
					dialog.show();
				}else{
					// The button is switched back on at the end of this same branch, before any
					// reply arrives.
					loginBtn.setClickable(false);
					userName = edit_user.getText().toString();
					passWord = edit_psw.getText().toString();
					// The request starts before the loading dialog is built; login's reply
					// handlers dismiss loadingLockDialog only when it is non-null.
					login(userName,passWord,"4","");
					//加载一个进度消息框
					loadingLockDialog = new LoadingLockView(
							LoginActivity.this,
							AppConfig.resourceId(LoginActivity.this, "Sj_MyDialog", "style"), new LoadingLockView.DialogListener(){
						@Override
						public void onClick() {
							//请求被中断后的操作
							if(loginTask!=null){loginTask.cancel(true);}

							return;
						}
					});
					// The reply handlers in login dismiss this dialog, and its own listener
					// cancels loginTask.
					loadingLockDialog.show();
					loadingLockDialog.setCancelable(false);
					loginBtn.setClickable(true);
				}
			}
		} else if (v.getId() == AppConfig.resourceId(this, "user_up", "id")) {
			// The dropdown opens only when a cached account exists; otherwise a prompt to log in
			// is shown.
			if (HySdkLocalCache.isHaveLocalAccount()) {
				// initPopWindow rebuilds the popup on every open and measures mRectSrc, which the
				// position math below depends on.
				initPopWindow();
				// Places the popup at the bottom-left corner of the pop view. For example, with
				// left 100, top 200, width 400 and height 80: centerX 300 minus 200 gives x 100,
				// and centerY 240 plus 40 gives y 280.
				int posX = mRectSrc.centerX() - mRectSrc.width() / 2;
				int posY = mRectSrc.centerY() + mRectSrc.height() / 2;
				popupWindow.showAtLocation((View) findViewById(AppConfig.resourceId(this, "pop", "id")), Gravity.NO_GRAVITY, posX, posY);
				if (!isrotate) {
					isrotate = true;
					ObjectAnimator animator = ObjectAnimator.ofFloat(upBtn, "rotation", 0f, 180f);
					animator.setDuration(500);
					animator.start();
				}

			}else{
				showMsg("亲,快点登录吧!");
			}
		} else if(v.getId()==AppConfig.resourceId(this,"password_show","id")){
			// Switches the input type between visible and masked password and swaps the eye icon
			// to match.
			if(!eye_ischeck){
				eye_ischeck=true;
				edit_psw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
			}else{
				eye_ischeck=false;
				edit_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
			}
		} else if(v.getId() == AppConfig.resourceId(this, "back", "id")){

			finish();
		}
		else if(v.getId()==AppConfig.resourceId(this,"chk_is_agree_proto","id")){
			// Each tap flips consent and saves it as 1 or 0, which onCreate reads back on the next
			// launch.
			if(!isagree){
				isagree = true;
				HySdkLocalCache.saveIsAgreeUserProto(1);
				chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_on", "drawable", getPackageName()));
			}else{
				isagree = false;
				HySdkLocalCache.saveIsAgreeUserProto(0);
				chk_is_agree_proto.setBackgroundResource(getResources().getIdentifier("hysdk_new_ckbox_off", "drawable", getPackageName()));
			}
		}

		else if(v.getId()==AppConfig.resourceId(this,"tv_user_proto","id")){
			HYSdkManager.showUserProtoView();
		}else if(v.getId()==AppConfig.resourceId(this,"tv_privacy_proto","id")){
			HYSdkManager.showPrivacyAgreementView();
		}else if(v.getId()==AppConfig.resourceId(this,"show_phone_login_view_label","id")){
			Intent intent = new Intent(LoginActivity.this, HySdkPhoneLoginActivity.class);
			Bundle b = new Bundle();
			intent.putExtras(b);
			startActivity(intent);

			//移除当前用户登录窗口。
			finish();
		}else if(v.getId()==AppConfig.resourceId(this,"wechat_login_btn","id")){
			//微信授权登录
			WechatSdkManager.wxLogin(new WechatLoginCallbackInterface() {
				@Override
				public void onWechatLoginResult(int ret, String code) {
					// Only ret 1 continues to the server; WechatSdkManager passes 1 together with
					// the authorization code when authorization succeeds.
					if(ret==1){
						//获取到了相关code 码
						Log.e("LoginActivity", "wxCode received");
						handleWXLoginSuc(code);
					}
				}
			});
		}
	}

	/**
	 * Same effect as setLoginView with empty strings and all three flags true.
	 */
	private void resetLoginView(){
		edit_user.setText("");
		edit_psw.setText("");
		password_show.setFocusable(true);
		password_show.setClickable(true);
		edit_psw.setFocusableInTouchMode(true);
	}

	/**
	 * Builds a new popup each time: it measures the pop view's on-screen rect, fills a list from
	 * the cached accounts, and wires up selection, deletion and the arrow reset on dismiss.
	 */
	private void initPopWindow() {
		mRectSrc = new Rect();
		View ll = findViewById(AppConfig.resourceId(this, "pop", "id"));
		ll.getGlobalVisibleRect(mRectSrc);
		View view = LayoutInflater.from(this).inflate(AppConfig.resourceId(this, "hysdk_pop_win_land", "layout"), null);
		// A touch that reaches the popup's root view closes the popup; returning false leaves the
		// event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		adapter = new PopupAdapter(this, HySdkLocalCache.getAccountList(true),new PopupAdapter.MyClickListener() {
			@Override
			public void clickListener(View view) {
				// The delete control's tag holds its row index in the cached account list, so that
				// list must be in the same order as the adapter's rows.
				final String accountName=""+HySdkLocalCache.getAccountList(true).get((Integer)view.getTag());

				delAccountDialog = new HySdkCustomDialog(
						LoginActivity.this,
						"");
				delAccountDialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
					@Override
					public void onClick(View v, String s, String s1) {
						popupWindow.dismiss();
						HashMap<String, String> infoHashMap = HySdkLocalCache.getUserInfo(accountName);
						String userNameCheck=infoHashMap.get("userName");
						String nickNameCheck=infoHashMap.get("mnickName");

						// Clears the form when the account being deleted is the one on screen,
						// matched by either its cached userName or mnickName.
						if (edit_user.getText().toString().equals(userNameCheck)) {
							resetLoginView();
						}else if(edit_user.getText().toString().equals(nickNameCheck)){
							resetLoginView();
						}
						// The entry's info is read above, before the entry is removed here.
						HySdkLocalCache.removeAccount(accountName);
						delAccountDialog.dismiss();
					}
				});

				delAccountDialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
					@Override
					public void onClick(View v, String s, String s1) {
						delAccountDialog.dismiss();
					}
				});

				delAccountDialog.show();

				delAccountDialog.setDialogtext("是否删除账号记录");
			}
		});

		myListView = (ListView) view.findViewById(AppConfig.resourceId(this, "poplist", "id"));
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//点击下拉框，改变登录界面的编辑框显示
				HashMap<String, String> infoHashMap = HySdkLocalCache.getUserInfo(""+HySdkLocalCache.getAccountList(true).get(position));
				userName=infoHashMap.get("loginAcctName");
				getPwd=infoHashMap.get("pwd");
				setLoginView("sy_user_round",userName,getPwd,true,true,true);
				popupWindow.dismiss();
			}
		});
		// The popup is as wide as the pop view and four times as tall; a 400 by 80 rect gives 400
		// by 320.
		popupWindow = new PopupWindow(view, mRectSrc.width(), mRectSrc.height() * 4);
		// Focusable so the popup receives key and touch input while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(AppConfig.resourceId(this, "Sj_mypopwindow_anim_style", "style"));
		popupWindow.setWidth(mRectSrc.width());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Turns the arrow from 180 to 360 degrees, which looks the same as 0, so the next
				// open can animate from 0 again.
				if (isrotate) {
					isrotate = false;
					ObjectAnimator animator = ObjectAnimator.ofFloat(upBtn, "rotation", 180f, 360f);
					animator.setDuration(500);
					animator.start();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	/**
	 * Dismisses any dialog still open so none outlives the activity window, then cancels the
	 * timer.
	 */
	@Override
	protected void onDestroy() {
	    Log.d(TAG, "onDestroy");
		super.onDestroy();
		if(loadingLockDialog != null) {
			loadingLockDialog.dismiss();
		}
		if(delAccountDialog != null) {
			delAccountDialog.dismiss();
		}
		timer.cancel();
	}
	
	/**
	 * Sends user and pass through WebManager.startLogon and keeps the task in loginTask for
	 * cancellation; nickName is logged and is cached on success.
	 */
	public void login(final String user, final String pass, final String logintype, final String nickName) {

		Log.d("调用接口次数",""+times);
		times=times+1;
		Log.d(TAG, "welterex_login:"+user+";"+"nickName:"+nickName);
		loginTask = WebManager.startLogon("", "", user, pass, "","",1, new WebThreadListener() {

			@Override
			public void onSuccess(Object result) {
				Log.d(TAG, "login-onSuccess,obj=" + result);
				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}

				// getInt and getString throw JSONException when code or msg is missing; that
				// exception is only printed, so after the dialog is dismissed the screen stays as
				// it was.
				JSONObject obj = (JSONObject) result;
				try {
					int retCode=obj.getInt("code");
					String retMsg=obj.getString("msg");
					// Code 1 is success; any other code goes to the failure branch.
					if (obj != null && retCode==1) {
						JSONObject data=obj.getJSONObject("data");
						AppConfig.password = pass;
						String uid=data.getString("uid");
						String mobile=data.getString("mobile");
						String loginName=data.getString("user_name");
						// Seconds since the epoch as text; for example, 12345678 ms becomes
						// "12345".
						final String now = Long.toString(System.currentTimeMillis() / 1000L);

						// Caches the uid, the entered password, loginTick, the server's user name,
						// type "4", nickName, the time, and the account text currently in the user
						// field.
						HySdkLocalCache.savePreferenceData(uid,pass,"",loginTick,loginName,"4",nickName+"",now,edit_user.getText().toString());

						HySdkLocalCache.saveLastLoginType(HySdkLoginType.NORMAL);

						// The reply data goes to the SDK manager before the activity finishes.
						HYSdkManager.handleLoginSuccess(data,retMsg);

						finish();
					} else {
						// A failed reply resets the age and certification values in AppConfig
						// before the game is notified.
						AppConfig.userAge = 1;
						AppConfig.isCertified = 0;
						Log.d(TAG, "登录出错了");
						runOnUiThread(new Runnable() { @Override public void run() {
						Log.d(TAG, "FLAG_FAIL");
						if (loadingLockDialog != null) {
							loadingLockDialog.dismiss();
						}

						// The game's registered "login" callback, if there is one, receives the
						// server message as the failure reason.
						loginCallbackFunc = HYSdkManager.getGameSdkCallback("login");

						if (loginCallbackFunc != null) {
							loginCallbackFunc.onFail(retMsg);
						}
						showMsg(retMsg);
						}});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(int statusCode) {
				runOnUiThread(new Runnable() { @Override public void run() {
				Log.d(TAG, "FLAG_REQUEST_ERROR");
				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}
				showMsg("网络连接失败，请检查您的网络连接");
				}});
			}
		});
	}

	/**
	 * 微信登录流程，用微信授权返回的code执行登录逻辑。
	 * @param wxCode 微信授权返回的code
	 */
	public void handleWXLoginSuc(String wxCode){
		// Builds the loading dialog only if none exists yet, so a dialog left over from an earlier
		// password attempt is shown again.
		if (loadingLockDialog == null) {
			// 加载一个进度消息框
			loadingLockDialog = new LoadingLockView(
					LoginActivity.this,
					AppConfig.resourceId(LoginActivity.this, "Sj_MyDialog", "style"), new LoadingLockView.DialogListener() {
				@Override
				public void onClick() {
					// 请求被中断后的操作
					if (loginTask != null) {
						loginTask.cancel(true);
					}
				}
			});
		}
		loadingLockDialog.show();
		loadingLockDialog.setCancelable(false);
		Log.e("wxcode", "start wechat login");
		// Exchanges the WeChat authorization code through WebManager.startWechatLogin; the reply
		// is checked the same way as in the password login.
		WebManager.startWechatLogin(wxCode, new WebThreadListener() {
			@Override
			public void onSuccess(Object obj) {
				Log.d(TAG, "wechat-login-onSuccess");
				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}

				JSONObject responseJsonObj = (JSONObject) obj;
				try {
					int retCode=responseJsonObj.getInt("code");
					String retMsg=responseJsonObj.getString("msg");
					// On code 1 the last login type is recorded as WECHAT, and the token, uid and
					// user name are cached with an empty nickname and area code.
					if (responseJsonObj != null && retCode==1) {
						JSONObject data=responseJsonObj.getJSONObject("data");
						HySdkLocalCache.saveLastLoginType(HySdkLoginType.WECHAT);
						String token=data.getString("token");
						String uid=data.getString("uid");
						String loginName=data.getString("user_name");
						String nickname="";
						String area_code="";
						final String now = Long.toString(System.currentTimeMillis() / 1000L);
						HySdkLocalCache.saveWechatLoginInfo(uid,"",token,loginName,nickname,area_code,now);
						HYSdkManager.handleLoginSuccess(data,retMsg);
						finish();
					} else {
						AppConfig.userAge = 1;
						AppConfig.isCertified = 0;
						Log.d(TAG, "登录出错了");
						runOnUiThread(new Runnable() { @Override public void run() {
						Log.d(TAG, "FLAG_FAIL");
						if (loadingLockDialog != null) {
							loadingLockDialog.dismiss();
						}

						loginCallbackFunc = HYSdkManager.getGameSdkCallback("login");

						if (loginCallbackFunc != null) {
							loginCallbackFunc.onFail(retMsg);
						}
						showMsg(retMsg);
						}});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int arg0) {
				// The network error text here comes from a localized string resource, not a fixed
				// message.
				runOnUiThread(new Runnable() { @Override public void run() {
				Log.d(TAG, "FLAG_REQUEST_ERROR");
				if (loadingLockDialog != null) {
					loadingLockDialog.dismiss();
				}
				showMsg(HYSdkLangs.getStringByResId(R.string.hysdk_network_error));
				}});
			}
		});
	}
}
