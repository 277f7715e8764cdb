/*
 * Exercises the Community tab, community switching and the nearby-businesses screen under
 * Robolectric against the stub server. communityTab builds the starting state: storeTags runs
 * SplashActivity until business tags are stored, then MainTab opens the Community tab and a
 * location fix is fed to LocationService, after which the tab's list and carousel fill. Activities
 * the app starts are read back with nextStarted and built by hand, and their results handed back
 * with receiveResult, since Robolectric does not run the activity stack. Rows are read through
 * their adapters by texts and click, and private fields (carousel images, refresh listener, screen
 * handler) by reflection. AppDataManager.currentComLocationResBean is static state shared across
 * tests, so several tests reset it first.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.community.CPBusinessTagAddActivity;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPNoticeActivity;
import com.torverix.community.business.community.CPSurroundingBusinessesActivity;
import com.torverix.community.business.community.ChangeCommunityActivity;
import com.torverix.community.business.community.CommunityPropertyHallActivity;
import com.torverix.community.business.other.SearchCityCommunityActivity;
import com.torverix.community.database.ChannelItem;
import com.torverix.community.service.LocationService;
import com.torverix.community.view.SlideShowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/** J4 the Community tab, J5 switching community, J6 nearby businesses, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest extends AppTest {

	/**
	 * Common prefix of the banner picture URLs the carousel is expected to show.
	 */
	static final String PICS = "http://app.community.example/uploads/banner/";

	@Test
	public void communityTabShowsCarouselAndCategoriesAndOpensTheirScreens() {
		// This fix is expected to give the community of type "1" with a two-picture carousel and
		// fifteen categories.
		MainTab main = communityTab(116.403, 39.915);
		assertEquals(List.of(PICS + "community2.png", PICS + "community3.png"), slides(main));
		assertEquals("1", AppDataManager.currentComLocationResBean.type.id);
		ListView categories = (ListView) main.findViewById(R.id.community_lv);
		assertEquals(15, categories.getCount());

		// The notice row opens CPNoticeActivity with the row's id "10" and the notice title's
		// string id.
		click(categories, R.id.item_community_recommend_title, "物业通知");
		Intent notices = nextStarted();
		assertTrue(starts(notices, CPNoticeActivity.class));
		assertEquals("10", notices.getStringExtra("id"));
		assertEquals(R.string.cp_title_notice, notices.getIntExtra("titleid", 0));

		// Waits past startNewActivity's one-second guard, or the next click's start would be
		// dropped.
		later();
		main.findViewById(R.id.community_propertyservices).performClick();
		assertTrue(starts(nextStarted(), CommunityPropertyHallActivity.class));

		// On this tab the title bar's back button opens the community switcher with type "change".
		main.getTitleBar().getBackBtn().performClick();
		Intent change = nextStarted();
		assertTrue(starts(change, ChangeCommunityActivity.class));
		assertEquals("change", change.getStringExtra("type"));

		// leaving the tab stops the carousel's timer
		ScheduledExecutorService timer = ReflectionHelpers.getField(main.findViewById(R.id.community_slide), "scheduledExecutorService");
		((RadioButton) main.findViewById(R.id.mainTabEarn)).performClick();
		// The executor was fetched before the switch because, once the tab is left, findViewById
		// may no longer reach the carousel.
		waitFor(timer::isShutdown);
	}

	@Test
	public void pickingANearbyCommunityShowsItOnTheTab() {
		// A different fix with a one-picture carousel, so the later change to two pictures shows
		// the carousel reloaded.
		MainTab main = communityTab(116.32, 39.98);
		assertEquals(List.of(PICS + "community1.png"), slides(main));
		main.getTitleBar().getBackBtn().performClick();
		Intent intent = nextStarted();
		// Built from the intent the tab actually fired, so it carries the "change" type.
		ChangeCommunityActivity change = Robolectric.buildActivity(ChangeCommunityActivity.class, intent).setup().get();
		ListView list = (ListView) change.findViewById(R.id.communityList);
		// The adapter may still be null until the nearby communities arrive, so both it and the
		// count are awaited.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		assertEquals(List.of("绿城小区", "阳光花园小区", "望京花园"), texts(list, R.id.communityName));

		// A tap sets the current community and closes the switcher with RESULT_OK.
		click(list, R.id.communityName, "阳光花园小区");
		assertEquals("1", AppDataManager.currentComLocationResBean.type.id);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertTrue(change.isFinishing());

		// The result is delivered to the tab by hand; the tab must then load the new community's
		// carousel and put its name in the title.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> slides(main).size() == 2);
		assertEquals(List.of(PICS + "community2.png", PICS + "community3.png"), slides(main));
		assertEquals("阳光花园小区", text(main.getTitleBar(), R.id.tvTitle));

		// started without a "type" extra: a tap still switches the community
		ChangeCommunityActivity bare = Robolectric.buildActivity(ChangeCommunityActivity.class).setup().get();
		ListView rows = (ListView) bare.findViewById(R.id.communityList);
		waitFor(() -> rows.getAdapter() != null && rows.getCount() > 0);
		click(rows, R.id.communityName, "绿城小区");
		assertEquals("2", AppDataManager.currentComLocationResBean.type.id);
		assertEquals(Activity.RESULT_OK, shadowOf(bare).getResultCode());
	}

	@Test
	public void citySearchSetsTheCommunityAndPassesTheResultOn() {
		// Started with type "change" so that, once the city search returns OK, this screen also
		// finishes with OK.
		ChangeCommunityActivity change = Robolectric.buildActivity(ChangeCommunityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeCommunityActivity.class).putExtra("type", "change"))
				.setup().get();
		((ViewGroup) change.getTitleBar().findViewById(R.id.menuLayout)).getChildAt(0).performClick();
		// The switcher's first menu icon opens the city search.
		Intent intent = nextStarted();
		SearchCityCommunityActivity search = Robolectric.buildActivity(SearchCityCommunityActivity.class, intent).setup().get();
		ListView results = (ListView) search.findViewById(R.id.myResultsList);
		View none = search.findViewById(R.id.noResultLay);

		// A query with no match shows the no-result view; the next query shows the results list
		// with a single community.
		searchFor(search, "火星");
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		searchFor(search, "上海");
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		assertEquals(List.of("陆家嘴花园"), texts(results, R.id.cityCommunityName));

		click(results, R.id.cityCommunityName, "陆家嘴花园");
		// The chosen search result becomes the current community and the search screen closes with
		// OK; the switcher then passes that OK on.
		assertEquals("4", AppDataManager.currentComLocationResBean.type.id);
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		shadowOf(change).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertTrue(change.isFinishing());
	}

	@Test
	public void emptyOrBlankCitySearchToasts() {
		SearchCityCommunityActivity search = Robolectric.buildActivity(SearchCityCommunityActivity.class).setup().get();
		View results = search.findViewById(R.id.myResultsList), none = search.findViewById(R.id.noResultLay);
		// Both the empty and the whitespace-only query must be refused with the same toast.
		for (String blank : new String[] { "", "   " }) {
			ShadowToast.reset();
			searchFor(search, blank);
			assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		}
		searchFor(search, "北京");
		waitFor(() -> results.getVisibility() == View.VISIBLE);
		((EditText) search.findViewById(R.id.searchEt)).setText("");
		// Clearing the field alone, without pressing search, hides both the results and the
		// no-result view.
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void citySearchRepliesWithoutAListShowNoResult() throws Exception {
		SearchCityCommunityActivity search = Robolectric.buildActivity(SearchCityCommunityActivity.class).setup().get();
		// Each pair is a reply body and the toast it must cause: Result "1" with null data gives
		// the parse-error toast, Result "0" without data shows its Message.
		String[][] replies = { { "{\"Result\":\"1\",\"Message\":\"\",\"data\":null}", "数据解析错误" },
				{ "{\"Result\":\"0\",\"Message\":\"找到0个小区\"}", "找到0个小区" } };
		for (String[] reply : replies) {
			// answering serves the body to every request with status 200 and restarts the stub
			// afterwards; the no-result view must be visible in both cases.
			answering(reply[0], () -> {
				searchFor(search, "上海");
				waitFor(() -> reply[1].equals(ShadowToast.getTextOfLatestToast()));
			});
			assertEquals(View.VISIBLE, search.findViewById(R.id.noResultLay).getVisibility());
		}
	}

	@Test
	public void nearbyBusinessesFilterByTagAreaAndSortAndPage() {
		MainTab main = communityTab(116.403, 39.915);
		click((ListView) main.findViewById(R.id.community_lv), R.id.item_community_recommend_title, "周边商户");
		Intent intent = nextStarted();
		assertTrue(starts(intent, CPSurroundingBusinessesActivity.class));
		// Built from the tapped row's intent, so the screen gets the category's extras as the app
		// passed them.
		CPSurroundingBusinessesActivity shops = Robolectric.buildActivity(CPSurroundingBusinessesActivity.class, intent).setup().get();
		assertEquals(main.getString(R.string.cp_title_surroundingbusinesses), text(shops.getTitleBar(), R.id.tvTitle));
		RadioGroup tags = (RadioGroup) shops.findViewById(R.id.cb_head_tag_rg);
		assertEquals(List.of("餐饮", "茶室", "超市", "爱车服务", "洗衣店", "美容美发", "教育培训", "咖啡馆"), tagNames(tags));
		// getCheckedRadioButtonId returns 0 here, the id the test takes for the first tag, checked
		// from the start.
		assertEquals(0, tags.getCheckedRadioButtonId());
		ListView list = (ListView) shops.findViewById(R.id.cb_lv);
		waitFor(() -> list.getCount() == 5);
		assertEquals("湘味馆", texts(list, R.id.item_earn_more_title).get(0));

		// The second page brings the count from 5 to 8; a pull past the end must leave all 8 rows.
		pull(shops, SwipyRefreshLayoutDirection.BOTTOM);
		assertEquals(8, list.getCount());
		pull(shops, SwipyRefreshLayoutDirection.BOTTOM); // past the end: the rows stay
		assertEquals(8, list.getCount());

		tags.getChildAt(1).performClick(); // 茶室, after paging: page 1 of the new tag
		waitFor(() -> texts(list, R.id.item_earn_more_title).equals(List.of("清心茶室", "雅韵茶楼")));
		// In waitFor because pick returns false until the area popup can open, which needs the
		// areas loaded.
		waitFor(() -> pick(shops, R.id.cb_area_ll, "海淀区"));
		waitFor(() -> texts(list, R.id.item_earn_more_title).equals(List.of("雅韵茶楼")));
		// Back to the first tag with the area still chosen, so only two of its rows remain,
		// nearest first.
		tags.getChildAt(0).performClick();
		waitFor(() -> texts(list, R.id.item_earn_more_title).equals(List.of("川香阁", "东北饺子馆")));
		pick(shops, R.id.cb_sort_ll, "人气优先");
		waitFor(() -> texts(list, R.id.item_earn_more_title).equals(List.of("东北饺子馆", "川香阁")));
		// Rows show the like count followed by " 赞".
		assertEquals("12 赞", texts(list, R.id.item_earn_more_zan).get(0));
		// A top pull reloads but keeps tag, area and sort, so order and rows stay the same.
		pull(shops, SwipyRefreshLayoutDirection.TOP);
		assertEquals(List.of("东北饺子馆", "川香阁"), texts(list, R.id.item_earn_more_title));

		click(list, R.id.item_earn_more_title, "东北饺子馆");
		Intent detail = nextStarted();
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("206", detail.getStringExtra("id"));
		assertEquals("东北饺子馆", detail.getStringExtra("titleid"));
		assertEquals(R.string.cp_title_surroundingbusinesses, detail.getIntExtra("typeid", 0));
	}

	@Test
	public void hidingAndShowingTagsChangesTheHeader() throws Exception {
		AppDataManager.currentComLocationResBean = new ComLocationResBean(); // as at start, no community yet
		// The tag screen lists the tags stored at start, so they must exist before it opens.
		storeTags();
		// Built directly with the "id" and "titleid" extras that the Community list would pass.
		CPSurroundingBusinessesActivity shops = Robolectric.buildActivity(CPSurroundingBusinessesActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CPSurroundingBusinessesActivity.class)
						.putExtra("id", "5").putExtra("titleid", R.string.cp_title_surroundingbusinesses)).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.cb_lv);
		waitFor(() -> list.getCount() > 0);
		shops.findViewById(R.id.cb_head_tag_add).performClick();
		Intent intent = nextStarted();
		assertTrue(starts(intent, CPBusinessTagAddActivity.class));
		CPBusinessTagAddActivity add = Robolectric.buildActivity(CPBusinessTagAddActivity.class, intent).setup().get();
		ListView all = (ListView) add.findViewById(R.id.business_tag_lv);
		tagBox(all, 0).performClick(); // hide 餐饮
		tagBox(all, 1).performClick(); // hide 茶室
		tagBox(all, 1).performClick(); // and show it again
		// The toggles leave a RESULT_OK for the businesses screen to act on.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		shadowOf(shops).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(List.of("茶室", "超市", "爱车服务", "洗衣店", "美容美发", "教育培训", "咖啡馆"),
				tagNames((RadioGroup) shops.findViewById(R.id.cb_head_tag_rg)));
		waitFor(() -> texts(list, R.id.item_earn_more_title).equals(List.of("清心茶室", "雅韵茶楼"))); // the checked tag's rows
		reply(shops, 201, "[]"); // an answer that is no list changes nothing
		assertEquals(2, list.getCount());
	}

	@Test
	public void tabsLeftBeforeALocationFixReleaseTheirReceivers() {
		// With no community yet, the tab registers a receiver and waits for a location broadcast.
		AppDataManager.currentComLocationResBean = null;
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		((RadioButton) main.findViewById(R.id.mainTabCommunity)).performClick();
		waitFor(() -> main.findViewById(R.id.community_lv) != null);
		// Exactly one receiver class listens for the update broadcast while the tab waits; leaving
		// the tab must unregister it.
		assertEquals(List.of("CommunityFragment$MyReceiver"), locationReceivers());
		((RadioButton) main.findViewById(R.id.mainTabEarn)).performClick();
		waitFor(() -> main.findViewById(R.id.community_lv) == null);
		assertEquals(List.of(), locationReceivers());
	}

	@Test
	public void aLocationReplyWithoutTheCommunityTypeIsKept() throws Exception {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		((RadioButton) main.findViewById(R.id.mainTabCommunity)).performClick();
		waitFor(() -> main.findViewById(R.id.community_lv) != null);
		// Hands the tab fragment's handler a location reply (what 116) whose data has banners but
		// no type.
		reply(main.getSupportFragmentManager().findFragmentByTag("tab_community"), 116,
				"{\"Result\":\"0\",\"Message\":\"\",\"data\":{\"banner\":[]}}");
		// The reply is still stored as the current community, with a null type.
		assertEquals(null, AppDataManager.currentComLocationResBean.type);
	}

	// ---- helpers ---------------------------------------------------------------------------------

	/** The receivers waiting for the location service's broadcast, by class (one entry per receiver). */
	static List<String> locationReceivers() {
		List<String> out = new ArrayList<String>();
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("com.torverix.community.update.data"))) {
			// Class names are cut to the part after the package, e.g.
			// "CommunityFragment$MyReceiver"; a class registered twice appears once.
			String name = r.getClass().getName().substring(r.getClass().getPackage().getName().length() + 1);
			if (!out.contains(name)) out.add(name);
		}
		return out;
	}

	/** The start stores the business tags (J1). */
	static void storeTags() {
		// Launched with a MAIN/LAUNCHER intent, as the system would start it; the wait is for
		// ChannelItem rows stored in the database.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName())).setup();
		waitFor(() -> ChannelItem.listAll(ChannelItem.class).size() > 0);
	}

	/** The app started, the Community tab opened, then the device's fix at jing/wei gives the community (J2). */
	static MainTab communityTab(double jing, double wei) {
		// Cleared so the fix below, not an earlier test, decides the community.
		AppDataManager.currentComLocationResBean = null;
		storeTags();
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		((RadioButton) main.findViewById(R.id.mainTabCommunity)).performClick();
		waitFor(() -> main.findViewById(R.id.community_lv) != null);
		AMapLocation fix = new AMapLocation("gps");
		fix.setLongitude(jing);
		fix.setLatitude(wei);
		// setupService creates the service; calling onLocationChanged directly feeds the fix the
		// way the location SDK's callback would.
		Robolectric.setupService(LocationService.class).onLocationChanged(fix);
		// Waits for both the categories and the carousel, since the tab loads them from the
		// community reply.
		waitFor(() -> ((ListView) main.findViewById(R.id.community_lv)).getCount() > 0 && !slides(main).isEmpty());
		return main;
	}

	/** The carousel's pictures. */
	@SuppressWarnings("unchecked")
	static List<String> slides(Activity activity) {
		SlideShowView slide = (SlideShowView) activity.findViewById(R.id.community_slide);
		List<String> pics = new ArrayList<String>();
		// Returns an empty list when the carousel isn't in the view tree, e.g. after the tab was
		// left.
		if (slide == null) return pics;
		try {
			// imageUrls is private and holds ImageSlideBean entries; only each picurl is kept.
			Field f = SlideShowView.class.getDeclaredField("imageUrls");
			f.setAccessible(true);
			List<ImageSlideBean> beans = (List<ImageSlideBean>) f.get(slide);
			if (beans != null) {
				for (ImageSlideBean b : beans) pics.add(b.picurl);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return pics;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text each row shows in its view textId. */
	static List<String> texts(AdapterView<?> list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Gets a fresh row view per position from the adapter, so rows beyond the visible
			// screen are read too.
			out.add(text(list.getAdapter().getView(i, null, list), textId));
		}
		return out;
	}

	/** Taps the row whose view textId shows text. */
	static void click(AdapterView<?> list, int textId, String text) {
		int i = texts(list, textId).indexOf(text);
		assertTrue(text, i >= 0);
		// Passes the position as the item id, then runs the main looper once so the click's
		// follow-up work is handled.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitFor(() -> true);
	}

	static List<String> tagNames(RadioGroup tags) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < tags.getChildCount(); i++) out.add(((RadioButton) tags.getChildAt(i)).getText().toString());
		return out;
	}

	static CheckBox tagBox(ListView list, int row) {
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.item_business_tag_cb);
	}

	/** Opens the filter (area or sort) and picks the entry named; false while the areas are not loaded. */
	static boolean pick(Activity activity, int filterId, String name) {
		activity.findViewById(filterId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup is missing or closed while the filter has nothing to show yet; false lets
		// waitFor try again.
		if (popup == null || !popup.isShowing()) return false;
		ListView entries = (ListView) popup.getContentView().findViewById(R.id.pop_listview);
		click(entries, R.id.item_pop_name, name);
		return true;
	}

	/** A pull at the top or bottom of the list, as the library reports it; waits for the answer. */
	static void pull(Activity activity, SwipyRefreshLayoutDirection direction) {
		SwipyRefreshLayout refresh = (SwipyRefreshLayout) activity.findViewById(R.id.refresh);
		try {
			// This refresh layout is the library's own class, whose listener sits in the private
			// mListener field, so it is called by reflection.
			Field f = SwipyRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			refresh.setRefreshing(true);
			((SwipyRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh(direction);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		waitFor(() -> !refresh.isRefreshing());
	}

	/** startNewActivity ignores a second start within a second of the last. */
	static void later() {
		try {
			// 1100 ms is just over the one-second guard in startNewActivity.
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static void searchFor(SearchCityCommunityActivity search, String text) {
		((EditText) search.findViewById(R.id.searchEt)).setText(text);
		search.findViewById(R.id.searchBtn).performClick();
		// Runs the main looper once so the search's immediate work, such as a toast, is handled;
		// callers still wait for the server's reply.
		waitFor(() -> true);
	}
}
