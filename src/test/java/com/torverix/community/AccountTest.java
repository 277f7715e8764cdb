/*
 * Robolectric tests drive registration, login, password reset and the Mine tab the way a user
 * does: they type into fields, click views, follow the intent each tap starts and read the latest
 * toast. Registration and reset read the SMS code from the stub server's log, so they need that
 * server to write "mobile=... code=..." lines to target/stub-server.log. The static helpers build
 * on each other: mineTab starts MainTab, startedFrom captures the intent a tap starts, open checks
 * and builds its screen, and logIn and register chain these. The @Before step logs out and clears
 * toasts, so every test starts signed out with a toast count of zero.
 */
package com.torverix.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torverix.community.base.WelApplication;
import com.torverix.community.business.accountcenter.AccountCenterActivity;
import com.torverix.community.business.logreg.FindBackPsdActivity;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.logreg.RegisterActivity;
import com.torverix.community.business.mine.FeedBackActivity;
import com.torverix.community.business.mine.MyCollectsActivity;
import com.torverix.community.business.other.ManEWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** J22 register, J23 log in, J24 reset the password, J25 the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/**
	 * Seeded from the clock modulo 10,000,000, so separate runs start from different numbers; a
	 * clock ending in ...1234567 starts the counter at 1234567.
	 */
	static final AtomicInteger mobiles = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

	/** A mobile nobody has registered in this run. */
	static String freshMobile() {
		// The counter modulo 100,000,000 is zero-padded to eight digits, so 1234568 gives
		// "13701234568": eleven digits, which matches Util's mobile pattern.
		return "137" + String.format("%08d", mobiles.incrementAndGet() % 100000000);
	}

	/** The last code the server sent to the mobile, from its log (there is no SMS gateway). */
	static String codeFor(String mobile) throws Exception {
		// The whole log is read on each call; the mobile goes into the pattern as is, so callers
		// pass digits only.
		Matcher m = Pattern.compile("mobile=" + mobile + " code=(\\d+)")
				.matcher(new String(Files.readAllBytes(Paths.get("target/stub-server.log")), StandardCharsets.UTF_8));
		// Keeps the last match, so after a second code request for the same mobile the newest code
		// is returned; null when the mobile never appears.
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/** The screen the intent opens, built as the system would. */
	static <T extends Activity> T open(Intent intent, Class<T> type) {
		assertTrue(starts(intent, type));
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the test types into them.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The Mine tab of a started MainTab. */
	static MainTab mineTab() {
		MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
		// Each call builds a new MainTab; this tap switches it to the Mine tab.
		click(main, R.id.mainTabMine);
		return main;
	}

	/** Logs in from the Mine tab's login row, as the user does. */
	static void logIn(String mobile, String password) {
		LoginActivity login = open(startedFrom(mineTab(), R.id.loginRegisterTv), LoginActivity.class);
		type(login, R.id.login_phone_et, mobile);
		type(login, R.id.login_pwd_et, password);
		click(login, R.id.login_login_btn);
		// The login screen finishes only on success; a refused login leaves this wait unmet.
		waitFor(login::isFinishing);
	}

	/** What a tap starts; BaseActivity.startNewActivity ignores a second start within a second. */
	static Intent startedFrom(Activity a, int id) {
		// Drains intents started earlier, so the one returned below belongs to this tap.
		while (nextStarted() != null) {
		}
		// 1001 ms and a strict "greater than" put the tap past the one-second guard even at the
		// boundary.
		long end = System.currentTimeMillis() + 1001;
		waitFor(() -> System.currentTimeMillis() > end);
		click(a, id);
		return nextStarted();
	}

	/** Registers a mobile through the register screen with the code read from the server's log. */
	static RegisterActivity register(String mobile, String password) throws Exception {
		LoginActivity login = open(startedFrom(mineTab(), R.id.loginRegisterTv), LoginActivity.class);
		ViewGroup menus = (ViewGroup) login.getTitleBar().findViewById(R.id.menuLayout);
		// The first title-bar menu on the login screen is the one that starts RegisterActivity.
		menus.getChildAt(0).performClick();
		RegisterActivity register = open(nextStarted(), RegisterActivity.class);
		type(register, R.id.register_phone_et, mobile);
		click(register, R.id.register_get_vcode_tv);
		// Waiting for the sent-code toast ensures the server has logged the code before codeFor
		// reads it.
		waitFor(() -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.findViewById(R.id.register_get_vcode_tv).isClickable());
		type(register, R.id.register_vcode_et, codeFor(mobile));
		type(register, R.id.register_pwd_et, password);
		type(register, R.id.register_pwd_again_et, password);
		click(register, R.id.register_register_btn);
		// Stops on either outcome: finishing means success, and a second toast (the first is the
		// code toast) means failure, so callers check isFinishing themselves.
		waitFor(() -> register.isFinishing() || ShadowToast.shownToastCount() > 1);
		return register;
	}

	@Before
	public void logOut() {
		WelApplication.getInstance().logoutAndClearInfo();
		ShadowToast.reset();
	}

	@Test
	public void registerFillsTheLoginForm() throws Exception {
		String mobile = freshMobile();
		RegisterActivity register = register(mobile, "abc123");
		assertTrue(register.isFinishing());
		// The register screen's result intent is later handed to a new login screen as if it came
		// back from registering.
		Intent result = shadowOf(register).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), Activity.RESULT_OK, result);
		// The login form should now hold the registered mobile and password.
		assertEquals(mobile, ((EditText) login.findViewById(R.id.login_phone_et)).getText().toString());
		assertEquals("abc123", ((EditText) login.findViewById(R.id.login_pwd_et)).getText().toString());
	}

	@Test
	public void logInShowsTheUserOnTheMineTab() {
		// 13800000000 with 123456 is an account the stub server knows; its nickname is 小明.
		logIn("13800000000", "123456");
		assertTrue(WelApplication.getInstance().isLogin());
		MainTab main = mineTab();
		// The nickname arrives after the tab is shown, so the test waits for it rather than
		// reading it at once.
		waitFor(() -> "小明".equals(((TextView) main.findViewById(R.id.nicknameTv)).getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginedLay).getVisibility());
		assertTrue(((TextView) main.findViewById(R.id.monneyCountTv)).getText().toString().startsWith("￥"));
		assertTrue(((TextView) main.findViewById(R.id.referralsNumTv)).getText().toString().endsWith("人"));
	}

	@Test
	public void resetPasswordThenLogInWithTheNewOne() throws Exception {
		String mobile = freshMobile();
		// Registering sends one code and the reset below sends another; codeFor returns the later
		// one.
		register(mobile, "first1");
		LoginActivity login = open(startedFrom(mineTab(), R.id.loginRegisterTv), LoginActivity.class);
		FindBackPsdActivity reset = open(startedFrom(login, R.id.login_findpwd_tv), FindBackPsdActivity.class);
		type(reset, R.id.register_phone_et, mobile);
		click(reset, R.id.register_get_vcode_tv);
		waitFor(() -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.register_vcode_et, codeFor(mobile));
		type(reset, R.id.register_pwd_et, "second2");
		type(reset, R.id.register_pwd_again_et, "second2");
		click(reset, R.id.register_register_btn);
		waitFor(reset::isFinishing);
		logIn(mobile, "second2");
		assertTrue(WelApplication.getInstance().isLogin());
	}

	@Test
	public void signInOnceADay() {
		String mobile = "13900000000";
		logIn(mobile, "654321");
		MainTab main = mineTab();
		TextView signIn = (TextView) main.findViewById(R.id.dailySignInTv);
		// The sign-in view is enabled only once the user's state has loaded.
		waitFor(() -> signIn.isEnabled());
		click(main, R.id.dailySignInTv);
		waitFor(() -> !signIn.isEnabled());
		// A second tap after signing in should give the already-signed-in toast.
		click(main, R.id.dailySignInTv);
		waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mineRowsOpenTheirScreens() {
		MainTab main = mineTab();
		// Signed out, each of these rows opens LoginActivity; once signed in, the same rows open
		// screens[i] with the same index.
		int[] needUser = { R.id.collectsLay, R.id.accountLay, R.id.feedbackLay };
		for (int id : needUser) {
			assertTrue(starts(startedFrom(main, id), LoginActivity.class));
		}
		int[] pages = { R.id.referralsLay, R.id.aboutUsLay, R.id.productIntroLay, R.id.pointsRuleLay };
		for (int id : pages) {
			assertTrue(starts(startedFrom(main, id), ManEWebActivity.class));
		}
		TextView phone = (TextView) main.findViewById(R.id.customerPhoneNumTv);
		waitFor(() -> phone.getText().length() > 0);
		click(main, R.id.customerServiceLay);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tv_ok).performClick();
		Intent dial = nextStarted();
		// ACTION_DIAL is what Util.callPhone starts when the call permission is not granted.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + phone.getText(), dial.getDataString());

		logIn("13800000000", "123456");
		main = mineTab();
		Class<?>[] screens = { MyCollectsActivity.class, AccountCenterActivity.class, FeedBackActivity.class };
		for (int i = 0; i < needUser.length; i++) {
			assertTrue(starts(startedFrom(main, needUser[i]), screens[i].asSubclass(Activity.class)));
		}
		Intent invite = startedFrom(main, R.id.ReferralCode);
		// uid=1 is the id expected for the preset 13800000000 account.
		assertTrue(invite.getExtras().getString("key_url").endsWith("inviteCode?uid=1"));
	}

	@Test
	public void formChecksStopBadInput() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds phone, code, password, repeated password and the name of the string
		// expected as the toast; each row is valid up to the check it should fail.
		String[][] cases = {
				{ "", "", "", "", "login_phone_blank_tip" },
				{ "1380000", "", "", "", "login_enter_right_phone" },
				{ "13800000001", "", "abc123", "abc123", "register_msg_code_blank_tip" },
				{ "13800000001", "1234", " ", " ", "login_psd_wrong_tip" },
				{ "13800000001", "1234", "ab", "ab", "register_psd_length_tip" },
				{ "13800000001", "1234", "abc123", "abc124", "register_psd_not_same" } };
		for (String[] c : cases) {
			type(register, R.id.register_phone_et, c[0]);
			type(register, R.id.register_vcode_et, c[1]);
			type(register, R.id.register_pwd_et, c[2]);
			type(register, R.id.register_pwd_again_et, c[3]);
			click(register, R.id.register_register_btn);
			// getIdentifier returns 0 for an unknown name, and getString then throws, so a
			// mistyped tip name fails the test.
			int tip = register.getResources().getIdentifier(c[4], "string", register.getPackageName());
			assertEquals(register.getString(tip), ShadowToast.getTextOfLatestToast());
		}
		// One toast per case: each click stops at its first failed check.
		assertEquals(6, ShadowToast.shownToastCount());
		FindBackPsdActivity reset = Robolectric.buildActivity(FindBackPsdActivity.class).setup().get();
		type(reset, R.id.register_phone_et, "13800000001");
		type(reset, R.id.register_pwd_et, "abc123");
		click(reset, R.id.register_register_btn);
		// A reset with no code moves focus to the code field instead of showing a toast.
		assertTrue(reset.findViewById(R.id.register_vcode_et).hasFocus());
	}

	@Test
	public void loginAndRegisterRepliesThatDoNotParseShowAFailure() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A reply with Result "1" and null data is expected to show the parse-error toast, not the
		// server's message.
		answering("{\"Result\":\"1\",\"Message\":\"密码错误\",\"data\":null}", () -> {
			type(login, R.id.login_phone_et, "13800000000");
			type(login, R.id.login_pwd_et, "123456");
			click(login, R.id.login_login_btn);
			waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(login.isFinishing() || WelApplication.getInstance().isLogin());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// An empty reply is expected to show the server-error toast and leave the screen open.
		answering("", () -> {
			type(register, R.id.register_phone_et, freshMobile());
			type(register, R.id.register_vcode_et, "123456");
			type(register, R.id.register_pwd_et, "abc123");
			type(register, R.id.register_pwd_again_et, "abc123");
			click(register, R.id.register_register_btn);
			waitFor(() -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertFalse(register.isFinishing());
	}

	@Test
	public void serverRefusesWrongPasswordAndWrongCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_et, "13800000000");
		type(login, R.id.login_pwd_et, "wrong1");
		click(login, R.id.login_login_btn);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(WelApplication.getInstance().isLogin());

		String mobile = freshMobile();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_phone_et, mobile);
		click(register, R.id.register_get_vcode_tv);
		waitFor(() -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
		// Chooses a code that surely differs from the one the server sent.
		String wrong = codeFor(mobile).equals("000000") ? "111111" : "000000";
		type(register, R.id.register_vcode_et, wrong);
		type(register, R.id.register_pwd_et, "abc123");
		type(register, R.id.register_pwd_again_et, "abc123");
		click(register, R.id.register_register_btn);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}
}
