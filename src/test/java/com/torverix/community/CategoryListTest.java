/*
 * Drives each Home grid tile into its category screen under Robolectric and checks the rows loaded
 * from the stub server, how paging and filter changes alter them, and which intent a row tap or
 * the search icon fires. Each test starts from the fixed place that knownPlace sets, gets the
 * launching intent from tile, builds the screen with open, and uses waitFor so replies that arrive
 * on other threads land on the main looper before the ListView is read through rows or titles.
 * pull fakes a refresh gesture by calling the screen's own listener, and pick opens a filter bar's
 * popup and taps one of its entries.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torverix.community.adapter.HomeShortCutGridAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.community.FinanceListBean;
import com.torverix.community.bean.community.HomeServiceGVBean;
import com.torverix.community.bean.community.HomeServiceListBean;
import com.torverix.community.bean.community.HousingRentalDataBean;
import com.torverix.community.bean.community.NearbyScenicBean;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.home.HomeShortCutGvBean;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPFinanceActivity;
import com.torverix.community.business.community.CPFinanceProductListActivity;
import com.torverix.community.business.community.CPHomeServiceActivity;
import com.torverix.community.business.community.CPHomeServiceItemActivity;
import com.torverix.community.business.community.CPHousingRentalActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;
import com.torverix.community.business.community.CPNearbyScenicActivity;
import com.torverix.community.business.community.CurrencyActivity;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.view.GridviewHeight;
import com.torverix.community.view.SwipyRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J7, J9, J10, J11 (list) and J12: the category lists opened from Home's tiles, against the server. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest extends AppTest {

	/**
	 * Runs before each test so every list loads for the same place, whatever earlier tests left in
	 * the static AppDataManager fields.
	 */
	@Before
	public void knownPlace() {
		// no community chosen and the device at the app's default point, whatever ran before
		AppDataManager.currentComLocationResBean = new ComLocationResBean();
		// A fixed device position for every test, so results that depend on it stay comparable
		// between runs.
		AppDataManager.myLocation = new MyLocation(116.397228, 39.916978);
	}

	/** Clicks the Home grid tile named by the string and returns the intent it fires. */
	static Intent tile(int name) {
		// Builds and sets up a fresh MainTab on each call, so the Home tab is showing with its
		// tile pager filled.
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.gridViewpager);
		String label = main.getString(name);
		// Searches every pager page; each page is a GridviewHeight whose adapter holds that page's
		// tiles, matched by display name against the resource string's text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridviewHeight grid = (GridviewHeight) pager.getChildAt(i);
			List<HomeShortCutGvBean> cells = ((HomeShortCutGridAdapter) grid.getAdapter()).getGridListData();
			for (int p = 0; p < cells.size(); p++) {
				if (cells.get(p).name.equals(label)) {
					// The tile's handler starts an activity, which Robolectric records instead of
					// running, so nextStarted hands it back.
					click(grid, p);
					return nextStarted();
				}
			}
		}
		// No page has a tile with that label, so the test fails naming the label instead of
		// returning null.
		throw new AssertionError("no tile " + label);
	}

	static <T extends Activity> T open(Intent intent, Class<T> type) {
		// The intent's text is the failure message, so a wrong start shows which intent came
		// instead; starts also rejects null.
		assertTrue(String.valueOf(intent), starts(intent, type));
		// Builds the screen from the given intent and runs setup (create, start, resume), where
		// the screens begin their first load.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void click(AdapterView<?> list, int position) {
		// Gets a fresh row view from the adapter and passes it with the position and the adapter's
		// item id, the way a real tap reaches the list's item click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<T>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add((T) list.getAdapter().getItem(i));
		}
		return rows;
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Only for lists whose adapter holds EarnMoreBean rows; the explicit type argument is
		// needed because T isn't inferred from the loop variable.
		for (EarnMoreBean b : CategoryListTest.<EarnMoreBean>rows(list)) {
			titles.add(b.title);
		}
		return titles;
	}

	/** The title bar's search icon: the intent it fires. */
	static Intent search(BaseTitleBarActivity screen) {
		((ViewGroup) screen.getTitleBar().findViewById(R.id.menuLayout)).getChildAt(0).performClick();
		// The search icon is the first child of the title bar's menu layout; the assertion fails
		// here unless SearchActivity starts, so callers only read extras.
		Intent intent = nextStarted();
		assertTrue(starts(intent, SearchActivity.class));
		return intent;
	}

	/**
	 * A pull (TOP down, BOTTOM up) on the screen's refresh layout, as the layout reports it; waits for the reply
	 * (the spinner stopped) and for the toast when one is named.
	 */
	static void pull(Activity screen, SwipyRefreshLayoutDirection direction, String toast) {
		SwipyRefreshLayout refresh = (SwipyRefreshLayout) screen.findViewById(R.id.refresh);
		// Clears earlier toasts so the wait below can't pass on a toast left by a previous pull.
		ShadowToast.reset();
		// The spinner is switched on first, as the gesture would; the screen switches it off when
		// its reply arrives, and that is what the wait watches.
		refresh.setRefreshing(true);
		((SwipyRefreshLayout.OnRefreshListener) screen).onRefresh(direction);
		// With toast null only the spinner matters; otherwise the latest toast must also equal it,
		// e.g. the end-of-list text on a pull past the last page.
		waitFor(() -> !refresh.isRefreshing() && (toast == null || toast.equals(ShadowToast.getTextOfLatestToast())));
	}

	static void pick(Activity screen, int bar, int index) {
		// Clicking a filter bar opens a popup; the newest popup Robolectric tracked is taken to be
		// that one.
		screen.findViewById(bar).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// index counts from the top of the popup list, leading entry included: 3 on the area bar
		// is the fourth entry.
		click((ListView) content.findViewById(R.id.pop_listview), index);
	}

	@Test
	public void fitnessListPagesToTheEndAndOpensDetail() {
		// The fitness tile passes its own title string id as the "titleid" extra.
		Intent intent = tile(R.string.cp_title_bodybuilding);
		assertEquals(R.string.cp_title_bodybuilding, intent.getIntExtra("titleid", 0));
		CurrencyActivity screen = open(intent, CurrencyActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.currency_lv);
		// The first page brings 5 rows; the pulls below expect one more and then none, so 6
		// fitness rows in all.
		waitFor(() -> list.getCount() == 5);
		assertEquals("阳光健身房", titles(list).get(0));
		assertEquals("8", CategoryListTest.<EarnMoreBean>rows(list).get(0).zan);
		// the carousel: the server's one fitness banner in place of the two built-in images
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.dotLayout)).getChildCount());

		// The first bottom pull appends the sixth row, the second finds nothing and must toast
		// with the count still 6, and a top pull reloads page one back to 5.
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, null);
		waitFor(() -> list.getCount() == 6);
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, "亲，没有更多数据了");
		assertEquals(6, list.getCount());
		pull(screen, SwipyRefreshLayoutDirection.TOP, null);
		waitFor(() -> list.getCount() == 5);

		// Row 1 after the reload: its id and name, plus the category's title id, reach the detail
		// screen as "id", "titleid" and "typeid".
		click(list, 1);
		Intent detail = nextStarted();
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("304", detail.getStringExtra("id"));
		assertEquals("东单游泳馆", detail.getStringExtra("titleid"));
		assertEquals(R.string.cp_title_bodybuilding, detail.getIntExtra("typeid", 0));
		// The search intent carries the category's cid, 12 for fitness.
		assertEquals(12, search(screen).getIntExtra("cid", 0));
	}

	@Test
	public void areaAndSortChoicesReloadFromPageOne() {
		CurrencyActivity screen = open(tile(R.string.cp_title_bodybuilding), CurrencyActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.currency_lv);
		waitFor(() -> list.getCount() == 5);
		// Pages to 6 rows first, so the counts below show that a filter change starts again from
		// page one instead of appending.
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, null);
		waitFor(() -> list.getCount() == 6);

		pick(screen, R.id.cb_area_ll, 3); // 朝阳区, after 全部商圈, 东城区, 海淀区
		waitFor(() -> list.getCount() == 2);
		assertEquals(List.of("铁拳搏击工作室", "悦心瑜伽馆"), titles(list)); // nearest first
		// Only two rows match that area, so a further pull has nothing left and toasts.
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, "亲，没有更多数据了");
		pick(screen, R.id.cb_sort_ll, 1); // 人气优先
		// Sort entry 1 reverses the same two rows, so the order comes from the sort, not the area
		// pick.
		waitFor(() -> titles(list).equals(List.of("悦心瑜伽馆", "铁拳搏击工作室")));

		StubServer.stop(); // a failed reload: the rows of the old filter don't stay
		try {
			// Area index 2 with the server down: the wait needs the error toast, and the list must
			// then be empty.
			pick(screen, R.id.cb_area_ll, 2);
			waitFor(() -> "服务器获取错误，请稍后重试~".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, list.getCount());
		} finally {
			// Restarted in finally so a failure here doesn't leave later tests without a server.
			StubServer.start();
		}
	}

	@Test
	public void currencyCategoriesThatDiffer() {
		// public welfare: no filter bar, every row at once, rows open the welfare article
		CurrencyActivity welfare = open(tile(R.string.cp_title_manepublicwelfare), CurrencyActivity.class);
		ListView list = (ListView) welfare.findViewById(R.id.currency_lv);
		// Waiting on the first title as well as the count keeps the wait from passing on rows of
		// another category.
		waitFor(() -> list.getCount() == 3 && titles(list).get(0).equals("关爱留守儿童"));
		assertEquals(View.GONE, welfare.findViewById(R.id.fl).getVisibility());
		click(list, 2);
		Intent article = nextStarted();
		assertTrue(starts(article, CPManePublicWelfareDetailActivity.class));
		assertEquals("403", article.getStringExtra("id"));
		assertEquals(9, search(welfare).getIntExtra("cid", 0));

		// education: its own reply shape (207)
		CurrencyActivity education = open(tile(R.string.cp_title_education), CurrencyActivity.class);
		ListView rows = (ListView) education.findViewById(R.id.currency_lv);
		waitFor(() -> rows.getCount() == 3 && titles(rows).get(0).equals("启航英语培训中心"));
		click(rows, 0);
		// Education rows still pass the education title id as "typeid" to the screen they open.
		assertEquals(R.string.cp_title_education, nextStarted().getIntExtra("typeid", 0));

		// unlock: the tile lists unlockingList here
		CurrencyActivity unlock = open(tile(R.string.cp_title_unlock), CurrencyActivity.class);
		ListView locks = (ListView) unlock.findViewById(R.id.currency_lv);
		// Compared as exact titles, so both the rows and their order are checked.
		waitFor(() -> titles(locks).equals(List.of("安心开锁", "金盾开锁换锁")));
		click(locks, 1);
		Intent detail = nextStarted();
		assertEquals("332", detail.getStringExtra("id"));
		assertEquals(R.string.cp_title_unlock, detail.getIntExtra("typeid", 0));
		assertEquals(15, search(unlock).getIntExtra("cid", 0));
	}

	@Test
	public void homeServiceTypesThenPagedListThenDetail() {
		// Home services first shows a grid of service types rather than a list of places.
		CPHomeServiceActivity types = open(tile(R.string.cp_title_homeservices), CPHomeServiceActivity.class);
		AdapterView<?> grid = (AdapterView<?>) types.findViewById(R.id.homeservice_gv);
		waitFor(() -> grid.getCount() == 4);
		assertEquals("保洁", ((HomeServiceGVBean) grid.getAdapter().getItem(0)).classname);
		// The types screen's search passes classid 8 rather than a cid.
		assertEquals(8, search(types).getIntExtra("classid", 0));
		click(grid, 0);
		Intent intent = nextStarted();
		// The tapped type's list screen is titled after that type.
		assertEquals("保洁服务列表", intent.getStringExtra("title"));

		CPHomeServiceItemActivity screen = open(intent, CPHomeServiceItemActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.homeservice_type_lv);
		waitFor(() -> list.getCount() == 5);
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, null);
		waitFor(() -> list.getCount() == 6);
		// This screen's end-of-list toast differs from CurrencyActivity's, so pull is given this
		// screen's text.
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, "已全部加载!");
		assertEquals(6, list.getCount());

		// The row is read before the click so the detail's id is compared with that row's own id,
		// not a fixed value.
		HomeServiceListBean first = CategoryListTest.<HomeServiceListBean>rows(list).get(0);
		click(list, 0);
		Intent detail = nextStarted();
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals(first.id, detail.getStringExtra("id"));
		assertEquals(R.string.cp_title_homeservices, detail.getIntExtra("typeid", 0));
		Intent search = search(screen);
		// The list's search carries both its cid, 60, and the parent type's classid, 8.
		assertEquals(60, search.getIntExtra("cid", 0));
		assertEquals(8, search.getIntExtra("classid", 0));
	}

	@Test
	public void financeTypesThenProductsThenDetail() {
		// Finance has two levels: a list of product types, then the tapped type's products.
		CPFinanceActivity types = open(tile(R.string.cp_title_finance), CPFinanceActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.finance_lv);
		waitFor(() -> typeList.getCount() == 3);
		assertEquals("稳健理财", CategoryListTest.<FinanceListBean>rows(typeList).get(0).classname);
		click(typeList, 0);
		Intent intent = nextStarted();
		// The type's name, not a string id, travels as "titleid" here.
		assertEquals("稳健理财", intent.getStringExtra("titleid"));

		CPFinanceProductListActivity screen = open(intent, CPFinanceProductListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.financetypelist_lv);
		waitFor(() -> list.getCount() == 3);
		assertEquals(List.of("月月盈", "季季享", "安心宝"), titles(list));
		// All three products fit one page and no toast is named, so only the spinner stopping is
		// awaited and the count stays 3.
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, null);
		assertEquals(3, list.getCount());

		click(list, 2);
		Intent detail = nextStarted();
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("503", detail.getStringExtra("id"));
		assertEquals(R.string.cp_title_finance, detail.getIntExtra("typeid", 0));
		// The product list's search carries cid 41.
		assertEquals(41, search(screen).getIntExtra("cid", 0));
	}

	@Test
	public void housingTagsFilterAndPageThenDetail() {
		CPHousingRentalActivity screen = open(tile(R.string.cp_title_houserentsale), CPHousingRentalActivity.class);
		RadioGroup tags = (RadioGroup) screen.findViewById(R.id.houseingrental_head_tag_rg);
		ListView list = (ListView) screen.findViewById(R.id.cb_lv);
		// Waits until both the three tag buttons and the four rows are present before paging.
		waitFor(() -> tags.getChildCount() == 3 && list.getCount() == 4);
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, "亲，没有更多数据了");
		assertEquals(4, list.getCount());

		// The third tag's label is checked before the click, so a reordered tag row fails here and
		// not at the row counts.
		TextView sale = (TextView) tags.getChildAt(2);
		assertEquals("出售", sale.getText().toString());
		sale.performClick();
		// Choosing the tag reloads from page one with that tag's two rows.
		waitFor(() -> list.getCount() == 2);
		HousingRentalDataBean first = CategoryListTest.<HousingRentalDataBean>rows(list).get(0);
		assertEquals("望京花园大三居出售", first.title);

		click(list, 0);
		Intent detail = nextStarted();
		assertTrue(starts(detail, CPHousingRentalDetailActivity.class));
		assertEquals("703", detail.getStringExtra("id"));
		// The detail title expected is the chosen tag's label followed by 详情.
		assertEquals("出售详情", detail.getStringExtra("title"));
		Intent search = search(screen);
		assertEquals(33, search.getIntExtra("cid", 0));
		// Besides cid 33, the search intent carries the whole tag list, all three tags.
		assertEquals(3, search.getParcelableArrayListExtra("tags").size());
	}

	@Test
	public void tourismTabsAndPagesThenDetail() {
		CPNearbyScenicActivity screen = open(tile(R.string.cp_title_nearbyscenic), CPNearbyScenicActivity.class);
		RadioGroup tabs = (RadioGroup) screen.findViewById(R.id.houseingrental_head_tag_rg);
		ListView list = (ListView) screen.findViewById(R.id.nearbyscenic_lv);
		// Five tab buttons and a first page of five rows; the bottom pull then adds a sixth.
		waitFor(() -> tabs.getChildCount() == 5 && list.getCount() == 5);
		pull(screen, SwipyRefreshLayoutDirection.BOTTOM, null);
		waitFor(() -> list.getCount() == 6);

		tabs.getChildAt(1).performClick(); // 景点
		// Switching tab reloads from page one with the three rows of that tab.
		waitFor(() -> list.getCount() == 3);
		NearbyScenicBean first = CategoryListTest.<NearbyScenicBean>rows(list).get(0);
		assertEquals("香山公园", first.title);

		click(list, 0);
		Intent detail = nextStarted();
		assertTrue(starts(detail, CPDeatilActivity.class));
		assertEquals("801", detail.getStringExtra("id"));
		assertEquals(R.string.cp_title_nearbyscenic, detail.getIntExtra("typeid", 0));
		assertEquals(36, search(screen).getIntExtra("cid", 0));
	}
}
