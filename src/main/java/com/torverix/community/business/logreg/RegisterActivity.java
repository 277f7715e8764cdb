/*
 * Runs the sign-up screen: the user requests an SMS code for a phone number, then submits the
 * phone, the code, the password twice and an invitation code. Both requests go through xUtils
 * HttpUtils with callbacks on this activity. The session cookies captured after a successful code
 * request are reused for the registration request, so both requests share one session. Sending a
 * code starts a 60-second MyCount countdown that locks the send button and shows the seconds left.
 * A successful registration returns the phone and password to LoginActivity as RESULT_OK extras
 * and closes the screen.
 */
package com.torverix.community.business.logreg;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.CommonBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 描述：注册
 */
public class RegisterActivity extends BaseTitleBarActivity {

    // 布局声明
    @ViewInject(R.id.register_phone_et)
    EditText register_phone_et;
    @ViewInject(R.id.register_pwd_et)
    EditText register_pwd_et;
    @ViewInject(R.id.register_pwd_again_et)
    EditText register_pwd_again_et;
    @ViewInject(R.id.register_invitationcode_et)
    EditText register_invitationcode_et;
    @ViewInject(R.id.register_vcode_et)
    EditText register_vcode_et;
    @ViewInject(R.id.register_register_btn)
    TextView register_register_btn;
    @ViewInject(R.id.register_get_vcode_tv)
    TextView register_get_vcode_tv;

    // 变量声明
    private CookieStore cookieStore = null;// 用于保存baseCookies
    /**
     * Created once in onCreate through initOther, started on each code request, and cancelled and
     * cleared in onDestroy.
     */
    private MyCount mc;
    private static final String TAG = RegisterActivity.class.getName();;

