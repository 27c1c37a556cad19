/*
 * Quick-login screen for a phone account already stored in HySdkLocalCache. It fills the phone
 * field from the first cached entry, then logs in with the longinToken stored for whatever number
 * is in the field. An arrow icon opens a popup list of cached numbers; picking one fills the
 * field, and a delete icon removes an entry after a confirm dialog. On a server code of 1, the
 * returned token and user data replace the cached record and HYSdkManager.handleLoginSuccess is
 * called. On any other code, or when nothing is cached, the user is sent to
 * HySdkPhoneLoginActivity.
 */
package com.welterex.game.sdk.user;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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

import com.welterex.game.sdk.common.BaseActivity;
import com.welterex.game.sdk.common.HYSdkManager;
import com.welterex.game.sdk.common.HySdkCustomDialog;
import com.welterex.game.sdk.common.HySdkLoginType;
import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;
import com.welterex.game.sdk.utils.Utils;
import com.welterex.game.sdk.web.WebManager;
import com.welterex.game.sdk.web.WebThreadListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HySdkLastPhoneLoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "LastPhoneLoginActivity";

    private Button btn_phone_login,btn_open_phone_login_view;
    private EditText edit_ph;
    private TextView tv_show_other_phone_login_view;
    private PopupWindow popupWindow;          //弹窗实例
    private ListView myListView;
    /**
     * Visible rect of the "pop" view, recomputed on every initPopWindow call; it fixes both the
     * popup's size and where it is shown.
     */
    private Rect mRectSrc;
    private PhonePopupAdapter adapter;
    private ImageView upBtn;            //锚点
    /**
     * True while the arrow is turned 180 degrees. Opening rotates it only when this is false and
     * dismissing rotates it back only when true, so repeated opens cannot stack rotations.
     */
    private boolean isrotate = false;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it; it is replaced on every
     * delete tap.
     */
    private HySdkCustomDialog delAccountDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppConfig.resourceId(this,"hysdk_last_phone_login","layout"));
        init();
    }

    private void init(){
        btn_phone_login = (Button)findViewById(AppConfig.resourceId(this,"btn_phone_login","id"));
        edit_ph = (EditText)findViewById(AppConfig.resourceId(this,"edit_phone_num","id"));
        tv_show_other_phone_login_view = (TextView)findViewById(AppConfig.resourceId(this,"tv_show_other_phone_login_view","id"));
        btn_open_phone_login_view = (Button)findViewById(AppConfig.resourceId(this,"btn_open_phone_login_view","id"));
        btn_phone_login.setOnClickListener(this);
        btn_open_phone_login_view.setOnClickListener(this);
        upBtn = (ImageView) findViewById(AppConfig.resourceId(this,"user_up","id"));
        upBtn.setOnClickListener(this);
        // The list is fetched with true and its entry 0 used only after the call with false
        // returns non-null. The entry is a key for getPhoneUserInfo, and that map's phoneNum value
        // fills the field.
        if(HySdkLocalCache.getPhoneAccountList(false) != null){
            List<String> phoneAccountList = HySdkLocalCache.getPhoneAccountList(true);
            HashMap p = HySdkLocalCache.getPhoneUserInfo(phoneAccountList.get(0).toString());
            String phoneNum = p.get("phoneNum").toString();
            edit_ph.setText(phoneNum);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == AppConfig.resourceId(this, "btn_phone_login", "id")) {
            if(HySdkLocalCache.getPhoneAccountList(false)!=null) {
                // The field's current text is itself the lookup key, so it must match a key the
                // cache holds.
                HashMap mmap = HySdkLocalCache.getPhoneUserInfo(edit_ph.getText().toString());
                final String phoneNum = mmap.get("phoneNum").toString();
                // The token and account both come from the cached map for this number; the
                // listener receives the server's JSON reply.
                WebManager.startLogon(mmap.get("longinToken").toString(), mmap.get("account").toString(), "", "", "", "", 2, new WebThreadListener() {

                    @Override
                    public void onSuccess(Object obj) {
                        Log.d(TAG, "login-onSuccess,obj=" + obj);
                        JSONObject temp = (JSONObject) obj;
                        try {
                            if (temp != null && temp.getInt("code") == 1) {
                                String resultMsg = temp.getString("msg");
                                JSONObject data = temp.getJSONObject("data");
                                String uid = data.getString("uid");
                                String phoneNum = data.getString("mobile");
                                String userName = data.getString("user_name");
                                String token = data.getString("token");
                                String register_time = Long.toString(System.currentTimeMillis() / 1000);
                                // Overwrites the cached phone record with the server's mobile,
                                // uid, token and user name, plus the current epoch seconds as
                                // register time, so the next quick login uses the new token.
                                HySdkLocalCache.saveLastLoginType(HySdkLoginType.PHONE);
                                HySdkLocalCache.savePhoneLoginPreferenceData(phoneNum + "", uid + "", "", token, userName, "", "", register_time);
                                HYSdkManager.handleLoginSuccess(data, resultMsg);
                                finish();
                            } else {
                                String resultMsg = temp.getString("msg");
                                // On a rejected login these two AppConfig values are reset to 1
                                // and 0 before the redirect.
                                AppConfig.userAge = 1;
                                AppConfig.isCertified = 0;
                                runOnUiThread(new Runnable() { @Override public void run() {
                                Utils.showToast(resultMsg);

                                Intent intent = new Intent(HySdkLastPhoneLoginActivity.this, HySdkPhoneLoginActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtras(bundle);
                                // This is the cached number from the outer scope, not the
                                // server's, so the full login screen opens with it prefilled.
                                intent.putExtra("phoneNum",phoneNum);
                                startActivity(intent);
                                finish();
                                }});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int statusCode) {
                        runOnUiThread(new Runnable() { @Override public void run() {
                        Utils.showToast("网络连接失败，请检查您的网络连接");
                        }});
                    }
                });
            }else{
                // With no cached phone accounts, the login button goes straight to the full phone
                // login screen.
                Intent intent = new Intent(HySdkLastPhoneLoginActivity.this,HySdkPhoneLoginActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        }else if(v.getId() == AppConfig.resourceId(this,"btn_open_phone_login_view","id")){
            Intent intent = new Intent(HySdkLastPhoneLoginActivity.this,HySdkPhoneLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }else if(v.getId() == AppConfig.resourceId(this,"user_up","id")){
            if (HySdkLocalCache.isHaveLocalPhoneAccount()) {
                initPopWindow();
                // The popup's top-left corner is the anchor's bottom-left. For example, left 100
                // and width 400 give centerX 300 and posX 100, and top 200 and height 80 give
                // centerY 240 and posY 280.
                int posX = mRectSrc.centerX() - mRectSrc.width() / 2;
                int posY = mRectSrc.centerY() + mRectSrc.height() / 2;
                // initPopWindow must run first, because it sets both mRectSrc and popupWindow; a
                // fresh popup is built on every click.
                popupWindow.showAtLocation((View) findViewById(AppConfig.resourceId(this,"pop","id"))//parent view
                        , Gravity.NO_GRAVITY, posX, posY);
                //开始动画
                if (!isrotate) {
                    isrotate = true;
                    //动画效果是从0度到180度旋转
                    ObjectAnimator animator = ObjectAnimator.ofFloat(upBtn, "rotation", 0,180);
                    animator.setDuration(500);
                    animator.start();
                }
            }else{
                showMsg("亲,快点登录吧!");
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    private void initPopWindow(){
        //设置PopupWindow的弹窗大小
        mRectSrc = new Rect();
        findViewById(AppConfig.resourceId(this,"pop","id"))
                .getGlobalVisibleRect(mRectSrc);         //获取弹窗的Rect

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        //创建弹窗显示的View
        View popupView = layoutInflater.inflate(AppConfig.resourceId(this,"hysdk_pop_win_land","layout"), null);
        //监听popuwindow弹窗以外的地方，以自动关闭弹窗。
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (popupWindow.isShowing()) {            //点击弹窗外部区域，关闭弹窗。
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Each delete icon's tag is its row position, which is used as an index into the account
        // list fetched again at click time.
        adapter = new PhonePopupAdapter(this, HySdkLocalCache.getPhoneAccountList(true), new PhonePopupAdapter.MyClickListener() {
            @Override
            public void clickListener(View v) {
                List<String> phoneAccountList = HySdkLocalCache.getPhoneAccountList(true);
                final String account = ""+phoneAccountList.get((Integer) v.getTag());
                delAccountDialog = new HySdkCustomDialog(HySdkLastPhoneLoginActivity.this,"");
                delAccountDialog.setCfmBtnListener(new HySdkCustomDialog.HySdkDiglogListener(){
                    @Override
                    public void onClick(View view, String username, String psw) {
                        // Dismisses the popup before removing the account and refreshing. The
                        // refresh may finish this activity when no accounts remain.
                        popupWindow.dismiss();
                        HySdkLocalCache.removePhoneAccount(account);
                        delAccountDialog.dismiss();
                        refreshPhoneView();
                    }
                });
                delAccountDialog.setCancelBtnListener(new HySdkCustomDialog.HySdkDiglogListener() {
                    @Override
                    public void onClick(View view, String username, String psw) {
                        delAccountDialog.dismiss();
                    }
                });
                delAccountDialog.show();
                // The dialog text is set only after show().
                delAccountDialog.setDialogtext("是否删除账号记录");
            }
        });
        myListView = (ListView) popupView.findViewById(AppConfig.resourceId(this,"poplist","id"));
        myListView.setAdapter(adapter);
        //设置listview里面选项的点击事件
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i is assumed to match index i of a freshly fetched list, which holds while
                // the list has not changed since the adapter was built.
                List<String> phoneAccountList = HySdkLocalCache.getPhoneAccountList(true);
                HashMap mp = HySdkLocalCache.getPhoneUserInfo(""+phoneAccountList.get(i));
                String phoneNum = mp.get("phoneNum").toString();
                edit_ph.setText(phoneNum);
                popupWindow.dismiss();
            }
        });
        //设置PopupWinow的弹窗样式
        popupWindow = new PopupWindow(popupView, mRectSrc.width(), mRectSrc.height()*4);
        // Focusable, so the popup receives input ahead of the screen behind it.
        popupWindow.setFocusable(true);  //使弹窗能点击到，外层视图不会不触发点击事件
        popupWindow.setAnimationStyle(AppConfig.resourceId(this,"Sj_mypopwindow_anim_style","style"));
        popupWindow.setWidth(mRectSrc.width());
        //设置PopupWindow的关闭监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {              //popuwen主要是加了个动画改变箭头方向的
                if (isrotate) {
                    isrotate = false;
                    // Turns 180 to 360, which looks the same as 0, so the next 0-to-180 open
                    // animation starts from the same visual position.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(upBtn, "rotation", 180, 360);
                    animator.setDuration(500);
                    animator.start();
                }
            }
        });
    }
    /* 刷新 手机页面 */
    private void refreshPhoneView(){
        // After a deletion this refills the field with the first remaining account, or leaves for
        // the full phone login screen when the list call with false returns null.
        if(HySdkLocalCache.getPhoneAccountList(false) != null){
            List<String> phoneAccountList = HySdkLocalCache.getPhoneAccountList(true);
            HashMap p = HySdkLocalCache.getPhoneUserInfo(phoneAccountList.get(0).toString());
            String phoneNum = p.get("phoneNum").toString();
            edit_ph.setText(phoneNum);
        }else{
            Intent intent = new Intent(HySdkLastPhoneLoginActivity.this,HySdkPhoneLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }
}
