/*
 * Password change form. Save checks the fields in a fixed order and stops at the first failure
 * with a centered long toast and focus on that field: old password present, new password present,
 * new password passes checkPasswordLength, and the repeat equal to the new one. Only then are the
 * user's id and all three values posted. On a "0" Result the handler shows the message, logs the
 * user out, opens LoginActivity and finishes the host; any other Result leaves the user on the
 * form with the server's message.
 */
package com.torverix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.other.UserBean;
import com.torverix.community.bean.other.UsualBaseBean;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.umeng.analytics.MobclickAgent;

public class ChangePsdFragment extends BaseFragment {
	@ViewInject(R.id.save_btn)
	TextView save_btn;
	@ViewInject(R.id.old_psd_et)
	EditText old_psd_et;
	@ViewInject(R.id.new_psd_et)
	EditText new_psd_et;
	@ViewInject(R.id.renew_psd_et)
	EditText renew_psd_et;
	
	public static ChangePsdFragment newInstance(Bundle bundle){
		ChangePsdFragment fragment = new ChangePsdFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			getArguments();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_change_psd, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	protected void initViews() {
		setAppTitle();
	}
	
	private void setAppTitle() {
		((BaseTitleBarActivity)getActivity()).getTitleBar().showBackIcon(true);
		((BaseTitleBarActivity)getActivity()).getTitleBar().setTitle(R.string.change_psd);
	}
	
	@OnClick({R.id.save_btn})
	public void onMyClick(View v){
		switch (v.getId()) {
		case R.id.save_btn :
			// Read before validation, but its id is only used once every check passes; it must not
			// be null at that point.
			UserBean userBean = AppDataManager.getInstance().getUserInfo();
			// All inputs are trimmed, so " abc " is checked and sent as "abc".
			String oldPsd = old_psd_et.getText().toString().trim();
			String newPsd = new_psd_et.getText().toString().trim();
			String reNewPsd = renew_psd_et.getText().toString().trim();
			// TextUtils.isEmpty catches empty text; Util.isBlank is checked as well.
			if(TextUtils.isEmpty(oldPsd) || Util.getInstance().isBlank(oldPsd)){
				Toast toast = Toast.makeText(getActivity(), R.string.login_psd_wrong_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				old_psd_et.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(newPsd) || Util.getInstance().isBlank(newPsd)){
				Toast toast = Toast.makeText(getActivity(), R.string.login_psd_wrong_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new_psd_et.requestFocus();
				return;
			}
			// The allowed length range is whatever checkPasswordLength enforces; the same tip
			// string as registration is shown.
			if(Util.getInstance().checkPasswordLength(newPsd) == false){
				Toast toast = Toast.makeText(getActivity(), R.string.register_psd_length_tip, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				new_psd_et.requestFocus();
				return;
			}
			// Compared after trimming, so "abc" and "abc " count as the same.
			if(!reNewPsd.equals(newPsd)){
				Toast toast = Toast.makeText(getActivity(), R.string.register_psd_not_same, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				renew_psd_et.requestFocus();
				return;
			}
			changePsdRequest(userBean.id, oldPsd, newPsd, reNewPsd);
			break;
		}
	}
	
	/**
	 * 修改密码
	 * */
	private void changePsdRequest(String uid, String oldPsd, String newPsd, String reNewPsd){
		// Both the new password and its repeat are sent, in the order uid, old, new, repeat.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.CHANGE_PSD, uid, oldPsd, newPsd, reNewPsd);
		MyHttpPost.getHttp(getActivity(), handler, "https://api.example/index.php/app/index/password", params, 
				MyConfig.CODE_CHANGE_PSD);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case MyConfig.CODE_CHANGE_PSD: //修改密码
				UsualBaseBean baseBean = GsonJsonParser.parseStringToObject((String)message.obj, UsualBaseBean.class);
				if(baseBean != null && baseBean.Result.equals("0")){
					Util.getInstance().showToast(baseBean.Message + "");
					// Logout runs before the activity check, so stored login info is cleared even
					// if the fragment has been detached when the reply arrives.
					WelApplication.getInstance().logoutAndClearInfo();
					// getActivity is null once detached; breaking out skips navigation that would
					// otherwise dereference it.
					if(getActivity() == null){
						break;
					}
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					// An empty Bundle is attached, so LoginActivity is started with no extras of
					// value.
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);
					((BaseTitleBarActivity)getActivity()).startNewActivity(intent);
					((BaseTitleBarActivity)getActivity()).finish();
				}else if(baseBean != null){
					// The server's message is shown and the fields keep their text so the user can
					// correct them.
					Util.getInstance().showToast(baseBean.Message + "");
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so Umeng analytics times each visible period of this
		// page.
		MobclickAgent.onPageStart("ChangePsdFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePsdFragment");
	}
}
