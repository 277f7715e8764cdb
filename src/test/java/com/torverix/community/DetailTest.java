/*
 * Robolectric tests that open each detail screen the way a user reaches it and check it against
 * the stub server. The usual path is row, which opens a category list, waits for the item with the
 * given id and returns the intent its tap fires, then shown, which builds the detail activity from
 * that intent and waits for the title to be filled. The other helpers read views or tap them and
 * wait for a toast or a started intent. Every test starts logged out at a fixed location. Tests
 * that collect or like first register a new user, because the server keeps that state per user.
 */
package com.torverix.community;

import static com.torverix.community.AccountTest.click;
import static com.torverix.community.CategoryListTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPFinanceActivity;
import com.torverix.community.business.community.CPFinanceProductListActivity;
import com.torverix.community.business.community.CPHousingRentalActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;
import com.torverix.community.business.community.CPNearbyScenicActivity;
import com.torverix.community.business.community.CurrencyActivity;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.other.MyMapDisplayActivity;
import com.torverix.community.widget.CustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J8, J11 (detail) and J13: the detail screens, opened from their lists, against the server. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {

	/**
	 * Runs before each test so that no login, location or toast carries over from an earlier test.
	 */
	@Before
	public void loggedOutAtAKnownPlace() {
		// Collect and like behave differently when logged out, so each test must start from a
		// known login state.
		WelApplication.getInstance().logoutAndClearInfo();
		AppDataManager.currentComLocationResBean = new ComLocationResBean();
		// A fixed point, so that requests which depend on location are the same on every run.
		AppDataManager.myLocation = new MyLocation(116.397228, 39.916978);
		// The toast waits compare against the latest toast, so one left over from another test
		// could satisfy them too early.
		ShadowToast.reset();
	}

	/** Collections and likes are the user's own: a new user each time. */
	static void newUserLoggedIn() throws Exception {
		// Each call uses a new number, so the server holds no collections or likes for it. The
		// account is registered before it is logged in, with the same password.
		String mobile = AccountTest.freshMobile();
		AccountTest.register(mobile, "abc123");
		AccountTest.logIn(mobile, "abc123");
	}

	/** Opens the list screen, taps the row of item id and returns the intent it fires. */
	static Intent row(Intent screen, Class<? extends Activity> type, int listId, String id) {
		// The list is filled from the server after the screen opens, so the row may not be there
		// yet.
		ListView list = (ListView) CategoryListTest.open(screen, type).findViewById(listId);
		waitFor(() -> position(list, id) >= 0);
		// The position is looked up again after the wait, because it could only be found once the
		// row arrived.
		CategoryListTest.click(list, position(list, id));
		// This is whatever the tap started, or null if the tap started nothing.
		return nextStarted();
	}

	/**
	 * Finds the row by reading each item's public field named id through reflection. It returns
	 * the first position whose value equals id, or -1 if none does. An item whose id field is null
	 * never matches. An item type with no public id field makes the test fail with an
	 * AssertionError.
	 */
	static int position(ListView list, String id) {
		try {
			for (int i = 0; i < list.getCount(); i++) {
				Object row = list.getItemAtPosition(i);
				if (id.equals(row.getClass().getField("id").get(row))) {
					return i;
				}
			}
			return -1;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The screen built from the intent, once its item has come. */
	static <T extends Activity> T shown(Intent intent, Class<T> type, int titleId) {
		T screen = CategoryListTest.open(intent, type);
		// The title stays empty until the server's answer for the item has been bound, so a
		// non-empty title means the screen is filled.
		waitFor(() -> text(screen, titleId).length() > 0);
		return screen;
	}

	static String text(Activity a, int id) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The texts come back in the same order as the ids, so they can be compared to a List.of
	 * written in that order.
	 */
	static List<String> texts(Activity a, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(a, id));
		}
		return texts;
	}

	static int likes(Activity a) {
		// The like count view must hold a plain integer, or parseInt throws.
		return Integer.parseInt(text(a, R.id.detail_like));
	}

	static boolean starred(Activity a) {
		// Whether the item is collected is judged only by the collection icon's drawable being
		// created from five_star_full.
		return shadowOf(((ImageView) a.findViewById(R.id.detail_collection)).getDrawable()).getCreatedFromResId() == R.drawable.five_star_full;
	}

	static int pictures(Activity a) {
		// Counts the children of dotLayout inside slideview. The tests use this count as the
		// number of pictures.
		return ((ViewGroup) a.findViewById(R.id.slideview).findViewById(R.id.dotLayout)).getChildCount();
	}

	/** Taps the view and waits for the toast. */
	static void toasts(Activity a, int id, String toast) {
		// Without this reset, a toast with the same text from an earlier tap would end the wait
		// before this tap is handled.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The text must match exactly, including any leading space, as in the share toast below.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the address and checks the map opens at the point. */
	static void mapAt(Activity a, double latitude, double longitude) {
		click(a, R.id.detail_address);
		Intent map = nextStarted();
		// The address tap must start the map screen, with the point passed in the latitude and
		// longtitude extras.
		assertTrue(starts(map, MyMapDisplayActivity.class));
		// A missing extra reads as 0, which fails these comparisons unless the expected point is
		// 0.
		assertEquals(latitude, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(longitude, map.getDoubleExtra("longtitude", 0), 1e-9);
	}

	static void dials(Intent intent, String phone) {
		// The call must open the dialler with the number filled in (ACTION_DIAL with a tel: URI),
		// not place the call directly.
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:" + phone, intent.getDataString());
	}

	@Test
	public void tourismDetailCollectsLikesSharesMapsAndCalls() throws Exception {
		newUserLoggedIn();
		// Item 801 is found on the nearby-scenic list, reached from that tile.
		Intent intent = row(tile(R.string.cp_title_nearbyscenic), CPNearbyScenicActivity.class, R.id.nearbyscenic_lv, "801");
		CPDeatilActivity detail = shown(intent, CPDeatilActivity.class, R.id.detail_title);
		assertEquals(List.of("香山公园", "北京市海淀区买卖街40号"), texts(detail, R.id.detail_title, R.id.detail_address));
		assertEquals("秋季红叶最佳观赏期10月下旬。", text(detail, R.id.detail_content).trim()); // spaces stripped
		assertEquals(2, pictures(detail));
		assertFalse(starred(detail));
		// The like count is read before liking, so the check afterwards can be relative to it.
		int likes = likes(detail);

		toasts(detail, R.id.detail_collection_rl, "收藏成功");
		assertTrue(starred(detail));
		click(detail, R.id.detail_like_rl);
		// Liking answers with no toast that the test waits for, so the test waits for the count to
		// rise by one instead.
		waitFor(() -> likes(detail) == likes + 1);
		toasts(detail, R.id.detail_share, " 分享成功,您可到个人中心查看分红积分!");
		mapAt(detail, 39.996, 116.188);

		// On this screen the call first shows a CustomDialog with the number. Tapping its OK must
		// close the dialog and then start the dial intent.
		click(detail, R.id.detail_call);
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals("01062591155", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
		dialog.findViewById(R.id.tv_ok).performClick();
		assertFalse(dialog.isShowing());
		dials(nextStarted(), "01062591155");

		// opened again: the server has the user's collection and like
		CPDeatilActivity again = shown(intent, CPDeatilActivity.class, R.id.detail_title);
		assertTrue(starred(again));
		assertEquals(likes + 1, likes(again));
	}

	@Test
	public void detailRefusals() throws Exception {
		// logged out: collect and like ask for a login; an item with no phone
		Intent pet = row(tile(R.string.cp_title_pet), CurrencyActivity.class, R.id.currency_lv, "344");
		CPDeatilActivity detail = shown(pet, CPDeatilActivity.class, R.id.detail_title);
		click(detail, R.id.detail_collection_rl);
		assertTrue(starts(nextStarted(), LoginActivity.class));
		click(detail, R.id.detail_like_rl);
		assertTrue(starts(nextStarted(), LoginActivity.class));
		toasts(detail, R.id.detail_call, "暂未提供电话");
		// An item with no phone gives only a toast, so no CustomDialog may appear.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);

		// a finance product has no point
		Intent products = row(tile(R.string.cp_title_finance), CPFinanceActivity.class, R.id.finance_lv, "41");
		// A finance product is reached in two steps: first category row 41, then product row 501
		// on the list that row opens.
		Intent product = row(products, CPFinanceProductListActivity.class, R.id.financetypelist_lv, "501");
		CPDeatilActivity finance = shown(product, CPDeatilActivity.class, R.id.detail_title);
		toasts(finance, R.id.detail_address, "没有提供经纬度!");
		// With no point to show, the address tap must start no map screen.
		assertNull(nextStarted());

		// logged in: once collected and liked, refused when opened again
		newUserLoggedIn();
		CPDeatilActivity mine = shown(pet, CPDeatilActivity.class, R.id.detail_title);
		toasts(mine, R.id.detail_collection_rl, "收藏成功");
		// The expected count is taken before the tap, so the wait checks for exactly one more
		// like.
		int likes = likes(mine) + 1;
		click(mine, R.id.detail_like_rl);
		waitFor(() -> likes(mine) == likes);
		CPDeatilActivity again = shown(pet, CPDeatilActivity.class, R.id.detail_title);
		// On a screen opened again after collecting and liking, both actions must be refused with
		// toasts instead of changing anything.
		toasts(again, R.id.detail_collection_rl, "已经收藏过了!");
		toasts(again, R.id.detail_like_rl, "已经赞过了!");
	}

	@Test
	public void housingDetailShowsTheHouseCollectsLikesMapsAndCalls() throws Exception {
		newUserLoggedIn();
		// Item 701 comes from the house rent-and-sale list, reached from its tile.
		Intent intent = row(tile(R.string.cp_title_houserentsale), CPHousingRentalActivity.class, R.id.cb_lv, "701");
		CPHousingRentalDetailActivity house = shown(intent, CPHousingRentalDetailActivity.class, R.id.housingrental_detail_title);
		assertEquals(List.of("阳光花园两居室精装", "6800元/月", "南北通透 近地铁", "89㎡", "精装修", "阳光花园3号楼", "阳光花园3-2-501", "发布时间  2016-01-05"),
				texts(house, R.id.housingrental_detail_title, R.id.housingrental_detail_price, R.id.housingrental_detail_introduction,
						R.id.housingrental_detail_size, R.id.housingrental_detail_zhuangxiu, R.id.housingrental_detail_address,
						R.id.detail_address, R.id.housingrental_detail_time));
		// The click count changes whenever the item is opened, so only its form is checked.
		assertTrue(text(house, R.id.housingrental_detail_clicknum).matches("点击量\\d+"));
		assertEquals("业主直租，看房提前预约。", text(house, R.id.housingrental_detail_content).trim());
		assertEquals(2, pictures(house));
		int likes = likes(house);
		reply(house, 216, "[]"); // answers that are no StateBean change nothing
		reply(house, 217, "[]");
		// After the two non-StateBean answers the icon is still not starred and the count is
		// unchanged.
		assertFalse(starred(house));
		assertEquals(likes, likes(house));

		toasts(house, R.id.detail_collection_rl, "收藏成功");
		click(house, R.id.detail_like_rl);
		waitFor(() -> likes(house) == likes + 1);
		mapAt(house, 39.9152, 116.4034);
		// Unlike the tourism screen, the tap here starts the dial intent at once, with no dialog
		// step.
		click(house, R.id.detail_call);
		dials(nextStarted(), "13900000000");

		// Opening the item again shows the collection and like that the server saved.
		CPHousingRentalDetailActivity again = shown(intent, CPHousingRentalDetailActivity.class, R.id.housingrental_detail_title);
		assertTrue(starred(again));
		assertEquals(likes + 1, likes(again));
	}

	@Test
	public void welfareRowOpensTheArticle() {
		// Item 402 comes from the public-welfare list, and its tap opens an article screen.
		Intent intent = row(tile(R.string.cp_title_manepublicwelfare), CurrencyActivity.class, R.id.currency_lv, "402");
		CPManePublicWelfareDetailActivity article = shown(intent, CPManePublicWelfareDetailActivity.class, R.id.manedetail_title);
		assertEquals(List.of("社区义诊", "2016-01-06"), texts(article, R.id.manedetail_title, R.id.manedetail_time));
		assertEquals("1月16日上午，测血压、血糖，健康咨询。", text(article, R.id.manedetail_content).trim());
		assertEquals(1, pictures(article));

		// With the server stopped, the request fails, and the screen must show a parse-error toast
		// and stay open.
		StubServer.stop(); // the request fails: the screen stays
		try {
			CategoryListTest.open(intent, CPManePublicWelfareDetailActivity.class);
			waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The server is restarted even if the wait fails, so later tests still have it.
			StubServer.start();
		}
	}
}
