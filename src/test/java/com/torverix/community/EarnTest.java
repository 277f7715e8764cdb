/*
 * Robolectric tests for the Earn flow: a category list, the tasks in a category, a task's web page
 * and the rewards paid through the page's script bridge. tapRow and rows wait for lists and taps.
 * task builds a task screen directly, js calls bridge methods by reflection, and dialogSays
 * confirms the reward dialogs. Each test starts logged out. Tests that earn rewards register a new
 * user, so every reward can be claimed. Repeated claims, logged-out actions and a task list that
 * does not parse are checked as well.
 */
package com.torverix.community;

import static com.torverix.community.AccountTest.click;
import static com.torverix.community.AccountTest.logIn;
import static com.torverix.community.AccountTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.earn.EarnBean;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.business.community.CPMakeMoneyActivity;
import com.torverix.community.business.community.CPMakeMoneyDetailActivity;
import com.torverix.community.business.earn.EarnMoreActivity;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.other.MyMapDisplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** J14: the Earn tab's categories, a category's tasks, a task's page and its bridge's rewards. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest extends AppTest {

	/**
	 * The task page URL. The screen loads it with ?id= and the task id appended, and the stub
	 * server serves that page.
	 */
	static final String PAGE = "http://app.community.example/index.php/app/index/makeContent";

	@Before
	public void logOut() {
		// Each test starts logged out, with no leftover toast.
		WelApplication.getInstance().logoutAndClearInfo();
		ShadowToast.reset();
	}

	/** A newly registered user, logged in. */
	static void freshUser() throws Exception {
		String mobile = AccountTest.freshMobile();
		AccountTest.register(mobile, "abc123");
		logIn(mobile, "abc123");
	}

	/** What a row tap starts, past BaseActivity.startNewActivity's one-second guard. */
	static Intent tapRow(AdapterView<?> list, int i) {
		// Empties the queue of started intents, so that the one returned below comes from this
		// tap.
		while (nextStarted() != null) {
		}
		// Waits just past one second of real time, so the start guard does not drop the tap's
		// start.
		long end = System.currentTimeMillis() + 1001;
		waitFor(() -> System.currentTimeMillis() > end);
		// The tap uses a fresh row view from the adapter, with both the position and the id set to
		// i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		waitFor(() -> true);
		// Called with a condition that already holds, so it is used only for what waitFor does
		// before its first check. The tap's start is queued before it is read.
		return nextStarted();
	}

	static AdapterView<?> rows(Activity a, int id, int count) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(id);
		// Lists are filled from the server later. The wait holds until an adapter is set and has
		// exactly count rows, so a different count keeps it waiting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	/** A task's screen opened as EarnMoreActivity opens it. */
	static ActivityController<CPMakeMoneyDetailActivity> task(String id, String title) {
		// The title, url and id extras match what EarnMoreActivity passes when a task row is
		// tapped.
		Intent intent = new Intent(WelApplication.getInstance(), CPMakeMoneyDetailActivity.class)
				.putExtra("title", title).putExtra("url", PAGE).putExtra("id", id);
		ActivityController<CPMakeMoneyDetailActivity> c = Robolectric.buildActivity(CPMakeMoneyDetailActivity.class, intent).setup();
		// The wait is a fixed second, not a condition, to give the two answers time to arrive.
		long end = System.currentTimeMillis() + 1000; // its makemobile and makeLikeCollection answers
		waitFor(() -> System.currentTimeMillis() > end);
		return c;
	}

	/** The page's script calling window.AndroidFunction.name(args): only annotated methods reach it from API 17 on. */
	static void js(Activity a, String name, Object... args) throws Exception {
		// Gets the object registered on the WebView under the name AndroidFunction, which is the
		// name the page's script uses.
		Object bridge = shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("AndroidFunction");
		// Every public method with that name is checked and invoked, overloads included. A name
		// that matches no method does nothing.
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name)) {
				// The test fails if the method lacks @JavascriptInterface, because the page could
				// not call it.
				assertTrue(name + " is hidden from the page", m.isAnnotationPresent(JavascriptInterface.class));
				m.invoke(bridge, args);
			}
		}
		waitFor(() -> true);
	}

	/** Waits for the CustomDialog saying the message and taps its OK. */
	static void dialogSays(String message) {
		// Holds until the latest dialog is showing and its tv_dialog_title reads the message. A
		// dialog with no such view keeps the wait going.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView title = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_title);
			return title != null && d.isShowing() && message.equals(title.getText().toString());
		});
		// Taps OK so the next dialog, not this one, becomes the latest.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
	}

	@Test
	public void earnTabToATaskPageWithGuideCollectAndLike() throws Exception {
		freshUser();
		// The Earn tile's screen, built directly with category id 6, must list three categories
		// and show the tile's title.
		CPMakeMoneyActivity tile = Robolectric.buildActivity(CPMakeMoneyActivity.class,
				new Intent().putExtra("titleid", R.string.cp_title_makemoney).putExtra("id", "6")).setup().get();
		assertEquals("电话任务", ((EarnBean) rows(tile, R.id.earn_lv, 3).getAdapter().getItem(0)).classname);
		assertEquals("赚钱", ((TextView) tile.getTitleBar().findViewById(R.id.tvTitle)).getText().toString());

		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		// The same three categories appear on the Earn tab of MainTab, both before and after a
		// pull to refresh from the top.
		click(main, R.id.mainTabEarn);
		rows(main, R.id.earn_lv, 3);
		CommunityTest.pull(main, SwipyRefreshLayoutDirection.TOP);
		AdapterView<?> categories = rows(main, R.id.earn_lv, 3);
		EarnMoreActivity more = open(tapRow(categories, 0), EarnMoreActivity.class);
		assertEquals("电话任务", ((TextView) more.getTitleBar().findViewById(R.id.tvTitle)).getText().toString());
		AdapterView<?> tasks = rows(more, R.id.earn_more_lv, 2);
		// Task row 1 is promoted: it shows its price and the promotion badge, which row 0 hides.
		View promoted = tasks.getAdapter().getView(1, null, tasks);
		assertEquals("新店开业电话回访", ((TextView) promoted.findViewById(R.id.item_title)).getText().toString());
		assertEquals("2.00", ((TextView) promoted.findViewById(R.id.item_price)).getText().toString());
		assertEquals(View.VISIBLE, promoted.findViewById(R.id.item_tuiguang).getVisibility());
		assertEquals(View.GONE, tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.item_tuiguang).getVisibility());
		((EarnMoreBean) tasks.getAdapter().getItem(1)).flag = null; // a row that came without its flag
		assertEquals(View.GONE, tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.item_tuiguang).getVisibility());

		Intent intent = tapRow(tasks, 0);
		// The task's url extra comes from the row's h5 field.
		assertEquals(((EarnMoreBean) tasks.getAdapter().getItem(0)).h5, intent.getStringExtra("url"));
		CPMakeMoneyDetailActivity detail = open(intent, CPMakeMoneyDetailActivity.class);
		assertEquals("拨打商家电话详情", ((TextView) detail.findViewById(R.id.head_title)).getText().toString());
		// The page loads at the task URL with id 1001 appended, and the stub server answers it
		// with 200.
		assertEquals(PAGE + "?id=1001", shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(200, HomeTest.status(PAGE + "?id=1001"));
		// The guide shows on the first task opened. Tapping detail_click shows the content and
		// clears the first-earn flag.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.makemoney_detail_guide).getVisibility());
		click(detail, R.id.detail_click);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_content_ll).getVisibility());
		assertFalse(AppDataManager.getInstance().getIsFirstEarn());

		click(detail, R.id.head_right_collction);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.head_right_zan);
		waitFor(() -> "您已成功点赞".equals(ShadowToast.getTextOfLatestToast()));
		// reopened: no guide, and the server's state disables both
		CPMakeMoneyDetailActivity again = task("1001", "拨打商家电话").get();
		assertEquals(View.GONE, again.findViewById(R.id.makemoney_detail_guide).getVisibility());
		assertFalse(again.findViewById(R.id.head_right_collction).isEnabled());
		assertFalse(again.findViewById(R.id.head_right_zan).isEnabled());
	}

	@Test
	public void claimCallAndShareEachPayOnceAndShowMapOpensTheMap() throws Exception {
		freshUser();
		ActivityController<CPMakeMoneyDetailActivity> c = task("1001", "拨打商家电话");
		CPMakeMoneyDetailActivity detail = c.get();
		// Each bridge action pays once. The second claim shows an already-received dialog instead
		// of a reward.
		js(detail, "clickMakeMoney");
		dialogSays("恭喜您获得领取任务奖励 0.50 元");
		js(detail, "clickMakeMoney");
		dialogSays("您已经领取过该任务的领取任务奖励");

		// callPhone starts the dialler with the task's number.
		js(detail, "callPhone");
		assertEquals("tel:01088888888", nextStarted().getDataString());
		// The call reward dialog comes only after the activity runs through pause, stop, restart
		// and resume, as it would on return from the dialler.
		c.pause().stop().restart().start().resume(); // back from the dialler
		dialogSays("恭喜您获得拨打电话奖励 0.50 元");

		js(detail, "shareMakeMoney");
		dialogSays("恭喜您获得分享任务奖励 0.50 元");
		js(detail, "shareMakeMoney");
		dialogSays("您已经领取过该任务的分享任务奖励");

		MainTab main = AccountTest.mineTab();
		// Three rewards of 0.50 each: 0.50 + 0.50 + 0.50 = 1.50, which is the balance the Mine tab
		// must show.
		waitFor(() -> "￥1.50".equals(((TextView) main.findViewById(R.id.monneyCountTv)).getText().toString()));

		// showMap passes latitude and then longitude, and they reach the map screen's extras
		// unchanged.
		js(detail, "showMap", 39.913, 116.405);
		Intent map = nextStarted();
		assertTrue(starts(map, MyMapDisplayActivity.class));
		assertEquals(39.913, map.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(116.405, map.getDoubleExtra("longtitude", 0), 1e-9);
	}

	@Test
	public void aTaskListThatDoesNotParseShowsTheHelpImage() throws Exception {
		// An answer whose data is null stands in for the task list. The help image must then
		// become visible.
		answering("{\"Result\":\"1\",\"Message\":\"\",\"data\":null}", () -> {
			EarnMoreActivity more = Robolectric.buildActivity(EarnMoreActivity.class,
					new Intent().putExtra("id", "66").putExtra("title", "分享任务")).setup().get();
			waitFor(() -> more.findViewById(R.id.img_imgHelp).getVisibility() == View.VISIBLE);
		});
	}

	@Test
	public void loggedOutEveryActionAsksForLoginAndNoPhoneToasts() throws Exception {
		EarnMoreActivity more = Robolectric.buildActivity(EarnMoreActivity.class,
				new Intent().putExtra("id", "66").putExtra("title", "分享任务")).setup().get();
		// Logged out, a tap on the one task row starts login instead of the task.
		assertTrue(starts(tapRow(rows(more, R.id.earn_more_lv, 1), 0), LoginActivity.class));
		CPMakeMoneyDetailActivity detail = task("1003", "分享社区应用").get();
		reply(detail, 216, "[]"); // answers that are no StateBean change nothing
		reply(detail, 217, "[]");
		// The like button stays enabled after the non-StateBean answers.
		assertTrue(detail.findViewById(R.id.head_right_zan).isEnabled());
		for (int id : new int[] { R.id.head_right_collction, R.id.head_right_zan }) {
			click(detail, id);
			assertTrue(starts(nextStarted(), LoginActivity.class));
		}
		// Each bridge action that pays starts login when no user is logged in.
		for (String action : new String[] { "callPhone", "clickMakeMoney", "shareMakeMoney" }) {
			js(detail, action);
			assertTrue(action, starts(nextStarted(), LoginActivity.class));
		}

		// An existing account is used here, with no registration. The intents started by logging
		// in are drained so that the check below sees only what callPhone starts.
		logIn("13900000000", "654321");
		while (nextStarted() != null) {
		}
		detail = task("1003", "分享社区应用").get();
		// Task 1003 has no phone. The call starts nothing and only shows a toast.
		js(detail, "callPhone");
		assertNull(nextStarted());
		assertEquals("暂未获取到该商家电话", ShadowToast.getTextOfLatestToast());
	}
}
