/*
 * Shows the current account on the account management screen and routes its three buttons: change
 * password, cancel account and close. The label text depends on the last login type in
 * HySdkLocalCache. Normal login shows the stored login name. Phone login shows the first cached
 * phone number. Phone numbers are masked before display.
 */
package com.welterex.game.sdk.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welterex.game.sdk.R;
import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.common.SdkCommlWebView;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebCfg;

import java.util.ArrayList;
import java.util.HashMap;

//账号管理界面MainView

public class HySdkAccountManageActivity extends BaseActivity implements
		View.OnClickListener {
	
	private static final String TAG = "HySdkAccountManageActivity";
	
	//账号label
	private TextView    accountLabel;
	
	//修改密码按钮
	private Button      changePswBtn;
	
	//注销账号按钮
	private Button      cancelAccount;
	
	//返回按钮
	private Button      closeBtn;
	
	
	
	@Override
	protected void onPause (){
		
		super.onPause();
		
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 
		 // The layout must be set before init, because init's findViewById calls search inside it.
		 setContentView(R.layout.hysdk_user_account_manage);
		 
		 this.init();
	 }
	
	 private void init(){		 
		 
		 //设置相关元素

		 this.accountLabel = (TextView)findViewById(AppConfig.resourceId(this, "accountLabel", "id"));
		 this.changePswBtn = (Button)findViewById(AppConfig.resourceId(this, "changePswBtn", "id"));
		 this.cancelAccount = (Button)findViewById(AppConfig.resourceId(this, "cancelAccount", "id"));
		 this.closeBtn = (Button)findViewById(AppConfig.resourceId(this, "closeBtn", "id"));
		 
		 //设置监听者
		 this.changePswBtn.setOnClickListener(this);
		 this.cancelAccount.setOnClickListener(this);
		 this.closeBtn.setOnClickListener(this);
		 
		 //登陆方式,1--普通登陆,2--手机登陆,3--微信登陆
		 int loginType = HySdkLocalCache.getLastLoginType();
		 // name stays null for any login type other than normal or phone, so the label keeps the
		 // text the layout gives it.
		 String name = null;
		 
		 if (loginType == HySdkLoginType.NORMAL){

		 	 HashMap<String, Object> userInfoHashMap = HySdkLocalCache.getUserInfo(AppConfig.uid);
		 	 // The user info is keyed by AppConfig.uid, so that field must already hold the
		 	 // current user's id.
		 	 name = userInfoHashMap.get("loginAcctName").toString();

			 //手机号特殊处理
			 if(Utils.isMobile(name)){
				 // Masking keeps the first three characters and everything from index 7, and puts
				 // four stars in place of indices 3 to 6: 12345678901 becomes 123****8901.
				 StringBuilder sb = new StringBuilder();

				 //前三位
				 sb.append(name.substring(0,3));
				 sb.append("****");
				 //尾号
				 sb.append(name.substring(7));
				 name = sb.toString();
				 //设置帐号label
				 this.accountLabel.setText(name);
			 }else{
				//设置帐号label
				this.accountLabel.setText(name);
			 }

		 }else if (loginType == HySdkLoginType.PHONE){ 
		 
			 //手机登录
			 ArrayList<String> phoneAccountList = HySdkLocalCache.getPhoneAccountList(false);
			 
			 if (phoneAccountList != null){
				 
				 HashMap<String, Object> phoneUserInfo = HySdkLocalCache
						 .getPhoneUserInfo(HySdkLocalCache
								 .getPhoneAccountList(true).get(0).toString());
				 
				 name = phoneUserInfo.get("phoneNum").toString();
				 // Only numbers longer than ten characters are masked and shown. A shorter number
				 // leaves the label unchanged.
				 if (name != null && name.length() > 10){

					 //处理手机号
					 StringBuilder sb = new StringBuilder();

					 //前三位
					 sb.append(name.substring(0,3));
					 sb.append("****");
					 //尾号
					 sb.append(name.substring(7));
					 name = sb.toString();
					 //设置帐号label
					 this.accountLabel.setText(name);
				 }				 
			 }
		 }//微信登录not have
		 
	 }

	@Override
	public void onClick(View v) {
		
		// 修改密码
		if (v.getId() == AppConfig.resourceId(this, "changePswBtn", "id")) {
 
			Intent intent = new Intent(this, HySdkResetPswActivity.class);
			// The reset screen gets the current account name and password from AppConfig.
			intent.putExtra("cur_account", AppConfig.userName);
			intent.putExtra("cur_pwd", AppConfig.password);
			startActivity(intent);
			
		} else if (v.getId() == AppConfig.resourceId(this, "cancelAccount", "id")) {
			String cancelAccountUrl = WebCfg.CANCEL_PROTOCOL_URL + "?uid="
					+ AppConfig.uid + "&game_id=" + AppConfig.gameId;
			// The web view is started from the context HYSdkManager keeps, not from this activity.
			Intent it = new Intent(HYSdkManager.getIniContext(),
					SdkCommlWebView.class);
			it.putExtra("webUrl", cancelAccountUrl);
			it.putExtra("titleStr", "注销协议");
			it.putExtra("isAddCloseListens", true);
			HYSdkManager.getIniContext().startActivity(it);
			
		}else if (v.getId() == AppConfig.resourceId(this, "closeBtn", "id")) {
 
			finish();
		} 
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
