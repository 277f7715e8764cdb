/*
 * Resets a forgotten password in two steps: the user asks for an SMS code for a phone number, then
 * sends that code with the new password typed twice. Each tap is checked locally first and stops
 * at the first failed check, with a centred toast and focus on that field. getCode posts the
 * number through its own HttpUtils and, on a success reply, keeps that client's cookie store.
 * onRegist puts that store on a new HttpUtils, so the reset post carries the cookies of the code
 * request. A 60-second MyCount keeps the send-code label unclickable and shows the seconds left,
 * while handler serves the MyHttpPost-based request methods.
 */
package com.torverix.community.business.logreg;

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
 * 忘记密码
 */
public class FindBackPsdActivity extends BaseTitleBarActivity {
	private static final String TAG = FindBackPsdActivity.class.getName();
	@ViewInject(R.id.register_phone_et)
	EditText register_phone_et;
	@ViewInject(R.id.register_vcode_et)
	EditText register_vcode_et;
	@ViewInject(R.id.register_pwd_et)
	EditText register_pwd_et;
	@ViewInject(R.id.register_pwd_again_et)
	EditText register_pwd_again_et;
	@ViewInject(R.id.register_register_btn)
	TextView make_sure_btn;
	@ViewInject(R.id.register_get_vcode_tv)
	TextView register_get_vcode_tv;

