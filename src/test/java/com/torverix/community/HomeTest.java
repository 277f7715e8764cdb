/*
 * Robolectric tests for the Home tab of MainTab, rendered with native graphics so that decoded
 * image pixels can be compared. home waits for the "for you" list, shows checks an image view
 * against a server file, and tap spaces taps past the one-second start guard. The tests cover the
 * carousel and banner images with the ad pages they open, an empty banner answer, the search icon,
 * the fourteen shortcut tiles, and where each "for you" row leads. A private handler is used to
 * feed the list an unknown classname.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.bean.home.ForRecommendBean;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPFinanceActivity;
import com.torverix.community.business.community.CPHomeServiceActivity;
import com.torverix.community.business.community.CPHousingRentalActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPMakeMoneyActivity;
import com.torverix.community.business.community.CPMakeMoneyDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;
import com.torverix.community.business.community.CPNearbyScenicActivity;
import com.torverix.community.business.community.CPNoticeActivity;
import com.torverix.community.business.community.CPSurroundingBusinessesActivity;
import com.torverix.community.business.community.CurrencyActivity;
import com.torverix.community.business.other.ManEWebActivity;
import com.torverix.community.business.other.SearchBusinessActivity;
import com.torverix.community.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** J3: the Home tab of MainTab, filled from the server; its carousel, ads, shortcut tiles, "for you" rows and search icon. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {

	/**
	 * The ad page URL. The ad's id is appended to it, for example 27 for the left half image.
	 */
	static final String AD = "http://app.community.example/index.php/app/index/advertisement/id/";

	/** MainTab on its Home tab, once the "for you" list has come. */
	static MainTab home() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		// The list is filled from the server later, so MainTab is returned only once it has at
		// least one row.
		waitFor(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 0);
		return main;
	}

	static ListView list(MainTab main) {
		return (ListView) main.findViewById(R.id.forRecommendList);
	}

	/** Whether the view shows the server's (one-colour) image file under stubs/server/uploads, as the loader decodes it. */
	static boolean shows(int view, MainTab main, String file) {
		// The view must be an ImageView.
		Drawable shown = ((ImageView) main.findViewById(view)).getDrawable();
		// Decodes the file in RGB_565, the format the loader decodes into, so the pixel values can
		// match exactly.
		BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		byte[] png;
		try {
			// The path is relative to the working directory, and a read failure is rethrown
			// unchecked.
			png = Files.readAllBytes(Paths.get("stubs/server/uploads/banner", file));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Bitmap expected = BitmapFactory.decodeByteArray(png, 0, png.length, rgb565);
		// The images are one colour, so comparing the single pixel at (1, 1) tells them apart. A
		// drawable that is not a BitmapDrawable (one not loaded yet) never matches.
		return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == expected.getPixel(1, 1);
	}

	/**
	 * Time of the last tap, shared by every test in this class. It starts at 0, so the first tap
	 * waits for nothing.
	 */
	static long lastTap;

	/** Taps once the last tap is a second past: BaseActivity.startNewActivity drops a start within 1 s (real time) of the last. */
	static void tap(Runnable click) throws InterruptedException {
		// For example, with lastTap at 10000 and the time now 10400, it sleeps 10000 + 1050 -
		// 10400 = 650 ms. A negative value becomes 0.
		Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
		click.run();
		lastTap = System.currentTimeMillis();
	}

	static String text(MainTab main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Taps the image and checks that ManEWebActivity opens on the ad's page (served) under 广告位详情. */
	static void opensAd(View image, String url) throws Exception {
		tap(image::performClick);
		Intent intent = nextStarted();
		assertTrue(starts(intent, ManEWebActivity.class));
		// Builds the web screen from the tap's intent, to check its title and the URL it loaded.
		ManEWebActivity web = Robolectric.buildActivity(ManEWebActivity.class, intent).setup().get();
		assertEquals("广告位详情", ((TextView) web.getTitleBar().findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
		assertEquals(200, status(url));
	}

	static int status(String url) throws Exception {
		// Makes a real HTTP request and returns its status code. The tests expect 200, meaning the
		// page is served.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	@Test
	public void homeShowsCarouselAdsAndListFromServerAndTheirTapsOpenThePages() throws Exception {
		MainTab main = home();
		// each middle and bottom image in its place (the bottom block: each image under its own title, opening its own link)
		waitFor(() -> shows(R.id.topMatchImg, main, "middle1.png") && shows(R.id.leftHalfImg, main, "middle2.png")
				&& shows(R.id.rightHalfImg, main, "middle3.png") && shows(R.id.leftMatchHeightImg, main, "bottom1.png")
				&& shows(R.id.topHalfHeightImg, main, "bottom2.png") && shows(R.id.bottomHalfHeightImg, main, "bottom3.png"));
		// Checks that the comparison can fail: one bottom image must not match another's file.
		assertFalse(shows(R.id.leftMatchHeightImg, main, "bottom2.png"));
		assertEquals("周末去哪儿", text(main, R.id.leftMatchHeightTitle));
		assertEquals("好房推荐", text(main, R.id.topHalfHeightTitle));
		assertEquals("满e公益", text(main, R.id.bottomHalfHeightTitle));

		ViewPager slides = (ViewPager) main.findViewById(R.id.homeSlide).findViewById(R.id.viewPager);
		// For example, if getCurrentItem is 7, then page is 1, so view 60001 must show home2.png
		// and open ad 24 (23 + 1).
		int page = slides.getCurrentItem() % 6; // 3 slides doubled: view 60000 + page shows slide page % 3
		waitFor(() -> shows(60000 + page, main, "home" + (page % 3 + 1) + ".png"));
		opensAd(main.findViewById(60000 + page), AD + (23 + page % 3));
		opensAd(main.findViewById(R.id.leftHalfImg), AD + 27);
		opensAd(main.findViewById(R.id.leftMatchHeightImg), AD + 29);

		ListView list = list(main);
		List<String> titles = new ArrayList<String>();
		// Builds each row's view to read its title, so the order checked is the adapter's order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.item_community_recommend_title)).getText().toString());
		}
		assertEquals("[湘味馆, 阳光健身房, 拨打商家电话, 月月盈, 张阿姨保洁, 关爱留守儿童, 阳光花园两居室精装, 香山公园, 爱宠宠物医院, 小区停水通知]",
				titles.toString());
	}

	@Test
	public void anEmptyMiddleBannerReplyLeavesItsImagesInert() throws Exception {
		MainTab main = home();
		// The banner images get click listeners once the server's banners arrive. Only after that
		// is the empty answer fed in through the fragment.
		waitFor(() -> main.findViewById(R.id.topMatchImg).hasOnClickListeners()); // the server's banners came
		reply(main.getSupportFragmentManager().findFragmentByTag("tab_home"), 115,
				"{\"Result\":\"0\",\"Message\":\"\",\"data\":[]}");
		for (int image : new int[] { R.id.topMatchImg, R.id.leftHalfImg, R.id.rightHalfImg }) {
			main.findViewById(image).performClick();
		}
		// After the empty answer, none of the three middle images starts a screen.
		assertNull(nextStarted());
	}

	@Test
	public void searchIconOpensSearchBusiness() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		((ViewGroup) main.getTitleBar().findViewById(R.id.menuLayout)).getChildAt(0).performClick();
		Intent search = nextStarted();
		assertTrue(starts(search, SearchBusinessActivity.class));
		assertNull(search.getExtras());
	}

	@Test
	public void eachShortcutTileOpensItsScreenWithIdAndTitle() throws Exception {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		// Each tile's name, the activity its tap must start, and the title string id it must pass.
		Object[][] table = {
				{ "周边商户", CPSurroundingBusinessesActivity.class, R.string.cp_title_surroundingbusinesses },
				{ "赚钱", CPMakeMoneyActivity.class, R.string.cp_title_makemoney },
				{ "理财", CPFinanceActivity.class, R.string.cp_title_finance },
				{ "家政服务", CPHomeServiceActivity.class, R.string.cp_title_homeservices },
				{ "满e公益", CurrencyActivity.class, R.string.cp_title_manepublicwelfare },
				{ "房屋租售", CPHousingRentalActivity.class, R.string.cp_title_housingrental },
				{ "周边旅游", CPNearbyScenicActivity.class, R.string.cp_title_nearbyscenic },
				{ "健身", CurrencyActivity.class, R.string.cp_title_bodybuilding },
				{ "教育与培训", CurrencyActivity.class, R.string.cp_title_education },
				{ "装修", CurrencyActivity.class, R.string.cp_title_renovation },
				{ "开锁", CurrencyActivity.class, R.string.cp_title_unlock },
				{ "宠物", CurrencyActivity.class, R.string.cp_title_pet },
				{ "物业通知", CPNoticeActivity.class, R.string.cp_title_notice },
				{ "保险", CurrencyActivity.class, R.string.cp_title_insurance } };
		// Keyed by name, so the order of the tiles on the pages does not matter.
		Map<String, Object[]> tiles = new HashMap<String, Object[]>();
		for (Object[] tile : table) {
			tiles.put((String) tile[0], tile);
		}
		ViewPager pages = (ViewPager) main.findViewById(R.id.gridViewpager);
		// The tiles are spread over exactly two grid pages.
		waitFor(() -> pages.getChildCount() == 2);
		List<String> names = new ArrayList<String>();
		Intent unlock = null;
		for (int page = 0; page < pages.getChildCount(); page++) {
			AdapterView<?> grid = (AdapterView<?>) pages.getChildAt(page);
			for (int i = 0; i < grid.getCount(); i++) {
				View tile = grid.getAdapter().getView(i, null, grid);
				String name = ((TextView) tile.findViewById(R.id.homeGridName)).getText().toString();
				names.add(name);
				Object[] want = tiles.get(name);
				int at = i;
				// Each tap goes through tap, because the tiles are tapped one after another within
				// a second.
				tap(() -> grid.performItemClick(tile, at, at));
				Intent intent = nextStarted();
				// Compares class names. A tap that started nothing fails with the tile's name as
				// the message.
				assertTrue(name, intent != null && ((Class<?>) want[1]).getName().equals(intent.getComponent().getClassName()));
				assertTrue(intent.hasExtra("id"));
				assertEquals(name, want[2], intent.getIntExtra("titleid", 0));
				if (want[2].equals(R.string.cp_title_unlock)) {
					unlock = intent;
				}
			}
		}
		// Fourteen names whose set equals the fourteen keys, so each tile appears exactly once.
		assertEquals(14, names.size());
		assertEquals(tiles.keySet(), new HashSet<String>(names));

		// the unlock tile's screen lists the unlock services
		CurrencyActivity screen = Robolectric.buildActivity(CurrencyActivity.class, unlock).setup().get();
		ListView rows = (ListView) screen.findViewById(R.id.currency_lv);
		// The first unlock row's title must be a substring of the given string. There must also be
		// more than one row.
		waitFor(() -> rows.getAdapter().getCount() > 1 && "安心开锁金盾开锁换锁".contains(((EarnMoreBean) rows.getAdapter().getItem(0)).title));
	}

	@Test
	public void forYouRowOpensItsDetailNoticeRowNothingUnknownClassnameToasts() throws Exception {
		MainTab main = home();
		ListView list = list(main);
		ListAdapter rows = list.getAdapter();
		Intent earn = null;
		List<String> kinds = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			ForRecommendBean row = (ForRecommendBean) rows.getItem(i);
			kinds.add(row.classname);
			int at = i;
			tap(() -> list.performItemClick(rows.getView(at, null, list), at, at));
			Intent intent = nextStarted();
			// The row's classname decides the check. A notice row starts nothing, and an earn
			// row's intent is kept to open below.
			switch (row.classname) {
			case "物业通知":
				assertNull(intent);
				break;
			case "赚钱":
				assertTrue(starts(intent, CPMakeMoneyDetailActivity.class));
				earn = intent;
				break;
			case "满e公益":
				assertTrue(starts(intent, CPManePublicWelfareDetailActivity.class));
				assertEquals(row.id, intent.getStringExtra("id"));
				break;
			case "房屋租售":
				assertTrue(starts(intent, CPHousingRentalDetailActivity.class));
				assertEquals(row.id, intent.getStringExtra("id"));
				assertEquals("二手房详情", intent.getStringExtra("title"));
				break;
			default:
				assertTrue(row.classname, starts(intent, CPDeatilActivity.class));
				assertEquals(row.id, intent.getStringExtra("id"));
				assertEquals(row.title, intent.getStringExtra("titleid"));
				// The typeid extra is a string resource whose text equals the row's classname.
				assertEquals(row.classname, main.getString(intent.getIntExtra("typeid", 0)));
			}
		}

		assertTrue(kinds.containsAll(List.of("物业通知", "赚钱", "满e公益", "房屋租售", "周边商户")));

		// the earn task's page loads once with its id
		CPMakeMoneyDetailActivity task = Robolectric.buildActivity(CPMakeMoneyDetailActivity.class, earn).setup().get();
		String page = shadowOf((WebView) task.findViewById(R.id.webView)).getLastLoadedUrl();
		// The task page is loaded with the row's id appended, and the server serves it.
		assertEquals("http://community.example/index.php/app/index/makeContent?id=" + earn.getStringExtra("id"), page);
		assertEquals(200, status(page));

		// a classname the app does not know (the server sends none): through the list's own answer handler
		Field field = HomeFragment.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(main.getSupportFragmentManager().findFragmentByTag("tab_home"));
		// Message 114 carries one row with a classname that no case handles.
		handler.obtainMessage(114, "{\"Result\":\"0\",\"Message\":\"\",\"data\":[{\"id\":\"1\",\"title\":\"新活动\","
				+ "\"description\":\"\",\"picurl\":\"\",\"classname\":\"社区活动\"}]}").sendToTarget();
		// The list is replaced by that single row.
		waitFor(() -> list(main).getAdapter().getCount() == 1);
		tap(() -> list(main).performItemClick(list(main).getAdapter().getView(0, null, list(main)), 0, 0));
		assertNull(nextStarted());
		// Tapping it starts nothing and shows a type-mismatch toast.
		assertEquals("类型匹配错误", ShadowToast.getTextOfLatestToast());
	}
}
