/*
 * Hosts an EarnFragment marked with setIscp(true) and built from the launching Intent's extras.
 * The title bar gets a back icon, a title from the "titleid" extra and one default menu entry.
 */
package com.torverix.community.business.community;

import android.os.Bundle;

import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.fragment.EarnFragment;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;

/**
 * 社区赚钱
 */
public class CPMakeMoneyActivity extends BaseTitleBarActivity {

	private static final String TAG = CPMakeMoneyActivity.class.getName();
	private Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 标题也需要读取，重建时同样要取参数
		bundle = getIntent().getExtras();
		// The fragment is created only on first start, because on recreation the framework
		// restores the one already added.
		if (savedInstanceState == null) {
			EarnFragment earnFragment = EarnFragment.newInstance(bundle);
			earnFragment.setIscp(true);
			replaceFragment(earnFragment,TAG, false);
		}
		
		setAppTitle();
	}
	
	private void setAppTitle(){
		getTitleBar().showBackIcon(true);
		// When the extra is missing, it falls back to 0 as the title resource id.
		getTitleBar().setTitle(bundle.getInt("titleid", 0));
		FMenu fMenu = new FMenu();
		fMenu.setShowAsAction(true);
		ArrayList<FMenu> menus = new ArrayList<FMenu>();
		menus.add(fMenu);
		getTitleBar().setMenus(menus);
	}
	
}