	/**
	 * Created once in initOther and cancelled and cleared in onDestroy, so no tick runs after the
	 * views are gone.
	 */
	private MyCount mc;
	/**
	 * Stays null until a code request gets a success reply; onRegist sends whatever value it holds
	 * at that moment.
	 */
	private CookieStore cookieStore = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_back_psd);
		ViewUtils.inject(this);
		initPb("");
		setAppTitle();
		initOther();
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.login_findpwd);

		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);

		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);

		getTitleBar().setMenus(menuArrayList);
	}

	private void initOther() {
		// 60000 ms total with a 1000 ms step gives about sixty ticks of one second each before
		// onFinish enables the label again.
		mc = new MyCount(60000, 1000);
	}

	@OnClick({ R.id.register_get_vcode_tv, R.id.register_register_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_get_vcode_tv:
			String num = register_phone_et.getText().toString();
			if (TextUtils.isEmpty(num)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.login_phone_blank_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_phone_et.requestFocus();
			} else if (!Util.getInstance().isMobileNum(num)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.login_enter_right_phone, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_phone_et.requestFocus();
			} else {
				// The countdown starts and the label is disabled before the request is sent, which
				// blocks a second tap while the code request is still in flight.
				mc.start();
				setSendCodeBtnStatus(false);
				getCode(num);
			}
			break;
		// The checks run in a fixed order (phone present, phone valid, code present, password
		// non-blank, length, repeat match), and only the first failure is shown.
		case R.id.register_register_btn:
			String phoneNum = register_phone_et.getText().toString();
			String vcode = register_vcode_et.getText().toString();
			String pwd = register_pwd_et.getText().toString();
			String againPwd = register_pwd_again_et.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.login_phone_blank_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_phone_et.requestFocus();
			} else if (!Util.getInstance().isMobileNum(phoneNum)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.login_enter_right_phone, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_phone_et.requestFocus();
			} else if (TextUtils.isEmpty(vcode)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.register_msg_code_blank_tip,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_vcode_et.requestFocus();
			} else if (TextUtils.isEmpty(pwd)
					|| Util.getInstance().isBlank(pwd)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.login_psd_wrong_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_pwd_et.requestFocus();
			} else if (!Util.getInstance().checkPasswordLength(pwd)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.register_psd_length_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_pwd_et.requestFocus();
			} else if (!pwd.equals(againPwd)) {
				Toast toast = Toast.makeText(FindBackPsdActivity.this,
						R.string.register_psd_not_same, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				register_pwd_again_et.requestFocus();
			} else {
				// Both password fields go to the server, because it receives the repeat as its own
				// parameter.
				onRegist(phoneNum, pwd, againPwd, vcode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重设密码请求
	 */
	private void reSetPsdRequest(String mobileNum, String pwd, String againPwd,
			String vcode) {
		// Sends the reset through MyHttpPost; the reply arrives in handler tagged CODE_RESET_PSD,
		// which closes the progress bar.
		showPb();
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.RESET_PSD, mobileNum, pwd, againPwd, vcode);
		MyHttpPost.getHttp(FindBackPsdActivity.this, handler,
				"https://server.example/index.php/app/index/resetpass",
				params, MyConfig.CODE_RESET_PSD);
	}

	/**
	 * 获取验证码
	 */
	private void getMsgCodeRequest(String mobileNum) {
		// Sends the code request through MyHttpPost; the reply arrives in handler tagged
		// CODE_RESETPSD_GET_MSGCODE.
		showPb();
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.RESET_PSD_GET_CODE, mobileNum);
		MyHttpPost.getHttp(FindBackPsdActivity.this, handler,
				"https://server.example/index.php/app/index/resetYzm",
				params, MyConfig.CODE_RESETPSD_GET_MSGCODE);
	}

	/**
	 * Every case closes the progress bar first, then parses the reply into CommonBean; a null
	 * parse shows nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonBean baseBean;
			switch (msg.what) {
			case MyConfig.CODE_RESET_PSD:
				cancelPb();
				baseBean = GsonJsonParser.parseStringToObject((String) msg.obj,
						CommonBean.class);
				if (baseBean != null) {
					// Result "0" means success, and the reset case then closes the screen after
					// showing the server's message.
					if (baseBean.Result.equals("0")) {
						Util.getInstance().showToast(baseBean.Message+"");
						finish();
					} else {
						Util.getInstance().showToast(baseBean.Message+"");
					}
				}
				break;
			case MyConfig.CODE_RESETPSD_GET_MSGCODE:
				cancelPb();
				baseBean = GsonJsonParser.parseStringToObject((String) msg.obj,
						CommonBean.class);
				if (baseBean != null) {
					// When the code request fails, the countdown is cancelled and the label
					// enabled again, so the user can retry at once and need not wait 60 seconds.
					if (baseBean.Result.equals("0")) {
						Util.getInstance().showToast(baseBean.Message+"");
					} else {
						Util.getInstance().showToast(baseBean.Message+"");
						mc.cancel();
						setSendCodeBtnStatus(true);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 设置发送验证码按钮状态是否能点击
	 * 
	 * @param needSend
	 *            true 可点击
	 */
	private void setSendCodeBtnStatus(boolean needSend) {
		// Disabling leaves the text alone, because onTick rewrites it every second; enabling puts
		// back the original label text.
		if (needSend) {
			register_get_vcode_tv.setText(R.string.register_get_vcode);
			register_get_vcode_tv.setClickable(true);
		} else {
			register_get_vcode_tv.setClickable(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops later onTick and onFinish calls from updating the label after the
		// activity is destroyed.
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
	}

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
			// Whole seconds left come first, then the resend text; for example 59400 ms shows 59.
			register_get_vcode_tv
					.setText(millisUntilFinished / 1000
							+ getResources().getString(R.string.register_msg_resend));
		}
	}

	private void getCode(String mobile) {
		showPb();
		// Final so the callback can read this same client's cookie store after the reply.
		final HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		utils.send(HttpRequest.HttpMethod.POST, "https://server.example/index.php/app/index/resetYzm", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelPb();
						Util.getInstance().showToast(
								"请检查网络连接后重试!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						cancelPb();
						// A null or empty body is treated as a server error and is not parsed.
						if (response != null && response.result != null
								&& !response.result.equals("")) {
							Log.i(TAG, "onSuccess-->" + response.result);
							CommonBean baseBean = GsonJsonParser
									.parseStringToObject(response.result,
											CommonBean.class);
							if (baseBean != null && baseBean.Result.equals("0")) {
								Util.getInstance().showToast(
										"验证码已发送,请注意查收!");
								// The cast assumes the xUtils client is Apache's
								// DefaultHttpClient, whose cookie store holds the cookies set by
								// this reply.
								DefaultHttpClient dh = (DefaultHttpClient) utils
										.getHttpClient();
								cookieStore = dh.getCookieStore();
							} else {
								Util.getInstance().showToast(
										"验证码发送失败,请稍后重试!");
							}
						} else {
							Log.i(TAG, "onNetError-->服务器错误");
							Util.getInstance().showToast("服务器错误!");
						}
					}
				});
	}
	private void onRegist(final String mobile, String psd, String repsd,
			String vcode) {
		showPb();
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", mobile);
		params.addBodyParameter("password", psd);
		params.addBodyParameter("passwords", repsd);
		params.addBodyParameter("yzm", vcode);
		// Reuses the cookies from the successful code request, so the server can tie this reset to
		// the code it sent.
		utils.configCookieStore(cookieStore);
		utils.send(HttpRequest.HttpMethod.POST, "https://server.example/index.php/app/index/resetpass", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelPb();
						Util.getInstance().showToast(
								"请检查网络连接后重试!");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						cancelPb();
						
						// Whatever body arrives is parsed without an empty check, and a null parse
						// result shows nothing.
						CommonBean baseBean = GsonJsonParser.parseStringToObject(
								response.result, CommonBean.class);
						if (baseBean != null) {
							if (baseBean.Result.equals("0")) {
								Util.getInstance().showToast( baseBean.Message+"");
								finish();
							} else {
								Util.getInstance().showToast(
										baseBean.Message+"");
							}
						}
					}
				});
	}
}
