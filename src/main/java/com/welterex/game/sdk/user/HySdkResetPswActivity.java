/*
 * Lets the signed-in user change their password. onCreate keeps two Intent extras, and init binds
 * the views, masks both password fields and fills a read-only account field based on the last
 * login type. onClick either closes the screen, toggles one password field between hidden and
 * visible, or validates the input and sends the change to the server. On a code 1 reply, the new
 * token goes into AppConfig, and the cached normal or phone account record is saved again with the
 * new password, token and time. A toast is then shown and the screen closes.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HySdkResetPswActivity extends BaseActivity implements View.OnClickListener{
	
	private Button cancel_btn;
	private Button cfm_btn;
	private EditText userNameEdit;
	private ImageView password_show;
	private ImageView new_password_show;
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	
	/**
	 * Eye toggle states for the old and new password fields; false means the text is masked, which
	 * matches the input types set in init.
	 */
	private boolean eye_ischeck=false;
	private boolean new_psw_eye_ischeck=false;
	/**
	 * curUserName and oldPwd start from Intent extras, but on confirm they are overwritten by
	 * AppConfig.userName and the old password field.
	 */
	private String curUserName;
	private String oldPwd;
	private String newPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this, "hysdk_change_psw_activity", "layout"));  
        Intent intent = getIntent();
        curUserName = intent.getStringExtra("cur_account");
        oldPwd = intent.getStringExtra("cur_pwd");

        init();
        
	}
	
	private void init() {
		cancel_btn = (Button)findViewById(AppConfig.resourceId(this, "cancel_btn", "id"));
		cfm_btn = (Button)findViewById(AppConfig.resourceId(this, "cfm_change_btn", "id"));
        password_show = (ImageView)findViewById(AppConfig.resourceId(this, "password_show", "id"));
        new_password_show = (ImageView)findViewById(AppConfig.resourceId(this, "new_password_show", "id"));
        oldPwdEdit = (EditText)findViewById(AppConfig.resourceId(this, "edit_old_psw", "id"));
        newPwdEdit = (EditText)findViewById(AppConfig.resourceId(this, "edit_new_pwd", "id"));
        userNameEdit = (EditText)findViewById(AppConfig.resourceId(this, "edit_user", "id"));
        // The account field is for display only: it cannot take focus by touch.
        userNameEdit.setFocusableInTouchMode(false);
        oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        
        cancel_btn.setOnClickListener(this);
        password_show.setOnClickListener(this);
        new_password_show.setOnClickListener(this);
        cfm_btn.setOnClickListener(this);
        
        int lastLoginType = HySdkLocalCache.getLastLoginType();
        // Normal accounts show the cached loginAcctName. A name that passes Utils.isMobile keeps
        // its first three characters and everything from index 7, e.g. 13812345678 becomes
        // 138****5678.
        if(lastLoginType == HySdkLoginType.NORMAL) {
        	HashMap hashMap = HySdkLocalCache.getUserInfo(AppConfig.uid);
        	String userName = hashMap.get("loginAcctName").toString();
            // mask the middle digits of a phone number account
            if(Utils.isMobile(userName)) {
            	String userName_enc = userName.substring(0, 3)+"****"+userName.substring(7);
            	userNameEdit.setText(userName_enc);
            }else {
            	userNameEdit.setText(userName);
            }
        }else if(lastLoginType == HySdkLoginType.PHONE) {
        	if(HySdkLocalCache.getPhoneAccountList(false) != null) {
                List<Object> objectList = HySdkLocalCache.getPhoneAccountList(true);
                HashMap hashMap = HySdkLocalCache.getPhoneUserInfo(objectList.get(0).toString());
                String phoneNum = hashMap.get("phoneNum").toString();
                // A phone number is shown only when it has at least 11 characters, which keeps
                // both substring calls in range; shorter numbers leave the field empty.
                if(phoneNum != null && phoneNum.length() > 10) {
                	String userName_enc = phoneNum.substring(0, 3)+"****"+phoneNum.substring(7);
                	userNameEdit.setText(userName_enc);                	
                }

            }
        }
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == AppConfig.resourceId(this, "cancel_btn", "id")) {
			finish();
		}else if(v.getId() == AppConfig.resourceId(this, "password_show", "id")) {
			if(!eye_ischeck) {
                eye_ischeck=true;
                oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
            }else {
                eye_ischeck=false;
                oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
            }
		}else if(v.getId() == AppConfig.resourceId(this, "new_password_show", "id")) {
			if(!new_psw_eye_ischeck) {
                new_psw_eye_ischeck=true;
                newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                new_password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_show", "drawable", getPackageName()));
            }else {
                new_psw_eye_ischeck=false;
                newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new_password_show.setBackgroundResource(getResources().getIdentifier("hysdk_new_eyes_hide", "drawable", getPackageName()));
            }
		}else if(v.getId() == AppConfig.resourceId(this, "cfm_change_btn", "id")) {
			
			// Checks stop at the first failure: an empty account name gets a toast, while a failed
			// Utils.verifyPsw check just returns with no message from this code.
			curUserName = AppConfig.userName;
			oldPwd = oldPwdEdit.getText().toString();
			newPwd = newPwdEdit.getText().toString();
			
			if(curUserName == null || curUserName.length() == 0) {
				Utils.showToast("账号名不能为空");
				return;
			}
			
			if(!Utils.verifyPsw(oldPwd)) {
				return;
			}
			
			if(!Utils.verifyPsw(newPwd)) {
				return;
			}
			
			WebManager.startChangePassword(this,curUserName,oldPwd,newPwd,new WebThreadListener() {

				@Override
				public void onSuccess(Object obj) {
					try {
						JSONObject mJson = (JSONObject)obj;
						String msg = mJson.getString("msg");
						int code = mJson.getInt("code");
						// On code 1 the reply's data must hold a token; it replaces
						// AppConfig.token before the cache is rewritten, so both hold the same
						// token.
						if(code ==1) {
							String token = mJson.getJSONObject("data").getString("token");
							AppConfig.token = token;
		                    int lastLoginType = HySdkLocalCache.getLastLoginType();
		                    // Each branch saves the current cached record again, with only the
		                    // password, token and timestamp replaced; for any last login type
		                    // other than NORMAL or PHONE, nothing is cached.
		                    if(lastLoginType == HySdkLoginType.NORMAL) {
		                        HashMap hashMap = HySdkLocalCache.getUserInfo(AppConfig.uid);
		                        String phoneNum = hashMap.get("phoneNum").toString();
		                        String account = hashMap.get("account").toString();
		                        String userName = hashMap.get("userName").toString();
		                        long timestamp = System.currentTimeMillis() / 1000;
		                        String timeStampStr = Long.toString(timestamp);
		                        String loginType = hashMap.get("loginType").toString();
		                        String nickName = hashMap.get("mnickName").toString();
		                        String loginAcctName = hashMap.get("loginAcctName").toString();
		                        HySdkLocalCache.savePreferenceData(account, newPwd, phoneNum, token, userName, loginType, nickName, timeStampStr, loginAcctName);
		                        
		                    }else if(lastLoginType == HySdkLoginType.PHONE) {
		                        // Phone accounts use the first entry of the cached list, the same
		                        // entry init showed in the account field.
		                        if(HySdkLocalCache.getPhoneAccountList(false) != null) {
		                            List<Object> objectList = HySdkLocalCache.getPhoneAccountList(true);
		                            HashMap hashMap = HySdkLocalCache.getPhoneUserInfo(objectList.get(0).toString());
		                            String phoneNum = hashMap.get("phoneNum").toString();
		                            String account = hashMap.get("account").toString();
		                            String userName = hashMap.get("userName").toString();
		                            long timestamp = System.currentTimeMillis() / 1000;
		                            String timeStampStr = Long.toString(timestamp);
		                            String loginType = hashMap.get("loginType").toString();
		                            String nickName = hashMap.get("mnickName").toString();
		                            HySdkLocalCache.savePhoneLoginPreferenceData(phoneNum, account, newPwd, token, userName, loginType, nickName, timeStampStr);
		                        }
		                    }
		                    // The toast and finish run on the UI thread; finish runs only on
		                    // success, so the screen stays open after a refused change.
		                    runOnUiThread(new Runnable() { @Override public void run() {
							Utils.showToast(msg);
							finish();
			                }});
						}else {
							runOnUiThread(new Runnable() { @Override public void run() {
							Utils.showToast(msg);
			                }});
						}
					}catch(Exception e) {
						
					}

				}

				@Override
				public void onError(int errorCode) {
					
				}});
		}
		
	}

}
