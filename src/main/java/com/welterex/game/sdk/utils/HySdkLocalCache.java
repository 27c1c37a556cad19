/*
 * Stores SDK login data in private SharedPreferences files through static methods, each of which
 * reaches storage through HYSdkManager.getIniContext(). Account logins keep an ordered, '#'-joined
 * list under the key "array" in ACCOUNT_FILE_NAME, and the whole list is Base64-encoded. Each
 * account's own details go to a separate file named by the Base64 of the account. Phone logins use
 * the same list-plus-file shape in PHONE_ACCOUNT_FILE_NAME, but the list and the file names are
 * plain phone numbers. WeChat login keeps a single record in one fixed file, and three integer
 * flags share HYSDK_COMM_LOCAL_CACHE_FILE_NAME. Every write uses commit(), which writes
 * synchronously.
 */
package com.welterex.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welterex.game.sdk.common.HYSdkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 本地缓存（SharedPreferences）
 */

public class HySdkLocalCache {

    /**
     * Holds only the account list; each account's fields live in a separate file named by the
     * Base64 of that account.
     */
    public static final String ACCOUNT_FILE_NAME = "hy_sdk_account_file_name";
    /**
     * Shared file for the agreement, last-login-type and auto-login integer flags below.
     */
    public static final String HYSDK_COMM_LOCAL_CACHE_FILE_NAME = "hysdk_comm_local_cache_file_name";
    /**
     * Fixed file for WeChat login, so it holds one login at a time and each save overwrites the
     * previous one.
     */
    public static final String HTYSDK_WECHAT_ACCOUNT_FILE_NAME = "htysdk_wechat_account_file_name";
    public static final String IS_AGREE_USER_PROTO = "is_agree_user_proto"; //是否同意了用户协议
    public static final String LAST_LOGIN_TYPE_KEY = "last_login_type_key"; //上一次的登录方式
    public static final String IS_AUTO_LOGIN_KEY = "is_auto_login_key"; //是否自动登录

    /**
     * 保存登录成功的游戏账号
     * @param account
     * @param pwd
     * @param phoneNum
     * @param loginTicket
     * @param userName
     * @param loginType
     * @param mNickName
     * @param loginTimes
     */
    public static void savePreferenceData( String account,String pwd,String phoneNum,String loginTicket,String userName,
                                           String loginType,String mNickName,String loginTimes,String loginAcctName){

       // The list runs from oldest to newest login. An empty list becomes just this account, a new
       // account is appended, and a known account is moved to the end. All three branches write
       // the account's fields to its own file through saveUserInfo.
       if(getAccountArrStr().equals("")){ //没有保存过账户信息

           SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
           sp.edit().putString("array", Base64.encode(account.getBytes())).commit();
           saveUserInfo(Base64.encode(account.getBytes()),account,pwd,phoneNum,loginTicket,userName,loginType,
                   mNickName,loginTimes,loginAcctName);

       }else{ //保存过账户信息

           // contains compares decoded entries with String.equals. For example, with "a#b#c"
           // stored, saving "b" removes it and appends it again, which gives "a#c#b".
           if(getAccountList(false).contains(account)){ //已经包含了该账户

               ArrayList<String> tempList = getAccountList(false);
               tempList.remove(account);
               tempList.add(account);
               saveUserInfo(Base64.encode(account.getBytes()),account,pwd,phoneNum,loginTicket,userName,loginType,
                       mNickName,loginTimes,loginAcctName);

               SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
               // The rebuilt list is Base64-encoded as one string, matching how getAccountArrStr
               // decodes it as a whole.
               sp.edit().putString("array", Base64.encode(transAcctList2Str(tempList).getBytes())).commit();

           }else{ //没有包含

               // Concatenates onto the decoded list and then re-encodes the whole string, keeping
               // the single-encoding format that getAccountArrStr expects.
               String tempStr = getAccountArrStr() + "#" + account; //新账户加#号加到后面
               SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
               sp.edit().putString("array", Base64.encode(tempStr.getBytes())).commit();
               saveUserInfo(Base64.encode(account.getBytes()),account,pwd,phoneNum,loginTicket,userName,loginType,
                       mNickName,loginTimes,loginAcctName);
           }
       }
    }

