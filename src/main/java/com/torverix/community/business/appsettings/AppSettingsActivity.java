/*
 * Hosts the settings screen. On first creation it shows AppSettingsFragment. It then swaps in the
 * profile, message or password fragment whose class name a fragment passes back through
 * onFragmentInteraction.
 */
package com.torverix.community.business.appsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.fragment.AppSettingsFragment;
import com.torverix.community.fragment.ChangePsdFragment;
import com.torverix.community.fragment.MessageSettingFragment;
import com.torverix.community.fragment.OnFragmentInteractionListener;
import com.torverix.community.fragment.SelfInfoSettingFragment;

/**
 * @描述:设置界面
 */
public class AppSettingsActivity extends BaseTitleBarActivity implements OnFragmentInteractionListener{
	private static final String TAG = AppSettingsActivity.class.getName();
	private Bundle bundle = null ;
	public static int REQUEST_CODE_LOGOUT = 1627;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAppTitle();
		// Runs only on a fresh start. After recreation the framework restores the shown fragment,
		// and adding another here would duplicate it.
		if(savedInstanceState==null){
			bundle = getIntent().getExtras() ;
			AppSettingsFragment mAppSettingsFragment = AppSettingsFragment.newInstance(null);
			replaceFragment(mAppSettingsFragment, TAG, false);
		}
	}


	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.app_settings);
	}


	/**
	 * Matches "target_fragment_name" against each fragment's fully qualified class name. A null
	 * bundle, an empty name or any other name leaves the current screen unchanged.
	 */
	@Override
	public void onFragmentInteraction(Bundle bundle) {
		if(bundle!=null){
			String targetFragmentName = bundle.getString("target_fragment_name") ;
			if(!TextUtils.isEmpty(targetFragmentName)){
				if(targetFragmentName.equals(SelfInfoSettingFragment.class.getName())){
					// The incoming bundle, including the routing key, is passed on unchanged to
					// the chosen fragment's factory.
					SelfInfoSettingFragment mSelfInfoSettingFragment = SelfInfoSettingFragment.newInstance(bundle);
					replaceFragment(mSelfInfoSettingFragment, TAG, true);
				}else if(targetFragmentName.equals(MessageSettingFragment.class.getName())){
					MessageSettingFragment mMessageSettingFragment = MessageSettingFragment.newInstance(bundle);
					replaceFragment(mMessageSettingFragment, TAG, true);
				}else if(targetFragmentName.equals(ChangePsdFragment.class.getName())){
					ChangePsdFragment mChangePsdFragment = ChangePsdFragment.newInstance(bundle);
					replaceFragment(mChangePsdFragment, TAG, true);
				}
			}
		}
	}
}
