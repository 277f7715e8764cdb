/*
 * Runs the phone-and-password sign-in screen. A click on the login button checks the two fields in
 * a fixed order, stops at the first failed check with a centered toast and focus on that field,
 * and otherwise posts the credentials through MyHttpPost. MyHttpPost hands the reply back to
 * handler under MyConfig.CODE_LOGIN. On success the handler stores the returned user through
 * AppDataManager, sets RESULT_OK and closes the screen. The title bar's register action opens
 * RegisterActivity for a result, and a successful registration pre-fills both fields here.
 */
package com.torverix.community.business.logreg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.other.BaseUserBean;
import com.torverix.community.bean.other.UserBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;

/**
 * 描述：登录
 */
public class LoginActivity extends BaseTitleBarActivity {

    // 请求码的使用：
    public static int REQUEST_CODE_REGISTER = 1625;// 请求码
    public static int REQUEST_CODE_LOGIN = 1626;// 请求码
    
    /**
     * RegisterActivity writes its result extras under these keys and onActivityResult reads them
     * back, so both sides must keep the same values.
     */
    public static String kEY_PHONE_NUM = "phone";
    public static String kEY_PSD = "psd";
    
    private static final String TAG = LoginActivity.class.getName();
    // 布局声明
    @ViewInject(R.id.login_phone_et)
    EditText login_phone_et;
    @ViewInject(R.id.login_pwd_et)
    EditText login_pwd_et;
    @ViewInject(R.id.login_login_btn)
    TextView login_login_btn;
    @ViewInject(R.id.login_findpwd_tv)
    TextView login_findpwd_tv;

    // 方法声明
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A no-argument Handler created in a field initializer is bound to the UI thread, so
            // toasts and finishing are allowed here; only MyConfig.CODE_LOGIN is acted on.
            switch (msg.what) {
                case MyConfig.CODE_LOGIN:// 登录
                    // msg.obj is expected to be the raw JSON reply; if the parser returns null,
                    // neither branch matches and nothing is shown.
                    BaseUserBean baseBean = GsonJsonParser.parseStringToObject((String)msg.obj, BaseUserBean.class);
                    // A Result of "0" counts as success; any other Result shows the server's
                    // Message instead.
                    if (baseBean != null && "0".equals(baseBean.Result)) {
                        // A success without a data object is ignored: the screen stays open and no
                        // toast appears.
                        if(baseBean!=null && baseBean.data!=null){
                            Util.getInstance().showToast(baseBean.Message+"");
                            // 保存ID
                            UserBean userBean = baseBean.data;
                            // The id, login flag, stored preferences and in-memory user are all
                            // written before the screen closes, so whatever reads AppDataManager
                            // after this activity returns sees the new user.
                            AppDataManager.getInstance().saveUserId(userBean.id);
                            AppDataManager.getInstance().setIsLogin(true, userBean.id);
                            AppDataManager.getInstance().saveUserToPref(userBean);
                            AppDataManager.getInstance().setUserInfo(userBean);                    
                            Log.e(TAG, userBean.toString());
                            // RESULT_OK tells the activity that started this one for a result that
                            // sign-in succeeded.
                            setResult(RESULT_OK);
                            finishSelf();
                        }
                    } else if (baseBean != null) {
                        Util.getInstance().showToast(baseBean.Message+"");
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
        setContentView(R.layout.activity_login);
        // This must run after setContentView, because the @ViewInject fields and the @OnClick
        // binding look up views in the inflated layout.
        ViewUtils.inject(this);
        initPb("");
        setAppTitle();
    }

    /**
     * 设置ActionBar
     */
    private void setAppTitle() {
        getTitleBar().showBackIcon(true);
        getTitleBar().setTitle(R.string.login_login);

        // A single text item shown as an action opens registration, and REQUEST_CODE_REGISTER lets
        // onActivityResult recognise the credentials that come back.
        FMenu menuAsAction = new FMenu();
        menuAsAction.setShowAsAction(true);
        menuAsAction.setMenuText(getString(R.string.login_register));
        menuAsAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The bundle is empty, so the registration screen receives no input.
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startNewActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
        });

        ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
        menuArrayList.add(menuAsAction);

        getTitleBar().setMenus(menuArrayList);
    }
    
    
    private void loginRequest(String mobileNum, String psd) {
        // MyHttpParams builds the body for the LOGIN action from the phone and password as typed;
        // the reply arrives later in handler with what set to CODE_LOGIN.
        RequestParams params = MyHttpParams.setParams(MyHttpConfig.LOGIN, mobileNum, psd);
        MyHttpPost.getHttp(this, handler, "https://api.example/index.php/app/index/login", params, MyConfig.CODE_LOGIN);
    }
    
    /**
     * After ViewUtils.inject, xUtils routes clicks on the listed ids here; an id without a case
     * below does nothing.
     */
    @OnClick({R.id.login_login_btn, R.id.login_findpwd_tv, 2131296452})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_findpwd_tv:
                Intent intent = new Intent(this, FindBackPsdActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startNewActivity(intent);
                break;

            case R.id.login_login_btn:
                // The text is used exactly as typed, without trimming, for both the checks and the
                // request.
                String phone = login_phone_et.getText().toString();
                String psd = login_pwd_et.getText().toString();
                // Checks run in the order empty phone, phone format, empty or blank password,
                // password length, and only the first failure is reported; for example, an empty
                // phone with an empty password shows just the phone tip.
                if (TextUtils.isEmpty(phone)) {
                    Toast toast = Toast.makeText(this, R.string.login_phone_blank_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    login_phone_et.requestFocus();
                } else if (!Util.getInstance().isMobileNum(phone)) {
                    Toast toast = Toast.makeText(this, R.string.login_enter_right_phone, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    login_phone_et.requestFocus();
                } else if (TextUtils.isEmpty(psd) || Util.getInstance().isBlank(psd)) {
                    Toast toast = Toast.makeText(this, R.string.login_psd_wrong_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    login_pwd_et.requestFocus();
                } else if (!Util.getInstance().checkPasswordLength(psd)) {
                    Toast toast = Toast.makeText(this, R.string.login_psd_length_tip, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    login_pwd_et.requestFocus();
                } else {
                    loginRequest(phone, psd);
                }
                break;


        }
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from registration matters; leaving that screen without success
        // gives another result code and leaves the fields untouched.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
            if (data != null) {
                String phone = data.getStringExtra(kEY_PHONE_NUM);
                String psd = data.getStringExtra(kEY_PSD);
                // Fields are only pre-filled, not submitted; the user still has to press login. A
                // missing extra yields null, which a TextView shows as empty.
                login_phone_et.setText(phone);
                login_pwd_et.setText(psd);
            }
        }
    }
    
    
    
}