    /**
     * 保存每个账户的信息
     * @param fileName
     * @param account
     * @param pwd
     * @param phoneNum
     * @param loginTicket
     * @param userName
     * @param loginType
     * @param mNickName
     * @param loginTimes
     */

    private static void  saveUserInfo(String fileName,String account,String pwd,String phoneNum,String loginTicket,
                                      String userName,String loginType,String mNickName,String loginTimes,String loginAcctName){

        // The file name comes from the caller as the Base64 of the account, and getUserInfo
        // derives the same name to find it. Each field is encoded on its own, and a null argument
        // throws from getBytes before commit is reached.
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("account",Base64.encode(account.getBytes()));
        editor.putString("pwd",Base64.encode(pwd.getBytes()));
        editor.putString("phoneNum",Base64.encode(phoneNum.getBytes()));
        // The key is spelled "longinToken", and getUserInfo reads the same spelling, so the two
        // must change together.
        editor.putString("longinToken",Base64.encode(loginTicket.getBytes()));
        editor.putString("userName",Base64.encode(userName.getBytes()));
        editor.putString("loginType",Base64.encode(loginType.getBytes()));
        editor.putString("nickName",Base64.encode(mNickName.getBytes()));
        editor.putString("loginTimes",Base64.encode(loginTimes.getBytes()));
        editor.putString("loginAcctName",Base64.encode(loginAcctName.getBytes()));

        editor.commit();
    }

    /**
     * 得到每个账户的信息
     * @param account
     * @return
     */
    public static HashMap getUserInfo(String account){

        // Rebuilds the file name that savePreferenceData passed to saveUserInfo. An account that
        // was never saved opens an empty file, so every read below falls back to the "" default.
        String fileName = Base64.encode(account.getBytes());
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);

        //默认为空~~~
        String accountV = sp.getString("account","");
        String pwdV = sp.getString("pwd","");
        String phoneNumV = sp.getString("phoneNum","");
        String loginTokenV = sp.getString("longinToken","");
        String userNameV = sp.getString("userName","");
        String loginTypeV = sp.getString("loginType","");
        String nickNameV = sp.getString("nickName","");
        String loginTimesV = sp.getString("loginTimes","");
        String loginAcctNameV = sp.getString("loginAcctName","");

        // The nickname is read from "nickName" but returned under "mnickName", and the token under
        // "longinToken"; callers must use these map keys.
        HashMap hashMap = new HashMap<String,String>();
        hashMap.put("account",Base64.decode(accountV));
        hashMap.put("pwd",Base64.decode(pwdV));
        hashMap.put("phoneNum",Base64.decode(phoneNumV));
        hashMap.put("longinToken",Base64.decode(loginTokenV));
        hashMap.put("userName",Base64.decode(userNameV));
        hashMap.put("loginType",Base64.decode(loginTypeV));
        hashMap.put("mnickName",Base64.decode(nickNameV));
        hashMap.put("loginTimes",Base64.decode(loginTimesV));
        hashMap.put("loginAcctName",Base64.decode(loginAcctNameV));

