/*
 * Robolectric tests for the screens reached from the Mine tab: collections, the account centre
 * with withdrawals, settings (profile, password, update, switches, cache, logout) and feedback.
 * Static helpers make a logged-in user, open a screen from the tab, type, tap and wait for a toast
 * or for texts to read a given way. Tests check server-side effects by logging in again, by
 * overHttps on an action path, or by reading the server log. Each test starts logged out with the
 * toast record emptied, so a wait on a toast sees only that test's toasts.
 */
package com.torverix.community;

import static com.torverix.community.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.WelApplication;
import com.torverix.community.business.accountcenter.AccountCenterActivity;
import com.torverix.community.business.appsettings.AppSettingsActivity;
import com.torverix.community.business.appsettings.NickNameEditActivity;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.mine.FeedBackActivity;
import com.torverix.community.business.mine.MyCollectsActivity;
import com.torverix.community.util.FilePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import stubserver.StubServer;

/** J26 collections, J27 account centre and withdrawal, J28 settings, J29 feedback: each from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineScreensTest extends AppTest {

	@Before
	public void loggedOut() {
		// Clearing the session first means every test that needs a user must log in itself; the
		// toast reset stops toast() from matching an earlier test's message.
		WelApplication.getInstance().logoutAndClearInfo();
		ShadowToast.reset();
	}

	/** A new user, logged in, for the tests that change the user's data; its mobile. */
	static String newUser() throws Exception {
		// A fresh number per call gives the test its own account, so changes to money, nickname or
		// password stay out of the shared 13800000000 account the other tests log into.
		String mobile = freshMobile();
		register(mobile, "abc123");
		logIn(mobile, "abc123");
		return mobile;
	}

	/** The user claims task 1004's reward of 5.00. */
	static void earnFive() throws Exception {
		// Claiming this task is what puts money on the new account: the balances that follow
		// expect 5.00 total and 5.00 withdrawable.
		EarnTest.js(EarnTest.task("1004", "理财产品体验").get(), "clickMakeMoney");
		EarnTest.dialogSays("恭喜您获得领取任务奖励 5.00 元");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String cell(AdapterView<?> list, int row, int id) {
		// The adapter builds a new row view for the position, so a row can be read whether or not
		// the ListView has laid it out.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		// Passes as soon as the latest toast matches, so a toast with the same text left over from
		// earlier in the test would satisfy it at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AccountCenterActivity accountCentre(String balances) {
		// Returns only once the four balances have loaded, so callers can tap the centre's tabs
		// right away.
		AccountCenterActivity a = open(startedFrom(mineTab(), R.id.accountLay), AccountCenterActivity.class);
		balances(a, balances);
		return a;
	}

	/** Waits for money, can, alreday and returngold to read so. */
	static void balances(Activity a, String expected) {
		// The four amounts are joined with single spaces: "5.00 3.00 2.00 0.00" means 5.00 in
		// total, 3.00 still withdrawable, 2.00 already withdrawn and 0.00 referral rebate.
		waitFor(() -> expected.equals(text(a, R.id.totalMoneyTv) + " " + text(a, R.id.ableWithdrawTv) + " "
				+ text(a, R.id.hasWithdrawTv) + " " + text(a, R.id.referralsRebateTv)));
	}

	static void withdraw(Activity a, String alipay, String amount, String toast) {
		type(a, R.id.alipayAccountEt, alipay);
		type(a, R.id.withdrawAmountEt, amount);
		// Each call waits for its own toast, so checks run one after another on the same form
		// without racing the last answer.
		click(a, R.id.withdrawSubmitBtn);
		toast(toast);
	}

	/** Settings, from the Mine tab's title-bar menu. */
	static AppSettingsActivity settings(MainTab main) {
		// Empties the queue of started intents, so the nextStarted() below returns the screen the
		// menu tap opens and nothing started earlier.
		while (nextStarted() != null) {
		}
		((ViewGroup) main.getTitleBar().findViewById(R.id.menuLayout)).getChildAt(0).performClick();
		return open(nextStarted(), AppSettingsActivity.class);
	}

	static void passwords(Activity a, String old, String password, String again) {
		type(a, R.id.old_psd_et, old);
		type(a, R.id.new_psd_et, password);
		type(a, R.id.renew_psd_et, again);
		// The old password, the new one and its repeat go in that order; the save tap gives a
		// toast either from the form's own checks or from the server.
		click(a, R.id.save_btn);
	}

	static boolean checked(Activity a, int id) {
		// Works for any view that implements Checkable, such as the push switch.
		return ((Checkable) a.findViewById(id)).isChecked();
	}

	@Test
	public void collectionsListOpenTheirDetailsAndALongPressDeletes() throws Exception {
		newUser();
		// Two favourites of different kinds are saved first, a nearby spot (801) and a housing
		// rental (701), so the list can be checked to open each kind on its own detail screen.
		Intent spot = new Intent(WelApplication.getInstance(), CPDeatilActivity.class).putExtra("id", "801")
				.putExtra("typeid", R.string.cp_title_nearbyscenic);
		DetailTest.toasts(DetailTest.shown(spot, CPDeatilActivity.class, R.id.detail_title), R.id.detail_collection_rl, "收藏成功");
		Intent house = new Intent(WelApplication.getInstance(), CPHousingRentalDetailActivity.class).putExtra("id", "701");
		DetailTest.toasts(DetailTest.shown(house, CPHousingRentalDetailActivity.class, R.id.housingrental_detail_title),
				R.id.detail_collection_rl, "收藏成功");

		MyCollectsActivity collects = open(startedFrom(mineTab(), R.id.collectsLay), MyCollectsActivity.class);
		// The house, saved last, heads the list at row 0 and the spot is row 1.
		ListView list = (ListView) EarnTest.rows(collects, R.id.myCollectsList, 2);
		assertEquals("阳光花园两居室精装", cell(list, 0, R.id.item_earn_more_title));
		Intent opened = EarnTest.tapRow(list, 0);
		assertTrue(starts(opened, CPHousingRentalDetailActivity.class));
		assertEquals("701 二手房详情", opened.getStringExtra("id") + " " + opened.getStringExtra("title"));
		opened = EarnTest.tapRow(list, 1);
		assertTrue(starts(opened, CPDeatilActivity.class));
		assertEquals("801", opened.getStringExtra("id"));
		assertEquals(R.string.cp_title_nearbyscenic, opened.getIntExtra("typeid", 0));

		// Long-pressing row 1 deletes the spot after the confirm dialog, leaving the list with one
		// row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		EarnTest.dialogSays("确定删除吗");
		toast("删除成功");
		waitFor(() -> list.getCount() == 1);
		// A second collections screen is opened while the first stays open; it loads only the
		// house, and it keeps that row after the first screen deletes it.
		MyCollectsActivity again = open(startedFrom(mineTab(), R.id.collectsLay), MyCollectsActivity.class);
		ListView stale = (ListView) EarnTest.rows(again, R.id.myCollectsList, 1);
		assertEquals("阳光花园两居室精装", cell(stale, 0, R.id.item_earn_more_title));
		// deleted from the first screen, then again from the second: the server refuses and the row stays
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		EarnTest.dialogSays("确定删除吗");
		waitFor(() -> list.getCount() == 0);
		// By now the house is gone on the server, so this delete is refused with 该收藏不存在 and the
		// stale list still has its single row.
		stale.getOnItemLongClickListener().onItemLongClick(stale, null, 0, 0);
		EarnTest.dialogSays("确定删除吗");
		toast("该收藏不存在");
		assertEquals(1, stale.getCount());
	}

	@Test
	public void accountCentreShowsBalancesAndTradesAndAWithdrawalLowersThem() throws Exception {
		newUser();
		earnFive();
		// After the 5.00 reward: 5.00 total, 5.00 withdrawable, nothing withdrawn, no rebate.
		AccountCenterActivity centre = accountCentre("5.00 5.00 0.00 0.00");
		click(centre, R.id.transactionDetailLay);
		AdapterView<?> trades = EarnTest.rows(centre, R.id.tradeDetailList, 1);
		assertEquals("领取任务奖励 +5.00", cell(trades, 0, R.id.tradeNameTv) + " " + cell(trades, 0, R.id.moneyAmountTv));
		// Back returns from the trade list to the centre's main page, where the withdraw entry can
		// be tapped.
		centre.onBackPressed();
		click(centre, R.id.withdrawLay);
		assertEquals("5.00", text(centre, R.id.ableWithdrawAmountTv));
		withdraw(centre, "pay@example.com", "2", "提现申请已提交");
		assertTrue(overHttps("/index.php/app/index/withdrawals"));
		centre.onBackPressed();
		// Withdrawing 2 leaves the total at 5.00, drops withdrawable to 5.00 - 2 = 3.00 and raises
		// withdrawn to 2.00.
		balances(centre, "5.00 3.00 2.00 0.00");
		click(centre, R.id.transactionDetailLay);
		// The withdrawal heads the trade list as a second row, above the reward.
		trades = EarnTest.rows(centre, R.id.tradeDetailList, 2);
		assertEquals("提现 -2.00", cell(trades, 0, R.id.tradeNameTv) + " " + cell(trades, 0, R.id.moneyAmountTv));
	}

	@Test
	public void withdrawalChecksAndTheServersRefusals() throws Exception {
		newUser();
		AccountCenterActivity centre = accountCentre("0.00 0.00 0.00 0.00");
		click(centre, R.id.withdrawLay);
		// With nothing to withdraw, the form refuses even a valid account and amount of 1.
		withdraw(centre, "pay@example.com", "1", centre.getString(R.string.no_amount_tip));

		earnFive();
		centre = accountCentre("5.00 5.00 0.00 0.00");
		click(centre, R.id.withdrawLay);
		withdraw(centre, "", "1", centre.getString(R.string.alipay_account_tip));
		withdraw(centre, "pay@example.com", "", centre.getString(R.string.enter_withdraw_amount_tip));
		// 5.01 is one cent over the 5.00 available, so the server refuses it and names the
		// available amount.
		withdraw(centre, "pay@example.com", "5.01", "可提现金额不足，当前可提现5.00元");
		withdraw(centre, "pay@example.com", "-1", "请输入正确的提现金额");
		centre.onBackPressed();
		// None of the refused attempts moved any money.
		balances(centre, "5.00 5.00 0.00 0.00");
	}

	@Test
	public void profileChangesNicknameAndAvatarOnTheServer() throws Exception {
		String mobile = newUser();
		AppSettingsActivity settings = settings(mineTab());
		click(settings, R.id.selfInfoSettingsLay);
		assertEquals(mobile, text(settings, R.id.phoneNumTv));
		String name = text(settings, R.id.nickNameTv);
		click(settings, R.id.nickNameLay);
		Intent edit = nextStarted();
		NickNameEditActivity nick = open(edit, NickNameEditActivity.class);
		// The edit screen opens holding the nickname the settings page showed.
		assertEquals(name, text(nick, R.id.nickNameEdt));
		View save = ((ViewGroup) nick.getTitleBar().findViewById(R.id.menuLayout)).getChildAt(0);
		type(nick, R.id.nickNameEdt, "");
		save.performClick();
		// An empty name is refused at once on the form, so the toast is checked directly, without
		// waiting.
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.nickNameEdt, "阿福");
		save.performClick();
		waitFor(nick::isFinishing);
		// The edit screen's result is handed back to settings, which is how settings learns the
		// new name.
		shadowOf(settings).receiveResult(edit, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("阿福", text(settings, R.id.nickNameTv));

		// storage mounted, as on a phone; the gallery answers with a picture, the square crop with its bitmap and file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These bytes are both what the crop writes and what the avatar URL is later expected to
		// serve.
		byte[] photo = Files.readAllBytes(Paths.get("stubs/server/uploads/item/5.png"));
		// Drains activities already started for a result, so the next one read is the gallery
		// pick.
		while (shadowOf(settings).getNextStartedActivityForResult() != null) {
		}
		click(settings, R.id.headPhotoLay);
		shadowOf(WelApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		assertEquals(150, crop.getIntExtra("outputX", 0));
		// Writing the photo to the crop's output path makes that file what gets uploaded, not the
		// blank bitmap passed back with it.
		Files.write(Paths.get(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), photo);
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		toast("头像修改成功");
		String face = AppDataManager.getInstance().getUserInfo().face;
		try (InputStream in = new URL(face).openStream()) {
			// The new avatar URL serves exactly the photo's bytes, so the file went up unchanged.
			assertArrayEquals(photo, in.readAllBytes());
		}

		// Logging out and in reloads the user from the server, proving both the name and the
		// avatar were stored there.
		WelApplication.getInstance().logoutAndClearInfo();
		logIn(mobile, "abc123");
		assertEquals("阿福", AppDataManager.getInstance().getUserInfo().username);
		assertEquals(face, AppDataManager.getInstance().getUserInfo().face);

		// a crop that answers with the bitmap alone, writing no file: that bitmap goes up
		ShadowToast.reset();
		click(settings, R.id.headPhotoLay);
		shadowOf(WelApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		toast("头像修改成功");
		// A different avatar URL shows the bitmap alone was uploaded as a new picture.
		assertNotEquals(face, AppDataManager.getInstance().getUserInfo().face);
	}

	@Test
	public void changePasswordChecksTheOldOneThenLogsOut() throws Exception {
		String mobile = newUser();
		AppSettingsActivity settings = settings(mineTab());
		click(settings, R.id.accountSafetyLay);
		passwords(settings, "wrong1", "new123", "new123");
		// The wrong old password is refused by the server, not by the form, since the new pair is
		// valid and matching.
		toast("原密码错误");
		passwords(settings, "abc123", "new123", "new123");
		toast("密码修改成功");
		assertTrue(overHttps("/index.php/app/index/password"));
		// A successful change ends the session: the login screen is started, settings finishes and
		// the app reports no login.
		assertTrue(starts(nextStarted(), LoginActivity.class));
		assertTrue(settings.isFinishing());
		assertFalse(WelApplication.getInstance().isLogin());
		// Only the new password works from now on.
		logIn(mobile, "new123");
		assertTrue(WelApplication.getInstance().isLogin());
	}

	@Test
	public void settingsTakeAnUnreadableUpdateReplyAndAPasswordAnswerAfterLeaving() throws Exception {
		newUser();
		AppSettingsActivity settings = settings(mineTab());
		// The settings fragment is handed an answer of [] under message code 304; the test goes on
		// to show the screen keeps working after it.
		reply(settings.getSupportFragmentManager().findFragmentByTag(AppSettingsActivity.class.getName()), 304, "[]");
		click(settings, R.id.accountSafetyLay);
		type(settings, R.id.old_psd_et, "abc123");
		type(settings, R.id.new_psd_et, "new123");
		type(settings, R.id.renew_psd_et, "new123");
		settings.findViewById(R.id.save_btn).performClick();
		// The answer arrives while the user is back on the settings list, and the success toast
		// and logout must still follow.
		settings.onBackPressed(); // back on the settings list before the answer comes
		toast("密码修改成功");
		assertFalse(WelApplication.getInstance().isLogin());
	}

	@Test
	public void mineTabTakesCustomerServiceAndSignInRepliesItCannotRead() throws Exception {
		logIn("13800000000", "123456");
		MainTab main = mineTab();
		// Two replies of [] under codes 305 and 306 go to the Mine fragment; after them the latest
		// toast is the data-parsing error.
		reply(main.getSupportFragmentManager().findFragmentByTag("tab_mine"), 305, "[]");
		reply(main.getSupportFragmentManager().findFragmentByTag("tab_mine"), 306, "[]");
		assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordFormChecks() {
		logIn("13800000000", "123456");
		AppSettingsActivity settings = settings(mineTab());
		click(settings, R.id.accountSafetyLay);
		// The cases are a blank old password, a blank new one, a new one of two characters, and a
		// repeat that differs by its last character; tips holds each case's expected message at
		// the same index.
		String[][] cases = { { " ", "abc123", "abc123" }, { "123456", " ", " " }, { "123456", "ab", "ab" }, { "123456", "abc123", "abc124" } };
		int[] tips = { R.string.login_psd_wrong_tip, R.string.login_psd_wrong_tip, R.string.register_psd_length_tip, R.string.register_psd_not_same };
		for (int i = 0; i < cases.length; i++) {
			passwords(settings, cases[i][0], cases[i][1], cases[i][2]);
			// Every case fails on the form, so each toast is read at once, without waiting.
			assertEquals(settings.getString(tips[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void updateCheckDownloadsUnzipsAndStartsTheInstaller() throws Exception {
		logIn("13800000000", "123456");
		AppSettingsActivity settings = settings(mineTab());
		click(settings, R.id.versionUpdateLay);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog offers version 1.1 for download.
		assertEquals("有新的版本升级，是否下载安装？\n1.1", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The installer intent is started only after the download ends, so the wait stores each
		// polled intent until one appears.
		waitFor(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(FilePaths.APK_ZIPPED_FILE_PATH, install[0].getData().getPath());
		// The file given to the installer is a zip, opened here to check that it holds README.txt.
		try (ZipFile apk = new ZipFile(FilePaths.APK_ZIPPED_FILE_PATH)) { // the apk inside the downloaded zip
			assertNotNull(apk.getEntry("README.txt"));
		}

		// The old dialog is cleared so the wait below sees only the new one.
		ShadowAlertDialog.reset(); // a download that fails says so and installs nothing
		click(settings, R.id.versionUpdateLay);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server is stopped after the dialog appears but before the download starts, and the
		// finally block restarts it so later tests can reach it.
		StubServer.stop();
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> "下载失败，请稍后重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			StubServer.start();
		}
		// The failed download starts no installer.
		assertNull(nextStarted());
	}

	@Test
	public void settingsKeepTheSwitchesClearTheCacheAndLogOut() throws Exception {
		logIn("13800000000", "123456");
		MainTab main = mineTab();
		AppSettingsActivity settings = settings(main);
		// The push switch starts in whatever state was stored, so the test records it and later
		// expects the opposite.
		boolean push = checked(settings, R.id.messagePushSwitch);
		click(settings, R.id.messagePushSwitch);
		settings.finish();

		File junk = new File(main.getCacheDir(), "junk");
		// A 4096-byte file gives the cache a size that clearing must visibly change.
		Files.write(junk.toPath(), new byte[4096]);
		settings = settings(main);
		// Reopening settings shows the toggled value, so the switch is stored, not just shown.
		assertEquals(!push, checked(settings, R.id.messagePushSwitch));
		String used = text(settings, R.id.cacheUsedTv);
		click(settings, R.id.cacheClearLay);
		assertFalse(junk.exists());
		assertNotEquals(used, text(settings, R.id.cacheUsedTv));
		click(settings, R.id.safeLogoutBtn);
		assertTrue(settings.isFinishing());
		assertFalse(WelApplication.getInstance().isLogin());
		// Passing settings' result back to the main tab makes the tab show its logged-out layout.
		shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.unloginLay).getVisibility());
	}

	@Test
	public void feedbackIsSentForTheUserAndAnEmptyOneIsRefused() throws Exception {
		logIn("13800000000", "123456");
		FeedBackActivity feedback = open(startedFrom(mineTab(), R.id.feedbackLay), FeedBackActivity.class);
		// Content of spaces alone counts as empty and is refused.
		type(feedback, R.id.feedBackEdt, "  ");
		click(feedback, R.id.feedbackBtn);
		assertEquals(feedback.getString(R.string.feedback_content_tip), ShadowToast.getTextOfLatestToast());
		// The nanoTime suffix makes the text unique, so the log search below cannot match feedback
		// from an earlier run.
		String content = "楼道灯坏了 " + System.nanoTime();
		type(feedback, R.id.feedBackEdt, content);
		click(feedback, R.id.feedbackBtn);
		toast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
		// The stored feedback carries uid 1, the user of the account logged in above.
		assertTrue(Files.readString(Paths.get("target/stub-server.log")).contains("stored feedback {\"uid\":\"1\",\"content\":\"" + content + "\""));
	}
}
