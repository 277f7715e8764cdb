/*
 * Drives SplashActivity from the launcher intent under Robolectric and checks where each launch
 * leads. On a first run the splash leads to the guide, then MainTab. On a later run it shows the
 * start image, then leads to MainTab, or to AdActivity when the image is tapped. The later-run
 * tests mark the run as later by writing the installed versionName under "versionname" in the
 * "user" preferences before launching; the first-run tests write nothing there. Started activities
 * are read one at a time with nextStarted and matched with starts, and timed steps advance the
 * main looper with idle or idleFor. The location test passes fixes to LocationService directly and
 * waits for the static result in AppDataManager.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.database.ChannelItem;
import com.torverix.community.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J1 launch (first and later run) and J2 location, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/**
	 * The intent the home screen sends: MAIN with the LAUNCHER category, aimed explicitly at
	 * SplashActivity. It is static and package-private so that StartApp can launch the same way.
	 */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
	}

	@Test
	public void firstRunShowsGuideThenMainTabAndStoresTags() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		// The tags are stored after the splash's request answers, not during setup, so the test
		// polls until a ChannelItem row exists before it reads the first one.
		waitFor(() -> ChannelItem.listAll(ChannelItem.class).size() > 0);
		assertEquals("餐饮", ChannelItem.listAll(ChannelItem.class).get(0).name);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent guide = nextStarted();
		assertTrue(starts(guide, GuidePagesActivity.class));
		// The splash finishes itself when it hands over to the guide, so a back press would not
		// return to it.
		assertTrue(splash.isFinishing());

		GuidePagesActivity pages = Robolectric.buildActivity(GuidePagesActivity.class, guide).setup().get();
		ViewPager vp = (ViewPager) pages.findViewById(R.id.viewpager);
		int last = vp.getAdapter().getCount() - 1;
		vp.setCurrentItem(last, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < vp.getChildCount(); i++) {
			View page = vp.getChildAt(i);
			if (page.hasOnClickListeners()) {
				page.performClick();
			}
		}
		// The click on the last guide page must lead on to MainTab and store a non-empty version
		// name. That is the key the later-run tests write to mark a run as not the first.
		assertTrue(starts(nextStarted(), MainTab.class));
		assertFalse(pages.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("versionname", "").isEmpty());
	}

	@Test
	public void firstRunTapLeadsOnOnceAndABadTagAnswerIsSkipped() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		splash.handler.sendMessage(splash.handler.obtainMessage(201, "[]")); // JSON, but not the tags' object
		// Idling runs the handler on that reply. The test only goes on if the splash survives an
		// answer it cannot read as tags.
		shadowOf(Looper.getMainLooper()).idle();
		// A tap on the area below the image leads on at once, without waiting for the timed step.
		splash.findViewById(R.id.rl_splashBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(starts(nextStarted(), MainTab.class));
		// A further second of looper time must start nothing. The tap replaced the timed hand-over
		// instead of adding a second start of MainTab.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(nextStarted());
	}

	@Test
	public void laterRunShowsStartImageThenMainTabOrAd() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// With the stored version equal to the installed one, the splash takes the later-run path:
		// start image instead of guide.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("versionname", version).commit();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		ImageView image = (ImageView) splash.findViewById(R.id.img_backSplashImage);
		// Universal Image Loader's RoundedBitmapDisplayer sets a RoundedDrawable, so seeing that
		// type means the start image has been loaded and displayed.
		waitFor(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// Three seconds after the image shows, the splash starts MainTab without any tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(starts(nextStarted(), MainTab.class));

		SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
		// Here the image is tapped without waiting for it to load, unlike the test below, and it
		// must still lead to AdActivity.
		again.findViewById(R.id.img_backSplashImage).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent ad = nextStarted();
		assertTrue(starts(ad, AdActivity.class));
		AdActivity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
		// The ad page's WebView must render at a text zoom of exactly 100 percent.
		assertEquals(100, ((WebView) adActivity.findViewById(R.id.phase_webview)).getSettings().getTextZoom());
		// Only ACTION_DOWN is dispatched, with no ACTION_UP, so AdActivity must lead back to
		// MainTab on the key-down itself.
		adActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(starts(nextStarted(), MainTab.class));
	}

	@Test
	public void aTapOnTheStartImageOrBelowItLeadsOnOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("versionname", version).commit();

		// Each pass builds a fresh splash, so the two taps are checked apart: the image leads to
		// AdActivity, the area below it to MainTab.
		for (int tapped : new int[] { R.id.img_backSplashImage, R.id.rl_splashBtn }) {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
			ImageView image = (ImageView) splash.findViewById(R.id.img_backSplashImage);
			waitFor(() -> image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
			splash.findViewById(tapped).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Class<? extends Activity> next = tapped == R.id.rl_splashBtn ? MainTab.class : AdActivity.class;
			assertTrue(starts(nextStarted(), next));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Three seconds after the tap, nothing more may start; the timed hand-over must not
			// fire on top of the tap.
			assertNull(nextStarted());
		}
	}

	@Test
	public void locationFixGivesNearestCommunity() {
		// These are statics and outlive a single test, so they are cleared before use; otherwise
		// the wait below could be met by an earlier test's result.
		AppDataManager.currentComLocationResBean = null;
		Robolectric.buildActivity(MainTab.class).setup();
		LocationService service = Robolectric.setupService(LocationService.class);
		AppDataManager.myLocation = null;
		AMapLocation failed = new AMapLocation("gps");
		failed.setErrorCode(12); // no permission: a result with an error code and no position
		service.onLocationChanged(failed);
		// A result with an error code must leave myLocation null; only a real position may set it.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppDataManager.myLocation);
		AMapLocation fix = new AMapLocation("gps");
		fix.setLongitude(116.32);
		fix.setLatitude(39.98);
		service.onLocationChanged(fix);
		// The community lookup answers asynchronously, so the test polls for the result before
		// checking it.
		waitFor(() -> AppDataManager.currentComLocationResBean != null);
		// The fix at these coordinates must resolve to a community whose type id is "2".
		assertEquals("2", AppDataManager.currentComLocationResBean.type.id);
		assertNotNull(AppDataManager.myLocation);
	}
}
