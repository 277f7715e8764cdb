/*
 * Robolectric tests for the Home search (SearchBusinessActivity) and the category search
 * (SearchActivity). They are driven by static helpers that tap a title bar's search icon, type and
 * submit a keyword, and read or tap rows of searchResultList. Most tests follow one path: capture
 * the intent fired by the search icon, build the search screen from it, search, check titles and
 * the detail intent of a tapped result, then reopen with the same intent to check saved history
 * and clear it. History is kept in AppDataManager.getInstance().getSearchResultsSet(), which
 * outlives each screen, so the order of the history steps within a test matters.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torverix.community.adapter.MySearchAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.SearchBean;
import com.torverix.community.bean.TypeItem;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPSurroundingBusinessesActivity;
import com.torverix.community.business.community.CurrencyActivity;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.business.other.SearchBusinessActivity;
import com.torverix.community.database.ChannelItem;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J21 search: the Home search (SearchBusinessActivity) and the category search (SearchActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

	/** Clicks the title bar's search icon and returns the intent it fired. */
	static Intent tapSearchIcon(BaseTitleBarActivity screen) {
		// Drains any intents already queued, so the intent returned after the click is the one the
		// search icon fired.
		while (nextStarted() != null) {
		}
		((ViewGroup) screen.getTitleBar().findViewById(R.id.menuLayout)).getChildAt(0).performClick();
		waitFor(() -> true);
		return nextStarted();
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Checking the target first makes a wrong destination fail here rather than later in a
		// build or cast.
		assertTrue(starts(intent, type));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the keyword and presses the search button. */
	static void search(Activity screen, String keyword) {
		((EditText) screen.findViewById(R.id.searchEt)).setText(keyword);
		screen.findViewById(R.id.searchBtn).performClick();
		waitFor(() -> true);
	}

	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.searchResultList);
	}

	/** The result titles, once the server's answer has filled the list. */
	static List<String> results(Activity screen) {
		// searchResultList shows history Strings before a search, so waiting for a MySearchAdapter
		// with rows tells real results apart from history. A search with no hits never satisfies
		// this condition.
		waitFor(() -> list(screen).getAdapter() instanceof MySearchAdapter && list(screen).getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			titles.add(((SearchBean) list(screen).getAdapter().getItem(i)).title);
		}
		return titles;
	}

	/** Taps result row i (the row's own listener) and returns the intent it fired. */
	static Intent tapResult(Activity screen, int i) {
		ListView list = list(screen);
		// A freshly inflated row is clicked, so this runs the listener the adapter attached to the
		// row, not the ListView's item click.
		list.getAdapter().getView(i, null, list).performClick();
		waitFor(() -> true);
		return nextStarted();
	}

	/** Taps history row i, as the list's item click delivers it. */
	static void tapHistory(Activity screen, int i) {
		ListView list = list(screen);
		// The click goes through the list's OnItemClickListener, with both position and id set to
		// i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitFor(() -> true);
	}

	static int visibility(Activity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/** The history the screen shows. */
	static List<String> history(Activity screen) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
			// The cast assumes the list is showing history, as it does before any search on a
			// newly opened screen.
			rows.add((String) list(screen).getAdapter().getItem(i));
		}
		return rows;
	}

	@Test
	public void homeSearchListsOpensDetailKeepsReRunsAndClearsHistory() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		waitFor(() -> true);
		Intent intent = tapSearchIcon(main);
		SearchBusinessActivity search = open(intent, SearchBusinessActivity.class);
		// With no saved keywords, the history layout stays hidden on the first open.
		assertEquals(View.GONE, visibility(search, R.id.searchOldResultLay));

		// A keyword of only spaces is rejected: no adapter is set, no toast is shown, and nothing
		// is added to history.
		search(search, "   ");
		assertNull(list(search).getAdapter());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(AppDataManager.getInstance().getSearchResultsSet().isEmpty());

		search(search, "咖啡");
		assertEquals(List.of("街角咖啡", "锦里咖啡"), results(search));
		// The toast counts the hits: 2 titles give 找到2条结果.
		assertEquals("找到2条结果", ShadowToast.getTextOfLatestToast());
		Intent detail = tapResult(search, 0);
		assertTrue(starts(detail, CPDeatilActivity.class));
		// The detail intent carries the business id as a String and the category title as an int
		// resource under "typeid".
		assertEquals("219", detail.getStringExtra("id"));
		assertEquals(R.string.cp_title_surroundingbusinesses, detail.getIntExtra("typeid", 0));
		CPDeatilActivity shown = open(detail, CPDeatilActivity.class);
		assertEquals("街角咖啡", ((TextView) shown.getTitleBar().findViewById(R.id.tvTitle)).getText().toString());

		// Reopening with the same intent shows the keyword saved by the earlier search.
		SearchBusinessActivity again = open(intent, SearchBusinessActivity.class);
		assertEquals(View.VISIBLE, visibility(again, R.id.searchOldResultLay));
		assertEquals(List.of("咖啡"), history(again));
		// Tapping a history row fills the search box and runs the search again.
		tapHistory(again, 0);
		assertEquals("咖啡", ((EditText) again.findViewById(R.id.searchEt)).getText().toString());
		assertEquals(List.of("街角咖啡", "锦里咖啡"), results(again));

		SearchBusinessActivity third = open(intent, SearchBusinessActivity.class);
		third.findViewById(R.id.clearResultTv).performClick();
		assertEquals(View.GONE, visibility(third, R.id.searchOldResultLay));
		assertTrue(AppDataManager.getInstance().getSearchResultsSet().isEmpty());
		// A newly opened screen also hides history, so the clearing persisted in the shared set
		// rather than only on that screen.
		assertEquals(View.GONE, visibility(open(intent, SearchBusinessActivity.class), R.id.searchOldResultLay));
	}

	@Test
	public void categorySearchListsOpensDetailKeepsHistoryAndReturnsATag() {
		// the business tags the category screen passes come from the start (peripheryType)
		Robolectric.buildActivity(SplashActivity.class, StartTest.launcher()).setup();
		// The grid's tags are ChannelItem rows that the splash screen stores, so the test waits
		// until at least one row exists.
		waitFor(() -> ChannelItem.listAll(ChannelItem.class).size() > 0);
		Intent tile = new Intent(RuntimeEnvironment.getApplication(), CPSurroundingBusinessesActivity.class)
				.putExtra("id", 1).putExtra("titleid", R.string.cp_title_surroundingbusinesses);
		CPSurroundingBusinessesActivity category = Robolectric.buildActivity(CPSurroundingBusinessesActivity.class, tile).setup().get();
		waitFor(() -> true);
		Intent intent = tapSearchIcon(category);
		// The category screen passes classid 5 to the search, which limits results to its
		// businesses.
		assertEquals(5, intent.getIntExtra("classid", 0));
		SearchActivity search = open(intent, SearchActivity.class);
		assertEquals(View.VISIBLE, visibility(search, R.id.push_layout));

		search(search, " ");
		assertNull(list(search).getAdapter());
		assertTrue(AppDataManager.getInstance().getSearchResultsSet().isEmpty());

		// classid 5 keeps out the housekeeping 清新油烟机清洗
		search(search, "洗");
		assertEquals(List.of("速洁洗车", "干净洗衣"), results(search));
		Intent detail = tapResult(search, 1);
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("216", detail.getStringExtra("id"));
		// Unlike the other extras, "titleid" here carries the business name as a String.
		assertEquals("干净洗衣", detail.getStringExtra("titleid"));
		assertEquals(R.string.cp_title_surroundingbusinesses, detail.getIntExtra("typeid", 0));

		SearchActivity again = open(intent, SearchActivity.class);
		assertEquals(List.of("洗"), history(again));
		tapHistory(again, 0);
		assertEquals(List.of("速洁洗车", "干净洗衣"), results(again));

		SearchActivity third = open(intent, SearchActivity.class);
		third.findViewById(R.id.clearResultTv).performClick();
		assertEquals(View.GONE, visibility(third, R.id.searchOldResultLay));
		assertTrue(AppDataManager.getInstance().getSearchResultsSet().isEmpty());

		AdapterView<?> grid = (AdapterView<?>) third.findViewById(R.id.gridRecommendSearch);
		// The grid shows one tag for each ChannelItem row whose selected column is "1".
		assertEquals(ChannelItem.find(ChannelItem.class, "selected = ?", "1").size(), grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Tapping a tag finishes the search with RESULT_OK and the TypeItem under "tag", for the
		// calling category screen to read.
		assertTrue(third.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		TypeItem tag = shadowOf(third).getResultIntent().getParcelableExtra("tag");
		assertEquals("餐饮", tag.name);
		assertEquals("20", tag.id);
	}

	@Test
	public void aTagPickedInTheSearchSwitchesTheNearbyBusinesses() {
		MainTab main = CommunityTest.communityTab(116.403, 39.915);
		CommunityTest.click((ListView) main.findViewById(R.id.community_lv), R.id.item_community_recommend_title, "周边商户");
		CPSurroundingBusinessesActivity shops = open(nextStarted(), CPSurroundingBusinessesActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.cb_lv);
		// The list grows from 5 rows to 8 after the bottom pull, so the final check shows that the
		// picked tag replaces all loaded rows rather than appending to them.
		waitFor(() -> list.getCount() == 5);
		CategoryListTest.pull(shops, SwipyRefreshLayoutDirection.BOTTOM, null);
		waitFor(() -> list.getCount() == 8);
		Intent intent = tapSearchIcon(shops);
		SearchActivity search = open(intent, SearchActivity.class);
		AdapterView<?> grid = (AdapterView<?>) search.findViewById(R.id.gridRecommendSearch);
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7); // 咖啡馆

		// Robolectric does not deliver results between screens, so the search's result code and
		// intent are handed to the businesses screen by hand.
		shadowOf(shops).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		// Grid position 7 is expected to leave the radio button with id 7 checked.
		assertEquals(7, ((RadioGroup) shops.findViewById(R.id.cb_head_tag_rg)).getCheckedRadioButtonId());
		waitFor(() -> CommunityTest.texts(list, R.id.item_earn_more_title).equals(List.of("街角咖啡", "锦里咖啡")));
	}

	@Test
	public void houseRentResultsOpenTheirDetail() {
		MainTab main = CommunityTest.communityTab(116.403, 39.915);
		CommunityTest.click((ListView) main.findViewById(R.id.community_lv), R.id.item_community_recommend_title, "房屋出租");
		CurrencyActivity rent = open(nextStarted(), CurrencyActivity.class);
		SearchActivity search = open(tapSearchIcon(rent), SearchActivity.class);
		search(search, "出租");
		assertEquals(List.of("阳光花园两居室出租", "中关村单间出租"), results(search));
		Intent detail = tapResult(search, 1);
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("352", detail.getStringExtra("id"));
		// House-rent results open their detail with the house-rent title as "typeid".
		assertEquals(R.string.cp_title_houserent, detail.getIntExtra("typeid", 0));
	}

	@Test
	public void aCategorysCidNarrowsTheResults() {
		// the Earn tab opens the search with no extras: every category
		SearchActivity everywhere = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(everywhere, "阳光");
		// With no cid, the search spans categories, so fitness and housing hits both appear.
		assertEquals(List.of("阳光健身房", "阳光花园两居室出租", "阳光花园两居室精装"), results(everywhere));

		Intent fitness = new Intent(RuntimeEnvironment.getApplication(), CurrencyActivity.class)
				.putExtra("id", "12").putExtra("titleid", R.string.cp_title_bodybuilding);
		CurrencyActivity category = Robolectric.buildActivity(CurrencyActivity.class, fitness).setup().get();
		waitFor(() -> true);
		Intent intent = tapSearchIcon(category);
		// The category's "id" extra "12" reaches the search as the int extra "cid" 12.
		assertEquals(12, intent.getIntExtra("cid", 0));
		SearchActivity search = open(intent, SearchActivity.class);
		search(search, "阳光");
		// With cid 12 the same keyword matches only the fitness entry.
		assertEquals(List.of("阳光健身房"), results(search));
		// a leaf category's item opens by its classid
		Intent detail = tapResult(search, 0);
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("301", detail.getStringExtra("id"));
		assertEquals(R.string.cp_title_bodybuilding, detail.getIntExtra("typeid", 0));
	}
}