    // 方法声明
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles replies delivered under the MyConfig register codes; each case first hides
            // the progress indicator shown before its request.
            switch (msg.what) {
                case MyConfig.CODE_REGISTER:// 注册
                    cancelPb();
                    CommonBean baseBean = GsonJsonParser.parseStringToObject((String)msg.obj, CommonBean.class);
                    // Success is a Result of "0". The phone and password are read again from the
                    // fields, untrimmed, rather than taken from the values that were sent.
                    if (baseBean != null && baseBean.Result.equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra(LoginActivity.kEY_PHONE_NUM, register_phone_et.getText().toString());
                        intent.putExtra(LoginActivity.kEY_PSD, register_pwd_et.getText().toString());

                        setResult(RESULT_OK, intent);
                        
                        // finish() only schedules closing, so the toast below still appears.
                        finish();// 关闭本页面，回到登录页面

                        Util.getInstance().showToast(baseBean.Message+"");
                    } else {
                        // A null bean means the reply could not be parsed, so a fixed server-error
                        // text is shown.
                        Util.getInstance().showToast(baseBean != null ? baseBean.Message+"" : "服务器错误!");
                    }
                    break;

                case MyConfig.CODE_REGISTER_GET_MSGCODE:// 获取验证码
                    cancelPb();
                    CommonBean baseBean_register_get_code = GsonJsonParser.parseStringToObject((String)msg.obj,
                            CommonBean.class);
                    if (baseBean_register_get_code != null && baseBean_register_get_code.Result.equals("0")) {
                        Util.getInstance().showToast(baseBean_register_get_code.Message+"");
                    } else {
                        // On failure the countdown is stopped and the send button re-enabled, so
                        // the user can ask again without waiting out the 60 seconds.
                        Util.getInstance().showToast(baseBean_register_get_code != null ? baseBean_register_get_code.Message+"" : "验证码发送失败,请稍后重试!");
                        mc.cancel();
                        setSendCodeBtnStatus(true);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must follow setContentView so the injected fields and click bindings find their views.
        ViewUtils.inject(this);

        setAppTitle();
        initOther();
    }

    /**
     * 设置ActionBar
     */
    private void setAppTitle() {
        getTitleBar().showBackIcon(true);
        getTitleBar().setTitle(R.string.login_register);

        FMenu menuAsAction = new FMenu();
        // This menu item gets no text and no listener.
        menuAsAction.setShowAsAction(true);

        ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
        menuArrayList.add(menuAsAction);

        getTitleBar().setMenus(menuArrayList);
    }

    private void initOther() {
        // 60 * 1000 ms in total with a tick every 1000 ms, which gives a 60-second lock shown in
        // whole seconds.
        mc = new MyCount(60 * 1000, 1000);
    }

    /**
     * Bound to the send-code text and the register button after ViewUtils.inject.
     */
    @OnClick({ R.id.register_get_vcode_tv, R.id.register_register_btn })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_vcode_tv:
                // Only the phone is checked before a code is sent, first for emptiness and then
                // for format; either failure returns focus to the phone field.
                String phone = register_phone_et.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast toast = Toast.makeText(this, R.string.login_phone_blank_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_phone_et.requestFocus();
                } else if (!Util.getInstance().isMobileNum(phone)) {
                    Toast toast = Toast.makeText(this, R.string.login_enter_right_phone, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_phone_et.requestFocus();
                } else {
                    // The countdown starts and the button is locked before the request goes out,
                    // so repeated taps cannot send a second code; MyCount.onFinish unlocks it.
                    mc.start();
                    setSendCodeBtnStatus(false);
                    getCode(phone);
                }
                break;

            case R.id.register_register_btn:
                // All five values are trimmed before checking and sending, so a password made only
                // of spaces becomes empty and fails the first password check.
                String phone2 = register_phone_et.getText().toString().trim();
                String msgCode = register_vcode_et.getText().toString().trim();
                String psd = register_pwd_et.getText().toString().trim();
                String repsd = register_pwd_again_et.getText().toString().trim();
                String invitationCode = register_invitationcode_et.getText().toString().trim();

                // Checks run in the order empty phone, phone format, empty code, empty or blank
                // password, password length, then confirmation mismatch; the first failure shows a
                // centered tip and focuses that field. The invitation code is never checked and
                // may be empty.
                if (TextUtils.isEmpty(phone2)) {
                    Toast toast = Toast.makeText(this, R.string.login_phone_blank_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_phone_et.requestFocus();
                } else if (!Util.getInstance().isMobileNum(phone2)) {
                    Toast toast = Toast.makeText(this, R.string.login_enter_right_phone, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_phone_et.requestFocus();
                } else if (TextUtils.isEmpty(msgCode)) {
                    Toast toast = Toast.makeText(this, R.string.register_msg_code_blank_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_vcode_et.requestFocus();
                } else if (TextUtils.isEmpty(psd) || Util.getInstance().isBlank(psd)) {
                    Toast toast = Toast.makeText(this, R.string.login_psd_wrong_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_pwd_et.requestFocus();
                } else if (!Util.getInstance().checkPasswordLength(psd)) {
                    Toast toast = Toast.makeText(this, R.string.register_psd_length_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_pwd_et.requestFocus();
                } else if (!repsd.equals(psd)) {
                    Toast toast = Toast.makeText(this, R.string.register_psd_not_same, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    register_pwd_again_et.requestFocus();
                } else {
                    onRegist(phone2, psd, invitationCode, repsd, msgCode);
                }
                break;

        }
    }

    /**
     * Sends the same five values through MyHttpPost; the reply reaches handler under
     * CODE_REGISTER.
     */
    private void registerRequest(String mobileNum, String psd, String invitationCode, String repsd, String msgCode) {
        showPb();
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.REGISTER, mobileNum, psd, invitationCode, repsd,
                msgCode);
        MyHttpPost.getHttp(this, handler, "https://api.example/index.php/app/index/reginsert", params, MyConfig.CODE_REGISTER);
    }

    /**
     * Code request through MyHttpPost; its reply is handled under CODE_REGISTER_GET_MSGCODE, where
     * a failure cancels the countdown.
     */
    private void getMsgCodeRequest(String mobileNum) {
        showPb();
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.REGISTER_GET_CODE, mobileNum);
        MyHttpPost.getHttp(this, handler, "https://api.example/index.php/app/index/reginsertYzm", params, MyConfig.CODE_REGISTER_GET_MSGCODE);
    }

    /**
     * Passing false only blocks clicks; MyCount.onTick then drives the label until a true call
     * restores the original text.
     */
    private void setSendCodeBtnStatus(boolean clickable) {
        if (clickable) {
            register_get_vcode_tv.setText(R.string.register_get_vcode);
            register_get_vcode_tv.setClickable(true);
        } else {
            register_get_vcode_tv.setClickable(false);
        }
    }

    /**
     * An inner class, so its callbacks can update register_get_vcode_tv directly; CountDownTimer
     * delivers them on the thread that created it, which is the UI thread because onCreate builds
     * it.
     */
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setSendCodeBtnStatus(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds left; for example, 42500 ms shows 42 followed
            // by the resend text.
            register_get_vcode_tv.setText(millisUntilFinished / 1000
                    + getResources().getString(R.string.register_msg_resend));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching this activity's views after it is
        // destroyed.
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(String phone) {
        showPb();
        // A new HttpUtils is created for each request, and its client keeps any cookies the server
        // sets; that is why this same instance is read back on success.
        HttpUtils utils = new HttpUtils();
        // 调用请求
        RequestParams params = new RequestParams();
        // Only the phone number is sent, under the same field name that onRegist uses.
        params.addBodyParameter("mobile", phone);// 手机号码
        utils.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/app/index/reginsertYzm", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                cancelPb();
                Util.getInstance().showToast("请检查网络连接后重试!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                cancelPb();
                // A missing or empty body counts as a server error and leaves cookieStore
                // unchanged.
                if (response == null || response.result == null || response.result.equals("")) {
                    Log.i(TAG, "onNetError-->" + "服务器错误");
                    Util.getInstance().showToast("服务器错误!");
                } else {
                    Log.i(TAG, "onSuccess-->" + response.result);
                    CommonBean baseBean = GsonJsonParser.parseStringToObject(response.result, CommonBean.class);
                    if (baseBean != null && baseBean.Result.equals("0")) {
                        Util.getInstance().showToast("验证码已发送,请注意查收!");
                        
                        // The cast expects HttpUtils to wrap a DefaultHttpClient. The store is
                        // kept so onRegist sends the same session cookies, and each later
                        // successful code request replaces it.
                        DefaultHttpClient dh = (DefaultHttpClient)utils.getHttpClient();
                        cookieStore =  dh.getCookieStore();// 请求成功，将session信息保存至cookieStore中 
                    } else {
                        Util.getInstance().showToast("验证码发送失败,请稍后重试!");
                    }
                }
            }
        });

    }
    
    
    private void onRegist(String phone2, String psd, String invitationCode, String repsd, String msgCode) {
        showPb();
        HttpUtils utils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The server field names come from the code: password holds the password, passwords the
        // confirmation, yqm the invitation code and yzm the SMS code.
        params.addBodyParameter("mobile", phone2);
        params.addBodyParameter("password", psd);
        params.addBodyParameter("yqm", invitationCode);
        params.addBodyParameter("passwords", repsd);
        params.addBodyParameter("yzm", msgCode);
        // If no code request has succeeded yet, cookieStore is still null at this point.
        utils.configCookieStore(cookieStore);// 带上获取验证码时保存的session

        utils.send(HttpRequest.HttpMethod.POST, "https://api.example/index.php/app/index/reginsert", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                cancelPb();
                Util.getInstance().showToast("请检查网络连接后重试!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                cancelPb();
                // Success is handled as in the CODE_REGISTER case of handler: the untrimmed field
                // texts go back under LoginActivity's extra keys, and LoginActivity uses them to
                // pre-fill its form.
                CommonBean baseBean = GsonJsonParser.parseStringToObject(response.result, CommonBean.class);
                if (baseBean != null && baseBean.Result.equals("0")) {
                    Intent intent = new Intent();
                    intent.putExtra(LoginActivity.kEY_PHONE_NUM, register_phone_et.getText().toString());
                    intent.putExtra(LoginActivity.kEY_PSD, register_pwd_et.getText().toString());
                    
                    setResult(RESULT_OK, intent);
                    
                    finish();// 关闭本页面，回到登录页面

                    Util.getInstance().showToast(baseBean.Message+"");
                } else {
                    // A null bean means the body could not be parsed, so a fixed server-error text
                    // replaces the server message.
                    Util.getInstance().showToast(baseBean != null ? baseBean.Message+"" : "服务器错误!");
                }
            }
        });

    }

}
