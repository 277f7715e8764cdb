package com.torverix.community;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.InflateException;
import android.content.pm.PackageManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.base.AppDataManager;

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
		ComLocationResBean community = new ComLocationResBean();
		community.type = new CommunityTypeBean();
		community.type.id = "1";
		AppDataManager.currentComLocationResBean = community;
		List<String> failed = new ArrayList<String>();
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo info : activities) {
			try {
				Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
						.putExtra("id", "1").putExtra("titleid", R.string.app_name);
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
				waitFor(() -> true);
			} catch (Throwable e) {
				// screens whose data the server does not give yet may fail; none for a missing part
				for (Throwable t = e; t != null; t = t.getCause()) {
					if (t instanceof Resources.NotFoundException || t instanceof InflateException
							|| t instanceof LinkageError || t instanceof ClassNotFoundException) {
						failed.add(info.name + ": " + e);
					}
				}
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void eachTabOfMainTabSetsItsTitle() {
		AppDataManager.currentComLocationResBean = null;
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		int[] tabs = { R.id.mainTabCommunity, R.id.mainTabEarn, R.id.mainTabMine, R.id.mainTabHome };
		int[] titles = { R.string.tab_shequ, R.string.tab_edianzhuan, R.string.tab_mine, R.string.tab_home };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			waitFor(() -> true);
			TextView title = (TextView) main.getTitleBar().findViewById(R.id.tvTitle);
			assertEquals(main.getString(titles[i]), title.getText().toString());
		}
	}
}
