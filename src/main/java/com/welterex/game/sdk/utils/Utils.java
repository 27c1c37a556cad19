/*
 * Static helpers used across the SDK: building signature and quoted key/value strings from maps,
 * and reading the app name, version code and package name from the context held by HYSdkManager.
 * They also check account, password and phone input with regular expressions, and show toasts and
 * a loading dialog. The dialog is one static instance, created on the first show and reused
 * afterward, so showLoadingDialog and hideLoadingDialog always act on the same object.
 */
package com.welterex.game.sdk.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.LoadingLockView;
import com.welterex.game.sdk.config.AppConfig;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {



	private static final String LOGTAG = "Utils";
	private static final String ENCODING_UTF8 = "UTF-8";
	/**
	 * Created lazily by showLoadingDialog with the context current at that first call, then kept
	 * for all later calls.
	 */
	private static LoadingLockView loadingDialog;

	public static String mapToJsonString(HashMap<String, Object> map){
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		StringBuffer jsonStr = new StringBuffer();
		jsonStr.append("{");
		while(it.hasNext()){
			Map.Entry<String,Object> entry = it.next();
			// Each value is written inside quotes by string concatenation, so {n=1} becomes
			// {"n":"1"}. Entries follow the HashMap's iteration order.
			jsonStr.append("\"" + entry.getKey() + "\":" + "\"" + entry.getValue() + "\"");
			if(it.hasNext()){
				jsonStr.append(",");
			}
		}
		jsonStr.append("}");
		return jsonStr.toString();
	}

	/**
	 * 获取校正后的时间戳,单位为秒
	 * @return 秒值
	 */
	public static long getCurrentTimeSeconds(){
		// Subtracts the stored offset from local seconds: a local time of 1000 s with
		// Server_DeltaTime 30 gives 970.
		return System.currentTimeMillis()/1000 - AppConfig.Server_DeltaTime;
	}

	public static String sha1Encode(HashMap<String, Object> data) throws Exception {

		List<Map.Entry<String, Object>> infoIds = new ArrayList<Map.Entry<String, Object>>(data.entrySet());
		/**
		 * 根据ASC码进行字典排序
		 */
		Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
			//升序排序
			public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
				// String.compareTo orders by UTF-16 code units, so uppercase keys sort before
				// lowercase ones.
				return o1.getKey().compareTo(o2.getKey());
			}
		});

		String signStr ="";
		// Only values are concatenated, not keys: sorted {a=1, b=2} yields "12" before the key
		// string is appended.
		for(Map.Entry<String, Object> entry:infoIds){
			if(entry.getValue() instanceof JSONObject){
				signStr += ((JSONObject)entry.getValue()).toString();
			}else{
				signStr += entry.getValue();
			}
		}

		// The signing key is appended after all values, and the combined string is hashed.
		if(AppConfig.isTest) {
			signStr += "YOUR_SIGN_KEY";
		} else {
			signStr += "YOUR_SIGN_KEY";
		}

		MessageDigest md;
		try {
			// "SHA" selects SHA-1. If the algorithm is unavailable, the method returns an empty
			// string instead of throwing.
			md = MessageDigest.getInstance("SHA");
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
			return "";
		}
		byte[] byteArray = md.digest(signStr.getBytes(ENCODING_UTF8));
		StringBuffer sha1StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 255 turns a signed byte into 0..255, so -1 becomes 255, written "ff".
			// Values below 16 get a leading zero, so 10 becomes "0a" and the digest always gives
			// 40 hex characters.
			int res = byteArray[i] & 255;
			if (res < 16)
				sha1StrBuff.append("0");
			sha1StrBuff.append(Integer.toHexString(res));
		}

		return sha1StrBuff.toString();
	}

	/**
	 * 获取程序名称
	 * @return
     */
	public static String getAppName(){

		try {

			PackageManager packageManager = HYSdkManager.getIniContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(HYSdkManager.getIniContext().getPackageName(), 0);
			// Resolves the label resource, so the name follows the current locale. A lookup
			// failure falls through to the literal fallback.
			int labelRes = packageInfo.applicationInfo.labelRes;
			return HYSdkManager.getIniContext().getResources().getString(labelRes);

		} catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return "phoeixsdk";
	}

	/**
	 * 获取版本号
	 * @return
     */
	public static long getAppVerCode(){

		long verCode = 0;
		try {
			PackageManager packageManager = HYSdkManager.getIniContext().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(HYSdkManager.getIniContext().getPackageName(), 0);
			// From API 28 (P) the long version code is read; earlier versions read the int
			// versionCode. The result stays 0 if the package is not found.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				verCode = packInfo.getLongVersionCode();
			} else {
				verCode = packInfo.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		return verCode;
	}

	/**
	 * 获取当前包名
	 * @return
     */
	public static String getPkgName() {

		return HYSdkManager.getIniContext() != null ? HYSdkManager.getIniContext().getPackageName() : "phoeixsdk";
	}

	/**
	 * 验证用户名
	 * @param userNameStr
	 * @return
	 */
	public static boolean verifyUserName(String userNameStr) {

		if (!matchesUser(userNameStr)) {
			showToast("账号必须为首位为字母，长度为6-18位的数字、字母");
			return false;
		}
		return true;
	}

	public static boolean verifyPsw(String pswStr) {

		if (!matchesPwd(pswStr)) {
			showToast("密码必须为长度为6-18位的数字、字母");
			return false;
		}
		return true;
	}


	public static boolean matchesUser(String username) {
		// A letter followed by 5 to 17 word characters, which is 6 to 18 in total; \w also allows
		// underscore.
		Pattern compile = Pattern.compile("^[a-zA-Z]\\w{5,17}$");
		Matcher matches = compile.matcher(username);
		return matches.matches();
	}

	public static boolean matchesPwd(String pwd) {
		// matches() requires the whole string to fit, so any input outside 6 to 18 word characters
		// fails without anchors.
		Pattern compile = Pattern.compile("\\w{6,18}");
		Matcher matches = compile.matcher(pwd);
		return matches.matches();
	}

	/**
	 * 显示Toast类消息提示
	 */
	public static void showToast(final String toastStr) {

		Toast.makeText(HYSdkManager.getIniContext().getApplicationContext(), toastStr,Toast.LENGTH_SHORT).show();
	}

	/**
	 * 是否是手机号
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobile(String mobiles) {
		// Exactly 11 digits, with no check on prefix or range.
		Pattern p = Pattern.compile("[0-9]{11}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 判断是否满足正则表达式---数字
	 * @param str
	 * @return
     */
	public static boolean isNumeric(String str) {

		// An optional leading + or -, then at least one digit: "-12" passes, while "1.5" and "+"
		// fail.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
		return pattern.matcher(str).matches();
	}

	/**
	 * 显示加载框
	 */
	public static void showLoadingDialog() {

		if (loadingDialog == null) {
			loadingDialog = new LoadingLockView(HYSdkManager.getIniContext(), AppConfig.resourceId(HYSdkManager.getIniContext(), "Sj_MyDialog", "style"), new LoadingLockView.DialogListener() {
				@Override
				public void onClick() {

				}
			});
		}
		// Set on every show, so the back key cannot dismiss the dialog; hideLoadingDialog is how
		// this class closes it.
		loadingDialog.setCancelable(false);//false禁用返回键
		loadingDialog.show();
	}

	/**
	 * 加载框消失
	 */
	public static void hideLoadingDialog() {

		// Does nothing if showLoadingDialog has never run.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * jsonObject转String服务字符串
	 */
	public static String jsonObj2SrvStr(JSONObject jsonObj){

		String tempSrv = "";
		Iterator iterator = jsonObj.keys();

		while(iterator.hasNext()){
			try {
				// A key whose getString throws is skipped entirely, because nothing for it has
				// been appended yet.
				String key = (String) iterator.next();
				String value = jsonObj.getString(key);
				// Quotes are written as backslash-quote, so key a with value 1 produces
				// {\"a\":\"1\"} as literal characters, ready to nest inside another string.
				tempSrv += "\\\"" + key + "\\\"";
				tempSrv += ":";
				// The comma depends on whether another key follows, so the last pair gets none.
				if(iterator.hasNext()){
					tempSrv += "\\\""+value + "\\\",";
				}else{
					tempSrv += "\\\""+value + "\\\"";
				}

			} catch (JSONException e) {

			}
		}

		return "{" + tempSrv + "}";
	}

	//生成指定length长度的随机字符串
	public static String getRandomString(int length){
		// Draws each position from these 62 characters with java.util.Random. A length of 0 or
		// less returns an empty string.
		String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		Random random=new Random();
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<length;i++){
			int number=random.nextInt(str.length());
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
}
