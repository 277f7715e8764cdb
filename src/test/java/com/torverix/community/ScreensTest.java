/*
 * Robolectric smoke tests for the app's screens. One test builds every activity declared in the
 * manifest and fails only on missing resources, inflation errors or missing classes. Another
 * clicks each MainTab tab and checks the title bar's text. The third checks the FTitleBar
 * background setters and checks that a recycled popup menu row drops the listener of the row it
 * replaced. The tests share the static AppDataManager.currentComLocationResBean, so each one sets
 * it before building a screen.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.InflateException;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.widget.FMenu;
import com.torverix.community.widget.FMenuItemView;
import com.torverix.community.widget.FPopupMenuWindow;
import com.torverix.community.widget.FTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every screen in the manifest and every tab of MainTab comes up with its classes and resources. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

	@Test
	public void everyActivityInTheManifestIsCreated() throws Exception {
		// A current community whose type id is "1" lets screens that read it at startup find a
		// non-null community and type.
		ComLocationResBean community = new ComLocationResBean();
		community.type = new CommunityTypeBean();
		community.type.id = "1";
		AppDataManager.currentComLocationResBean = community;
		List<String> failed = new ArrayList<String>();
		// GET_ACTIVITIES returns the activities declared in the manifest that Robolectric loaded
		// for this application.
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			try {
				// Every screen gets the same extras: "id" as the String "1" and "titleid" as an
				// int resource, which covers screens that read either one.
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
						.putExtra("id", "1").putExtra("titleid", R.string.app_name);
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				waitFor(() -> true);
			} catch (Throwable e) {
				// screens whose data the server does not give yet may fail; none for a missing part
				for (Throwable t = e; t != null; t = t.getCause()) {
					// The whole cause chain is searched, so a resource or class error wrapped in
					// another exception is still recorded. Other failures, such as a missing
					// server answer, are ignored.
					if (t instanceof Resources.NotFoundException || t instanceof InflateException
							|| t instanceof LinkageError || t instanceof ClassNotFoundException) {
						failed.add(info.name + ": " + e);
					}
				}
			}
		}
		// Comparing against an empty list makes a failure print every recorded screen and its
		// error.
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void eachTabOfMainTabSetsItsTitle() {
		// Clears the static community that the previous test may have left set, so MainTab starts
		// without one.
		AppDataManager.currentComLocationResBean = null;
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		int[] tabs = { R.id.mainTabCommunity, R.id.mainTabEarn, R.id.mainTabMine, R.id.mainTabHome };
		// This array runs parallel to tabs: titles[i] is the title expected after clicking
		// tabs[i].
		int[] titles = { R.string.tab_shequ, R.string.tab_edianzhuan, R.string.tab_mine, R.string.tab_home };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			waitFor(() -> true);
			TextView title = (TextView) main.getTitleBar().findViewById(R.id.tvTitle);
			assertEquals(main.getString(titles[i]), title.getText().toString());
		}
	}

	@Test
	public void titleBarTakesABackgroundAndARecycledMenuRowKeepsNoOldListener() {
		AppDataManager.currentComLocationResBean = null;
		FTitleBar bar = Robolectric.buildActivity(MainTab.class).setup().get().getTitleBar();
		bar.setBackgroundColor(Color.RED);
		// The colour is read from the inner titleLayout view, so the bar's setters must forward
		// the background to that view.
		assertEquals(Color.RED, ((ColorDrawable) bar.findViewById(R.id.titleLayout).getBackground()).getColor());
		bar.setBackgroundResource(android.R.color.black);
		assertEquals(Color.BLACK, ((ColorDrawable) bar.findViewById(R.id.titleLayout).getBackground()).getColor());

		ArrayList<FMenu> menus = new ArrayList<FMenu>();
		for (String text : new String[] { "刷新", "关于" }) {
			menus.add(new FMenu());
			menus.get(menus.size() - 1).setMenuText(text);
		}
		// Only the first menu gets a listener; the second keeps none.
		menus.get(0).setOnClickListener(v -> { });
		bar.setMenus(menus);
		bar.findViewById(R.id.ibMore).performClick();
		// The popup is the most recent window shown after ibMore is clicked.
		FPopupMenuWindow popup = (FPopupMenuWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.lv_menus);
		// Row 0 is built fresh, so it carries 刷新's listener.
		FMenuItemView row = (FMenuItemView) rows.getAdapter().getView(0, null, rows);
		rows.getAdapter().getView(1, row, rows); // the row recycled for 关于, which has no listener
		// If the adapter did not clear the listener, tapping 关于 would run 刷新's action.
		assertNull(row.getOnClickListener());
	}
}
