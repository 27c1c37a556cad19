/*
 * Callback that receives a WeChat authorization result code and the authorization code.
 */
package com.welterex.game.sdk.user;

//定义微信登录的回调函数。
public interface WechatLoginCallbackInterface {
    public void onWechatLoginResult(int ret,String code);
}
