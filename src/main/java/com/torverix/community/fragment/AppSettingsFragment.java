/*
 * Settings screen for push, cache, version, account and logout. initViews sets the title, loads
 * the push toggle from AppDataManager and fills in cache usage and the app version. Each click
 * either hands a target fragment class name to the host listener, clears caches and rereads the
 * usage, starts a version check, or logs out and finishes the host with RESULT_OK. The version
 * check posts the current version name; the handler compares the server's title with the local
 * version name and starts a download through UpdateUtil when they differ and a download URL is
 * given.
 */
package com.torverix.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.other.BaseVersionBean;
import com.torverix.community.bean.other.VersionBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.UpdateUtil;
import com.torverix.community.util.Util;
import com.umeng.analytics.MobclickAgent;

public class AppSettingsFragment extends BaseFragment {
	@ViewInject(R.id.messagePushSwitch)
	ToggleButton messagePushSwitch;
	@ViewInject(R.id.cacheClearLay)
	RelativeLayout cacheClearLay;
	@ViewInject(R.id.cacheUsedTv)
	TextView cacheUsedTv;
	@ViewInject(R.id.selfInfoSettingsLay)
	RelativeLayout selfInfoSettingsLay;  //个人信息设置
	@ViewInject(R.id.accountSafetyLay)
	RelativeLayout accountSafetyLay;   //账号安全
	@ViewInject(R.id.messageSettingLay)
	RelativeLayout messageSettingLay;   //消息提醒设置
	@ViewInject(R.id.versionUpdateLay)
	LinearLayout versionUpdateLay;
	@ViewInject(R.id.appVersionTv)
	TextView appVersionTv;
	@ViewInject(R.id.safeLogoutBtn)
	TextView safeLogoutBtn;
	
	private OnFragmentInteractionListener mListener;
	private Bundle bundle = null;
	
	public static AppSettingsFragment newInstance(Bundle bundle){
		AppSettingsFragment fragment = new AppSettingsFragment();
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
		View view = inflater.inflate(R.layout.activity_app_settings, null);
		ViewUtils.inject(this, view);
		return view;
	}
	
	@Override
	protected void initViews() {
		setAppTitle();
		initSwitchListener();
		setWidgetData();
	}
	
	private void setAppTitle() {
		((BaseTitleBarActivity)getActivity()).getTitleBar().showBackIcon(true);
		((BaseTitleBarActivity)getActivity()).getTitleBar().setTitle(R.string.app_settings);
	}
	
	private void initSwitchListener(){
		// The stored value is applied before the listener is attached, so restoring it does not
		// trigger a save.
		messagePushSwitch.setChecked(AppDataManager.getInstance().getMsgPushSwitch());
		messagePushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change is written through at once; there is no separate save step.
				AppDataManager.getInstance().saveMsgPushSwitch(isChecked);
			}
		});
	}
	
	private void setWidgetData(){
		// The label is "已使用:" followed by whatever checkCache returns for this activity.
		cacheUsedTv.setText("已使用:" + WelApplication.checkCache(getActivity()));
		appVersionTv.setText(getString(R.string.app_version) + WelApplication.getInstance().getVersionName());
	}
	
	/**
	 * Binds these view ids to onMyClick, which branches on the clicked view's id.
	 */
	@OnClick({R.id.selfInfoSettingsLay, R.id.cacheClearLay, R.id.cacheClearLay, 
		R.id.messageSettingLay, R.id.accountSafetyLay, R.id.versionUpdateLay, R.id.safeLogoutBtn})
	public void onMyClick(View v){
		switch (v.getId()) {
		case R.id.selfInfoSettingsLay :   //个人信息设置
			Bundle bundle = new Bundle();
			bundle.putString("target_fragment_name", SelfInfoSettingFragment.class.getName());
			mListener.onFragmentInteraction(bundle);
			break;
		case R.id.accountSafetyLay :     //账户安全
			Bundle bundle1 = new Bundle();
			bundle1.putString("target_fragment_name", ChangePsdFragment.class.getName());
			mListener.onFragmentInteraction(bundle1);
			break;
		case R.id.messageSettingLay :   //消息提醒设置
			Bundle bundle2 = new Bundle();
			bundle2.putString("target_fragment_name", MessageSettingFragment.class.getName());
			mListener.onFragmentInteraction(bundle2);
			break;
		case R.id.cacheClearLay :    //清除缓存
			// Both the image loader cache and the app cache are cleared, then the usage is read
			// again so the label shows the new size.
			WelApplication.getInstance().clearImageLoaderCachek();
			WelApplication.getInstance().clearCache(getActivity());
			cacheUsedTv.setText("已使用:" + WelApplication.checkCache(getActivity()));
			break;
		case R.id.versionUpdateLay :    //版本更新
			// Prefixing "" turns a null version name into the text "null" rather than passing
			// null.
			checkUpdateRequest("" + WelApplication.getInstance().getVersionName());
			break;
		case R.id.safeLogoutBtn :    //安全退出账号
			// Login info is cleared first, then the host is given RESULT_OK so whoever started it
			// can react to the logout before finishSelf closes it.
			WelApplication.getInstance().logoutAndClearInfo();
			getActivity().setResult(Activity.RESULT_OK);
			((BaseTitleBarActivity)getActivity()).finishSelf();
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	/**
	 * 检查app更新
	 * */
	private void checkUpdateRequest(String banbenhao){
		// The request sends only the CHECK_UPDATE type and the current version name.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.CHECK_UPDATE, banbenhao);
		MyHttpPost.getHttp(getActivity(), handler, "http://api.example/index.php/app/index/banben", params, 
				MyConfig.CODE_VERSION_UPDATE);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message message) {
			super.handleMessage(message);
			switch (message.what) {
			case MyConfig.CODE_VERSION_UPDATE: //app更新
				BaseVersionBean baseBean = GsonJsonParser.parseStringToObject((String)message.obj, BaseVersionBean.class);
				// A success reply without data shows nothing; a failure reply shows its Message,
				// and an unparsable reply shows nothing.
				if(baseBean != null && baseBean.Result.equals("0")){
					if(baseBean.data != null){
						VersionBean versionBean = baseBean.data;
						String versionName = versionBean.title;
						String downloadUrl = versionBean.app;
						// Any difference in name triggers a download, not only a higher one: local
						// "1.2" against server "1.1" still downloads. A matching name or a null
						// URL shows the up-to-date toast.
						if(!WelApplication.getInstance().getVersionName().equals(versionName) && downloadUrl != null){
							UpdateUtil.getInstance().downloadApp(getActivity(), versionName, downloadUrl);
						}else{
							Util.getInstance().showToast("当前版本已是最新版本");
						}
					}
				}else if(baseBean != null){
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
		MobclickAgent.onPageStart("AppSettingsFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppSettingsFragment");
	}
}
