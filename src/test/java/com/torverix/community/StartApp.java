/*
 * Launches the app once under Robolectric and records what the main screen shows, by advancing the
 * main looper by hand with idle and idleFor. The splash is built from the launcher intent. If the
 * next started intent is the guide, its last page is clicked through; otherwise the run idles long
 * enough for the splash to start its next screen itself. Started intents are skipped until one
 * targets MainTab, and that activity is built. A location fix is then handed to LocationService,
 * and the run waits for AppDataManager's community result before it prints the visible texts and
 * saves the screenshot.
 */
package com.torverix.community;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does (README: mvn test -Dtest=StartApp): the splash, the first-run
 * guide, then MainTab with the device's location fix; prints the texts shown and saves
 * target/start.png. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(SplashActivity.class, StartTest.launcher()).setup();
		// One second of looper time; on a first run that is when the guide intent has been
		// started, the same timing StartTest relies on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = nextStarted();
		if (starts(next, GuidePagesActivity.class)) {
			GuidePagesActivity guide = Robolectric.buildActivity(GuidePagesActivity.class, next).setup().get();
			ViewPager vp = (ViewPager) guide.findViewById(R.id.viewpager);
			// Jumps to the last page without smooth scrolling (false), so no animation has to
			// finish before its view exists.
			vp.setCurrentItem(vp.getAdapter().getCount() - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
			// The pager's children are only the pages it keeps around the current item, and their
			// order need not follow page numbers, so each child with a click listener is clicked
			// instead of a fixed index.
			for (int i = 0; i < vp.getChildCount(); i++) {
				if (vp.getChildAt(i).hasOnClickListeners()) {
					vp.getChildAt(i).performClick();
				}
			}
		} else {
			// Not the guide, so the later-run path is taken: four more seconds give the splash
			// time to load its image and start its next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		}
		next = nextStarted();
		// The splash or guide may have started other intents first; they are skipped until one
		// targets MainTab, or nextStarted gives null.
		while (next != null && !starts(next, MainTab.class)) {
			next = nextStarted();
		}
		MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();

		LocationService service = Robolectric.setupService(LocationService.class);
		// The fix goes straight to the service's onLocationChanged, as the location client would
		// deliver it.
		AMapLocation fix = new AMapLocation("gps");
		fix.setLongitude(116.40);
		fix.setLatitude(39.91);
		service.onLocationChanged(fix);
		waitFor(() -> AppDataManager.currentComLocationResBean != null);
		// The condition only turns true after 3000 ms of wall time, so the screen has that long to
		// show the result before it is printed.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);

		View root = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getSimpleName() + " ==");
		print(root);
		// Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
		// laid out when this runs.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory; the target folder has to exist, or
		// FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	/**
	 * Walks the tree depth-first and prints each non-empty text, Buttons included, since they are
	 * TextViews. A view that is INVISIBLE or GONE hides its whole subtree.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