        Log.d("loginTimes2=",Base64.decode(loginTimesV));
        return hashMap;
    }

    /**
     * 删除数组里的账户
     * @param account
     */
    public static void removeAccount(String account){

        // Only the list entry is removed, and ArrayList.remove drops the first equal entry. The
        // account's details file stays, so saving the same account later overwrites it.
        ArrayList<String> tempList = getAccountList(false);
        tempList.remove(account);

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("array", Base64.encode(transAcctList2Str(tempList).getBytes())).commit();
    }

    /**
     * 拿到 Base64的 账户 encode的数组 String
     *
     * @return
     */
    public static String getAccountArrStr() {

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        // The list is stored Base64-encoded as a whole, so it is decoded here before callers split
        // it on '#'.
        return Base64.decode(sp.getString("array", ""));
    }

    /**
     * 是否有账号
     * @return
     */
    public static boolean isHaveLocalAccount(){
        String acctStr = getAccountArrStr();
        return !(acctStr == null || acctStr.equals(""));
    }

    /**
     * 返回账户数组
     *
     * @return
     */
    public static ArrayList getAccountList(boolean isreverse) {

        // Returns null, not an empty list, when nothing is stored, so callers must check the
        // result before using it.
        if(!getAccountArrStr().equals("")){

            String[] accountArr = getAccountArrStr().split("#");
            ArrayList<String> tempArrayList = new ArrayList<String>();
            for (int i = 0; i <= accountArr.length - 1; i++) {
                tempArrayList.add(accountArr[i]);
            }
            // Reversing puts the most recent login first; stored "a#c#b" comes back as [b, c, a].
            if (isreverse) {
                Collections.reverse(tempArrayList);
            }
            return tempArrayList;
        }else{
            return null;
        }
    }

    /**
     * 组装登陆记录数组
     *
     * @param acctList
     * @return
     */
    private static String transAcctList2Str(ArrayList acctList) {
        // Joins with '#' and then drops the trailing one: [a, b] builds "a#b#" and returns "a#b".
        // An empty list skips the trim and returns "".
        String tempStr = "";
        for (int i = 0; i <= acctList.size() - 1; i++) {
            tempStr = tempStr + acctList.get(i) + "#";
        }
        if (!tempStr.equals("")) {
            tempStr = tempStr.substring(0, tempStr.length() - 1);
        }

        return tempStr;
    }



    //--------------------------------------------------下面是-手机号快捷登录用---------------------------------------------------------------------------/
    public static final String PHONE_ACCOUNT_FILE_NAME = "hy_sdk_phone_file_name";

    /**
     * 保存手机号快捷登录的信息
     * @param phoneNum
     * @param account
     * @param pwd
     * @param loginTicket
     * @param userName
     * @param loginType
     * @param mNickName
     * @param loginTimes
     */
    public static void savePhoneLoginPreferenceData( String phoneNum,String account,String pwd,String loginTicket,String userName,
                                           String loginType,String mNickName,String loginTimes){

        // Follows the same oldest-to-newest ordering as savePreferenceData. The phone list is
        // stored as plain text rather than Base64, and getPhoneAcctArrStr returns it without
        // decoding.
        if(getPhoneAcctArrStr().equals("")){ //没有保存过账户信息

            SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(PHONE_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
            sp.edit().putString("array", phoneNum).commit();
            savePhoneUserInfo(phoneNum,account,pwd,loginTicket,userName,loginType,
                    mNickName,loginTimes);

        }else{ //保存过账户信息

            // A known number moves to the end: with "p1#p2#p3" stored, saving p1 gives "p2#p3#p1".
            if(getPhoneAccountList(false).contains(phoneNum)){ //已经包含了该账户

                ArrayList<String> tempList = getPhoneAccountList(false);
                tempList.remove(phoneNum);
                tempList.add(phoneNum);
                savePhoneUserInfo(phoneNum,account,pwd,loginTicket,userName,loginType,
                        mNickName,loginTimes);

                SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(PHONE_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
                sp.edit().putString("array", transPhoneAcctList2Str(tempList)).commit();

            }else{ //没有包含

                // Plain concatenation, matching the unencoded phone-list format.
                String tempStr = getPhoneAcctArrStr() + "#" + phoneNum; //新账户加#号加到后面
                SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(PHONE_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
                sp.edit().putString("array", tempStr).commit();
                savePhoneUserInfo(phoneNum,account,pwd,loginTicket,userName,loginType,
                        mNickName,loginTimes);
            }
        }
    }

    /**
     * 保存手机号每个账户的信息
     * @param phoneNum
     * @param account
     * @param pwd
     * @param loginTicket
     * @param userName
     * @param loginType
     * @param mNickName
     * @param loginTimes
     */
    public static void savePhoneUserInfo(String phoneNum,String account,String pwd,String loginTicket,
                                      String userName,String loginType,String mNickName,String loginTimes){

        // The file is named by the phone number itself, so getPhoneUserInfo can open it directly.
        // Unlike account records, no loginAcctName field is kept.
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(phoneNum, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("account",Base64.encode(account.getBytes()));
        editor.putString("pwd",Base64.encode(pwd.getBytes()));
        editor.putString("phoneNum",Base64.encode(phoneNum.getBytes()));
        editor.putString("longinToken",Base64.encode(loginTicket.getBytes()));
        editor.putString("userName",Base64.encode(userName.getBytes()));
        editor.putString("loginType",Base64.encode(loginType.getBytes()));
        editor.putString("nickName",Base64.encode(mNickName.getBytes()));
        editor.putString("loginTimes",Base64.encode(loginTimes.getBytes()));

        editor.commit();
    }

    /**
     * 得到手机号每个账户的信息
     * @param phoneNum
     * @return
     */
    public static HashMap getPhoneUserInfo(String phoneNum){

        // Uses the same plain phone-number file name as savePhoneUserInfo. A number never saved
        // yields "" defaults before decoding.
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(phoneNum, Context.MODE_PRIVATE);

        //默认为空~~~
        String accountV = sp.getString("account","");
        String pwdV = sp.getString("pwd","");
        String phoneNumV = sp.getString("phoneNum","");
        String loginTokenV = sp.getString("longinToken","");
        String userNameV = sp.getString("userName","");
        String loginTypeV = sp.getString("loginType","");
        String nickNameV = sp.getString("nickName","");
        String loginTimesV = sp.getString("loginTimes","");

        // As in getUserInfo, the nickname is returned under "mnickName" although it is stored
        // under "nickName".
        HashMap hashMap = new HashMap<String,String>();
        hashMap.put("account",Base64.decode(accountV));
        hashMap.put("pwd",Base64.decode(pwdV));
        hashMap.put("phoneNum",Base64.decode(phoneNumV));
        hashMap.put("longinToken",Base64.decode(loginTokenV));
        hashMap.put("userName",Base64.decode(userNameV));
        hashMap.put("loginType",Base64.decode(loginTypeV));
        hashMap.put("mnickName",Base64.decode(nickNameV));
        hashMap.put("loginTimes",Base64.decode(loginTimesV));

        return hashMap;
    }

    /**
     * 存储是否同意过协议接口
     * @param isAgree
     */
    public static void saveIsAgreeUserProto(int isAgree){

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HYSDK_COMM_LOCAL_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor tempEditor = sp.edit();
        // Stored as an int. getIsAgreeUserProto returns -1 until some value has been stored here.
        tempEditor.putInt(IS_AGREE_USER_PROTO,isAgree);
        tempEditor.commit();
    }

    /**
     * 是否同意过用户协议
     * @return
     */
    public static int getIsAgreeUserProto(){

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HYSDK_COMM_LOCAL_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        return sp.getInt(IS_AGREE_USER_PROTO,-1);
    }

    /**
     * 保存最后一次登录的登录方式
     * @param lastLoginType
     */
    public static void saveLastLoginType(int lastLoginType){

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HYSDK_COMM_LOCAL_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor tempEditor = sp.edit();
        tempEditor.putInt(LAST_LOGIN_TYPE_KEY,lastLoginType);
        tempEditor.commit();
    }

    /**
     * 获取上一次登录的type
     */
    public static int getLastLoginType(){
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HYSDK_COMM_LOCAL_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no login type has ever been saved.
        return sp.getInt(LAST_LOGIN_TYPE_KEY,-1);
    }

    /**
     * 设置是否有自动登录
     * @param isAutoLogin  0不自动登录，1自动登录
     */
    public static void setIsAutoLogin(int isAutoLogin){
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HYSDK_COMM_LOCAL_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor tempEditor = sp.edit();
        tempEditor.putInt(IS_AUTO_LOGIN_KEY,isAutoLogin);
        tempEditor.commit();
    }

    /**
     * 是否自动登录
     */
    public static int getIsAutoLogin(){
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HYSDK_COMM_LOCAL_CACHE_FILE_NAME, Context.MODE_PRIVATE);
        // Returns -1 when never set, which differs from the 0 and 1 the setter documents.
        return sp.getInt(IS_AUTO_LOGIN_KEY,-1);
    }



    /**
     * 是否有手机账号
     * @return
     */
    public static boolean isHaveLocalPhoneAccount(){
        String acctStr = getPhoneAcctArrStr();
        return !(acctStr == null || acctStr.equals(""));
    }

    public static String getPhoneAcctArrStr() {
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(PHONE_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        // Unlike getAccountArrStr, no decoding is done, because the phone list is kept as plain
        // text.
        return sp.getString("array", "");
    }

    /**
     * 返回手机账户数组
     * @return
     */
    public static ArrayList getPhoneAccountList(boolean isreverse) {

        // Returns null when nothing is stored. With isreverse set, the most recently saved number
        // comes first.
        if(!getPhoneAcctArrStr().equals("")){

            String[] accountArr = getPhoneAcctArrStr().split("#");
            ArrayList<String> tempArrayList = new ArrayList<String>();
            for (int i = 0; i <= accountArr.length - 1; i++) {
                tempArrayList.add(accountArr[i]);
            }
            if (isreverse) {
                Collections.reverse(tempArrayList);
            }
            return tempArrayList;
        }else{
            return null;
        }
    }

    /**
     * 组装登陆手机号数组
     * @param acctList
     * @return
     */
    private static String transPhoneAcctList2Str(ArrayList acctList) {
        // Same join as transAcctList2Str: [p1, p2] yields "p1#p2".
        String tempStr = "";
        for (int i = 0; i <= acctList.size() - 1; i++) {
            tempStr = tempStr + acctList.get(i) + "#";
        }
        if (!tempStr.equals("")) {
            tempStr = tempStr.substring(0, tempStr.length() - 1);
        }

        return tempStr;
    }

    /**
     * 删除保存手机号数组里的账户
     * @param phoneNum
     */
    public static void removePhoneAccount(String phoneNum){

        // Only the list entry goes; the number's details file stays and is overwritten if the
        // number is saved again.
        ArrayList<String> tempList = getPhoneAccountList(false);
        tempList.remove(phoneNum);

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(PHONE_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("array", transPhoneAcctList2Str(tempList)).commit();
    }


    //------------------------------------------下面是处理微信登录的------------------------------------------------------------------------------------/
    /**
     * 保存微信登录信息
     * @param account
     * @param pwd
     * @param loginTicket
     * @param userName
     * @param loginType
     * @param mNickName
     * @param loginTimes
     */
    public static void saveWechatLoginInfo(String account,String pwd,String loginTicket,String userName,
                                           String loginType,String mNickName,String loginTimes){
        // Overwrites the fields in the single WeChat file. No phoneNum or loginAcctName is stored
        // for this login.
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HTYSDK_WECHAT_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("account",Base64.encode(account.getBytes()));
        editor.putString("pwd",Base64.encode(pwd.getBytes()));
        editor.putString("longinToken",Base64.encode(loginTicket.getBytes()));
        editor.putString("userName",Base64.encode(userName.getBytes()));
        editor.putString("loginType",Base64.encode(loginType.getBytes()));
        editor.putString("nickName",Base64.encode(mNickName.getBytes()));
        editor.putString("loginTimes",Base64.encode(loginTimes.getBytes()));

        editor.commit();
    }
    /**
     * 取微信登录信息
     * @return
     */
    public static HashMap getWechatLoginInfo(){

        // Map keys match getUserInfo, including "mnickName" for the stored "nickName".
        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HTYSDK_WECHAT_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);

        //默认为空~~~
        String accountV = sp.getString("account","");
        String pwdV = sp.getString("pwd","");
        String loginTokenV = sp.getString("longinToken","");
        String userNameV = sp.getString("userName","");
        String loginTypeV = sp.getString("loginType","");
        String nickNameV = sp.getString("nickName","");
        String loginTimesV = sp.getString("loginTimes","");

        HashMap hashMap = new HashMap<String,String>();
        hashMap.put("account",Base64.decode(accountV));
        hashMap.put("pwd",Base64.decode(pwdV));
        hashMap.put("longinToken",Base64.decode(loginTokenV));
        hashMap.put("userName",Base64.decode(userNameV));
        hashMap.put("loginType",Base64.decode(loginTypeV));
        hashMap.put("mnickName",Base64.decode(nickNameV));
        hashMap.put("loginTimes",Base64.decode(loginTimesV));

        return hashMap;
    }

    /**
     * 删除微信登录信息
     */
    public static void rmWechatLoginInfo(){

        SharedPreferences sp = HYSdkManager.getIniContext().getSharedPreferences(HTYSDK_WECHAT_ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Writes empty strings instead of removing the keys. A later getWechatLoginInfo therefore
        // reads the same values as from a file that was never written, where each key also
        // defaults to "".
        editor.putString("account","");
        editor.putString("pwd","");
        editor.putString("longinToken","");
        editor.putString("userName","");
        editor.putString("loginType","");
        editor.putString("nickName","");
        editor.putString("loginTimes","");

        editor.commit();

    }
}
