/*
 * Lets the user turn the do-not-disturb, sound and vibration message settings on and off. The
 * three toggles are injected from the fragment's layout, initViews sets the title and binds each
 * toggle to its AppDataManager key, and every change is saved on its own. Page start and end are
 * reported to Umeng analytics as the fragment resumes and pauses.
 */
package com.torverix.community.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 消息提醒设置：免打扰、声音、振动三个开关，改动即保存到 AppDataManager。
 */
public class MessageSettingFragment extends BaseFragment {
	@ViewInject(R.id.msgNotDisturbSwitch)
	ToggleButton msgNotDisturbSwitch;   //免打扰
	@ViewInject(R.id.soundSwitch)
	ToggleButton soundSwitch;   //声音
	@ViewInject(R.id.shakeSwitch)
	ToggleButton shakeSwitch;   //振动

	/**
	 * The bundle becomes the fragment's arguments, so it is kept when the fragment is recreated.
	 */
	public static MessageSettingFragment newInstance(Bundle bundle){
		MessageSettingFragment fragment = new MessageSettingFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_setting, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initViews() {
		setAppTitle();
		initSwitchListener();
	}

	private void setAppTitle() {
		((BaseTitleBarActivity)getActivity()).getTitleBar().showBackIcon(true);
		((BaseTitleBarActivity)getActivity()).getTitleBar().setTitle(R.string.msg_setting_title);
	}

	/**
	 * Each switch shows its stored value and writes it back as soon as it changes.
	 */
	private void initSwitchListener(){
		// Stored values are read once, when the views are set up.
		HashMap<String, Boolean> settings = AppDataManager.getInstance().getMsgSettings();
		bindSwitch(msgNotDisturbSwitch, AppDataManager.MSG_NOT_DISTURB_SWITCH, settings);
		bindSwitch(soundSwitch, AppDataManager.SOUND_SWITCH, settings);
		bindSwitch(shakeSwitch, AppDataManager.SHAKE_SWITCH, settings);
	}

	private void bindSwitch(ToggleButton toggle, final String key, HashMap<String, Boolean> settings) {
		// The stored value is set before the listener is attached, so showing it saves nothing.
		toggle.setChecked(settings.get(key));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The saved map holds only the key that changed, e.g. SOUND_SWITCH mapped to false
				// when sound is turned off.
				HashMap<String, Boolean> map = new HashMap<String, Boolean>();
				map.put(key, isChecked);
				AppDataManager.getInstance().saveMsgSettings(map);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onPause, so analytics can pair start and end.
		MobclickAgent.onPageStart("MessageSettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageSettingFragment");
	}
}
