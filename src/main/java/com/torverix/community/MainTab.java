package com.torverix.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.fragment.CommunityFragment;
import com.torverix.community.fragment.EarnFragment;
import com.torverix.community.fragment.HomeFragment;
import com.torverix.community.fragment.MineFragment;

/**
 * 主界面: four tabs, 首页 / 社区 / e点赚 / 我的, under the shared title bar. Each tab fragment sets
 * the title bar itself when its view is created, so a tab switch replaces the fragment in
 * R.id.viewContainer and the view is created anew. Back twice to quit is handled by BaseActivity,
 * which matches this class by name.
 */
public class MainTab extends BaseTitleBarActivity implements OnCheckedChangeListener {

	/**
	 * Each tag names one tab fragment in the FragmentManager, and onCheckedChanged finds the shown
	 * tab by it, so the four must differ.
	 */
	private static final String TAG_HOME = "tab_home";
	private static final String TAG_COMMUNITY = "tab_community";
	private static final String TAG_EARN = "tab_earn";
	private static final String TAG_MINE = "tab_mine";

	private RadioGroup mTabGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tab bar goes below the fragment container, so replacing a tab leaves it in place.
		LinearLayout root = (LinearLayout) findViewById(R.id.titleBarRoot);
		getLayoutInflater().inflate(R.layout.activity_main_tab, root, true);
		mTabGroup = (RadioGroup) findViewById(R.id.mainTabGroup);
		mTabGroup.setOnCheckedChangeListener(this);
		// After recreation the FragmentManager restores the shown tab and the group its checked
		// button; only a fresh start opens the home tab.
		if (savedInstanceState == null) {
			mTabGroup.check(R.id.mainTabHome);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String tag;
		switch (checkedId) {
		case R.id.mainTabHome:
			tag = TAG_HOME;
			break;
		case R.id.mainTabCommunity:
			tag = TAG_COMMUNITY;
			break;
		case R.id.mainTabEarn:
			tag = TAG_EARN;
			break;
		case R.id.mainTabMine:
			tag = TAG_MINE;
			break;
		// Any other id changes nothing. This includes -1, which the group reports when it is
		// cleared.
		default:
			return;
		}
		// The restored button fires this again after recreation; its fragment is already shown.
		// A switch still pending from a quick earlier tap is run first, so the check sees it.
		getSupportFragmentManager().executePendingTransactions();
		Fragment current = getSupportFragmentManager().findFragmentByTag(tag);
		if (current != null && current.isAdded()) {
			return;
		}
		// Only reached when this tab's fragment is not already added.
		replaceFragment(newTabFragment(checkedId), tag, false);
	}

	/**
	 * Each call builds a new fragment with an empty argument Bundle. Ids other than the three
	 * named here open the home tab.
	 */
	private Fragment newTabFragment(int checkedId) {
		switch (checkedId) {
		case R.id.mainTabCommunity:
			return CommunityFragment.newInstance(new Bundle());
		case R.id.mainTabEarn:
			// Main mode: only CPMakeMoneyActivity sets iscp.
			return EarnFragment.newInstance(new Bundle());
		case R.id.mainTabMine:
			return MineFragment.newInstance(new Bundle());
		default:
			return HomeFragment.newInstance(new Bundle());
		}
	}
}
