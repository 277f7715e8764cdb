/*
 * Robolectric tests for the property hall and its five screens: notices, repairs, service phones,
 * bills and idle items. screen() reaches the hall from the Community tab after a location fix, so
 * the coordinates pick the community whose data the server returns. addPhoto and choose drive the
 * image picker through its popup, gallery pick and crop. submit and check fill forms and read
 * toasts. Server effects are checked through the server's log (storedRepair), direct form POSTs to
 * its actions (first) and bytes read back from the URLs it stores. @Before logs out and empties
 * the toast record before each test.
 */
package com.torverix.community;

import static com.torverix.community.AccountTest.*;
import static com.torverix.community.CommunityTest.slides;
import static com.torverix.community.CommunityTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.*;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.torverix.community.base.*;
import com.torverix.community.business.community.*;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.other.ManEWebActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.List;

/** J15 property hall, J16 notices, J17 repairs, J18 service phones, J19 bills, J20 idle items. */
@RunWith(RobolectricTestRunner.class)
public class PropertyTest extends AppTest {

	/**
	 * Read once when the class loads; the same bytes are written wherever a pick or crop needs a
	 * file and are compared against what the server later serves.
	 */
	static final byte[] PHOTO = read("stubs/server/uploads/item/5.png");
	/**
	 * Field ids in the order the forms' texts are passed to submit and check: REPAIR takes name,
	 * phone and description; RELEASE also takes the original and transfer prices.
	 */
	static final int[] REPAIR = { R.id.publicrepair_name, R.id.publicrepair_phone, R.id.publicrepair_introduce };
	static final int[] RELEASE = { R.id.junk_release_title, R.id.junk_release_phone, R.id.junk_release_introduce,
			R.id.junk_release_originalprice, R.id.junk_release_transferprice };

	/** A screen of the hall, opened from the Community tab's 物业服务 after a location fix at (jing, wei). */
	static <T extends Activity> T screen(double jing, double wei, int button, Class<T> type) {
		MainTab main = CommunityTest.communityTab(jing, wei);
		Activity hall = open(startedFrom(main, R.id.community_propertyservices), CommunityPropertyHallActivity.class);
		// A button of 0 returns the hall itself instead of tapping through to one of its screens.
		return button == 0 ? type.cast(hall) : open(startedFrom(hall, button), type);
	}

	static byte[] read(String file) {
		try {
			// A string starting with http is downloaded, which lets tests read back image URLs the
			// server stored; anything else is a local file. Checked exceptions become
			// RuntimeException so the helper works inside lambdas and field initialisers.
			return file.startsWith("http") ? new URL(file).openStream().readAllBytes() : Files.readAllBytes(Paths.get(file));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The first row of the server's answer to a form POST. */
	static JsonObject first(String action, String form) {
		try {
			URLConnection c = new URL("http://app.community.example/index.php/app/index/" + action).openConnection();
			// Setting doOutput makes the connection send the form as a POST body.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// Expects a JSON object whose data array has at least one element; otherwise parsing
			// or indexing throws, which is rethrown unchecked.
			return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The repair ticket the server logged as stored, found by its text. */
	static JsonObject storedRepair(String content) {
		for (String line : new String(read("target/stub-server.log"), StandardCharsets.UTF_8).split("\n")) {
			int at = line.indexOf("stored repair ");
			// 14 is the length of the "stored repair " marker, so the substring is the JSON that
			// follows it. The first line containing both the marker and the content wins.
			if (at >= 0 && line.contains(content)) return JsonParser.parseString(line.substring(at + 14)).getAsJsonObject();
		}
		// Reached only when no logged ticket holds the content.
		throw new AssertionError("no ticket " + content);
	}

	/**
	 * SD card mounted, the user typing in field: taps the add
	 * tile, picks PHOTO (a cache-dir file, the DATA of the gallery's URI), crops when asked (writes
	 * EXTRA_OUTPUT), waits for the upload.
	 */
	static void addPhoto(Activity a, int gridId, int field) throws Exception {
		IntentForResult pick = choose(a, gridId, field, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(a.getCacheDir(), "photo.png");
		// The picked URI resolves through the fake cursor to this file's path in the DATA column,
		// which is how the screen finds the picture.
		Files.write(photo.toPath(), PHOTO);
		Uri picked = Uri.parse("content://com.android.gallery3d.provider/local/image/7");
		RoboCursor row = new RoboCursor();
		row.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		row.setResults(new Object[][] { { photo.getPath() } });
		shadowOf(a.getContentResolver()).setCursor(picked, row);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// The crop step is optional: when the screen starts no crop, the pick alone supplies the
		// photo.
		if (crop != null) {
			assertEquals(picked, crop.intent.getData());
			File out = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The crop's output path may point into a folder that does not exist yet, so it is
			// created before writing.
			out.getParentFile().mkdirs();
			Files.write(out.toPath(), PHOTO);
			shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		}
		// The activity's picurl field is filled once the upload answers, so a non-empty value
		// means the photo is on the server.
		waitFor(() -> !ReflectionHelpers.<String>getField(a, "picurl").isEmpty());
	}

	/** Taps the last tile (the add tile) and the picker popup's button; what that starts. */
	static IntentForResult choose(Activity a, int gridId, int field, int button) {
		// Focus is put on a text field before the tap; another test opens the picker with nothing
		// focused.
		shadowOf(a).setCurrentFocus(a.findViewById(field));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Drains activities already started for a result, so the one returned below is the one the
		// popup button starts.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		GridView grid = (GridView) a.findViewById(gridId);
		// The add tile is always the grid's last item, so the tap targets count - 1.
		grid.performItemClick(null, grid.getCount() - 1, grid.getCount() - 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	/** Types the texts into the fields and taps the button. */
	static void submit(Activity a, int[] fields, int button, String... texts) {
		// texts must have at least as many entries as fields; extra entries, such as check's
		// expected toast, are ignored here.
		for (int i = 0; i < fields.length; i++) type(a, fields[i], texts[i]);
		click(a, button);
	}

	/** Each case: the texts, then the toast the button gives. */
	static void check(Activity a, int[] fields, int button, String[]... cases) {
		for (String[] c : cases) {
			submit(a, fields, button, c);
			// Each case's expected toast sits right after its texts, at index fields.length.
			assertEquals(c[fields.length], ShadowToast.getTextOfLatestToast());
		}
		// One toast per case in all, relying on the record emptied before the test.
		assertEquals(cases.length, ShadowToast.shownToastCount());
	}

	@Before
	public void logOut() {
		WelApplication.getInstance().logoutAndClearInfo();
		ShadowToast.reset();
	}

	@Test
	public void hallShowsNoticeCarouselAndOpensItsFiveScreens() {
		CommunityPropertyHallActivity hall = screen(116.403, 39.915, 0, CommunityPropertyHallActivity.class);
		String pics = CommunityTest.PICS;
		// The notice carousel for this location holds exactly these two pictures, in this order.
		waitFor(() -> slides(hall).equals(List.of(pics + "community2.png", pics + "community3.png")));
		int[] buttons = { R.id.community_propertyhall_notice, R.id.community_propertyhall_repair,
				R.id.community_propertyhall_services, R.id.community_propertyhall_pay, R.id.community_propertyhall_junk };
		Class<?>[] screens = { CPNoticeActivity.class, CommunityPropertyRepairActivity.class,
				CommunityPropertyServicesActivity.class, CommunityPropertyPayActivity.class, CommunityPropertyJunkActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// Each hall button, in order, starts its matching screen class.
			assertTrue(starts(startedFrom(hall, buttons[i]), screens[i].asSubclass(Activity.class)));
		}
		// Clearing the current community makes a freshly built hall toast that no nearby community
		// serves it.
		AppDataManager.currentComLocationResBean = null;
		Activity none = Robolectric.buildActivity(CommunityPropertyHallActivity.class).setup().get();
		assertEquals("暂时无离你最近的小区服务", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// Tapping a hall button then starts nothing and repeats the toast.
		assertNull(startedFrom(none, R.id.community_propertyhall_junk));
		assertEquals("暂时无离你最近的小区服务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noticesOpenTheirPageOrSayItIsMissing() {
		CPNoticeActivity notices = screen(116.403, 39.915, R.id.community_propertyhall_notice, CPNoticeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notice_lv);
		// The wait covers both the list and its two-picture carousel, which load separately.
		waitFor(() -> list.getCount() > 0 && slides(notices).size() == 2);
		assertEquals(List.of("电梯年检通知", "小区停水通知", "春节放假安排", "本周六消防演练"), texts(list, R.id.item_notice_title));
		CommunityTest.click(list, R.id.item_notice_title, "电梯年检通知");
		Intent page = nextStarted();
		assertTrue(starts(page, ManEWebActivity.class));
		assertEquals("通知内容", page.getStringExtra("web_title"));
		// The web page opened for the first notice is fetched and must carry that notice's body
		// text.
		assertTrue(new String(read(page.getStringExtra("key_url")), StandardCharsets.UTF_8).contains("3号楼电梯年检"));
		CommunityTest.click(list, R.id.item_notice_title, "本周六消防演练");
		// The last notice has no page address, so nothing starts and a toast says the address is
		// empty.
		assertNull(nextStarted());
		assertEquals("网页地址为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void publicRepairWithAPhotoIsStored() throws Exception {
		CommunityPropertyRepairActivity repair = screen(116.403, 39.915, R.id.community_propertyhall_repair, CommunityPropertyRepairActivity.class);
		// The call button is tapped again on each poll until the repair phone number has loaded
		// and the dial intent carries it.
		waitFor(() -> {
			click(repair, R.id.community_propertyhall_repair_call);
			Intent dial = nextStarted();
			return dial != null && "tel:01065001100".equals(dial.getDataString());
		});
		CommunityPropertyRepairPublicActivity form = open(startedFrom(repair, R.id.community_propertyhall_repair_public),
				CommunityPropertyRepairPublicActivity.class);
		// The form comes up with the community picked by the location fix.
		assertEquals("阳光花园小区", text(form, R.id.publicrepair_communitychoose));
		addPhoto(form, R.id.publicrepair_gv, R.id.publicrepair_name);
		GridView grid = (GridView) form.findViewById(R.id.publicrepair_gv);
		ImageView tile = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.addpricture_img);
		// The photo is decoded smaller than its width of 320 for the grid tile.
		assertTrue(((BitmapDrawable) tile.getDrawable()).getBitmap().getWidth() < 320); // the 320x200 photo, sampled down for its tile
		// The nanoTime suffix makes the text unique, so storedRepair finds this ticket and no
		// earlier one.
		String content = "3号楼楼道灯不亮 " + System.nanoTime();
		submit(form, REPAIR, R.id.publicrepair_submit, "王先生", "13812345678", content);
		waitFor(form::isFinishing);
		assertEquals("报修已提交，物业将尽快处理", ShadowToast.getTextOfLatestToast());
		JsonObject ticket = storedRepair(content);
		// A public ticket from community 1 under the contact's name, carrying one image.
		assertEquals("1 public 王先生 1", ticket.get("community").getAsString() + " " + ticket.get("kind").getAsString() + " "
				+ ticket.get("username").getAsString() + " " + ticket.getAsJsonArray("images").size());
		assertArrayEquals(PHOTO, read(ticket.getAsJsonArray("images").get(0).getAsString()));
		// The image upload went over HTTPS.
		assertTrue(overHttps("/index.php/app/index/PublicRepairSingleUpload"));
	}

	@Test
	public void repairFormChecksThenPersonalTicketGoesToThePickedCommunity() throws Exception {
		CommunityPropertyRepairActivity repair = screen(116.403, 39.915, R.id.community_propertyhall_repair, CommunityPropertyRepairActivity.class);
		CommunityPropertyRepairPublicActivity form = open(startedFrom(repair, R.id.community_propertyhall_repair_personal),
				CommunityPropertyRepairPublicActivity.class);
		// with no view focused the picker still opens; a cancelled crop adds no photo
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) form.findViewById(R.id.publicrepair_gv);
		// Item 0 is the only tile, the add tile, since no photo has been added yet.
		grid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// A cancelled crop leaves the grid with only its add tile.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(1, grid.getAdapter().getCount());
		// Drains started intents so the community picker's intent is the next one read.
		while (nextStarted() != null) {
		}
		// Three refusals, checked in order: blank name, a seven-digit phone and a blank
		// description, each with its own toast.
		check(form, REPAIR, R.id.publicrepair_submit, new String[] { " ", "13812345678", "漏水", "请填写联系人姓名" },
				new String[] { "李女士", "1381234", "漏水", "请填写正确的联系电话" }, new String[] { "李女士", "13812345678", " ", "请填写保修说明" });

		click(form, R.id.publicrepair_communitychoose);
		Intent intent = nextStarted();
		// The picker is opened with type "unchange", and its chosen community comes back to the
		// form as a result.
		assertEquals("unchange", intent.getStringExtra("type"));
		ChangeCommunityActivity change = open(intent, ChangeCommunityActivity.class);
		ListView communities = (ListView) change.findViewById(R.id.communityList);
		waitFor(() -> communities.getAdapter() != null && communities.getCount() > 0);
		CommunityTest.click(communities, R.id.communityName, "绿城小区");
		shadowOf(form).receiveResult(intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals("绿城小区", text(form, R.id.publicrepair_communitychoose));
		String content = "厨房水管漏水 " + System.nanoTime();
		submit(form, REPAIR, R.id.publicrepair_submit, "李女士", "13812345678", content);
		waitFor(form::isFinishing);
		JsonObject ticket = storedRepair(content);
		// The personal ticket goes to community 2, the one picked, not the community from the
		// location fix.
		assertEquals("2 personal", ticket.get("community").getAsString() + " " + ticket.get("kind").getAsString());
		assertTrue(overHttps("/index.php/app/index/individualRepair"));
	}

	@Test
	public void servicePhonesListAndDial() {
		Activity services = screen(116.403, 39.915, R.id.community_propertyhall_services, CommunityPropertyServicesActivity.class);
		ViewGroup rows = (ViewGroup) services.findViewById(R.id.item_ll);
		// The list holds four numbers and the carousel one picture; row 1 is the security room.
		waitFor(() -> rows.getChildCount() == 4 && slides(services).size() == 1);
		assertEquals("保安室", ((TextView) rows.getChildAt(1)).getText().toString());
		rows.getChildAt(1).performClick();
		assertEquals("tel:01065001102", nextStarted().getDataString());
	}

	@Test
	public void billsLoadAndChoicesToggle() {
		// These coordinates resolve to a different community from the repair tests, the one with
		// billing data.
		Activity pay = screen(116.32, 39.98, R.id.community_propertyhall_pay, CommunityPropertyPayActivity.class);
		// The activity's data field holds the fee description once the bill has loaded.
		waitFor(() -> "物业费 3.2元/㎡/月".equals(ReflectionHelpers.getField(pay, "data")));
		int[][] pairs = { { R.id.pay_company, R.id.pay_company_rb, R.id.pay_personal_rb },
				{ R.id.pay_invoicehomedelivery, R.id.pay_invoicehomedelivery_rb, R.id.pay_invoicepickup_rb } };
		for (int[] p : pairs) {
			click(pay, p[0]);
			// Tapping a row checks its own radio button and unchecks the other one of the pair,
			// for both the invoice type and the delivery pair.
			assertTrue(((RadioButton) pay.findViewById(p[1])).isChecked() && !((RadioButton) pay.findViewById(p[2])).isChecked());
		}
		click(pay, R.id.pay_submit);
		// Submitting only shows a coming-soon toast.
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the detail of the list's first row and waits for its view count. */
	static int views(ListView list) {
		CommunityTest.later();
		list.performItemClick(null, 0, 0);
		Activity detail = open(nextStarted(), CommunityPropertyJunkDetailActivity.class);
		// The view text is a four-character label followed by the count, so a length above 4 means
		// the count has arrived.
		waitFor(() -> text(detail, R.id.detail_look).length() > 4);
		// The list shows the price as ¥ plus the detail's price without 元; both must agree.
		assertEquals("¥" + text(detail, R.id.detail_price).replace("元", ""), texts(list, R.id.item_community_property_junk_price).get(0));
		// The count is everything after the four-character label.
		return Integer.parseInt(text(detail, R.id.detail_look).substring(4));
	}

	@Test
	public void idleItemPublishedWithAPhotoHeadsTheListAndCountsViews() throws Exception {
		Activity junk = screen(116.32, 39.98, R.id.community_propertyhall_junk, CommunityPropertyJunkActivity.class);
		ListView list = (ListView) junk.findViewById(R.id.property_junk_lv);
		waitFor(() -> list.getCount() > 0);
		// A pull from the top refreshes the list, and a logged-out tap on the publish button goes
		// to login.
		CommunityTest.pull(junk, SwipyRefreshLayoutDirection.TOP);
		assertTrue(starts(startedFrom(junk, R.id.head_right_txt), LoginActivity.class));
		logIn("13800000000", "123456");
		// Drains activities started for a result, so the next read belongs to the logged-in tap.
		while (shadowOf(junk).getNextStartedActivityForResult() != null) {
		}
		Intent intent = startedFrom(junk, R.id.head_right_txt);
		// A non-negative request code shows the publish screen was started for a result, which the
		// list later receives.
		assertTrue("started for its result", shadowOf(junk).getNextStartedActivityForResult().requestCode >= 0);
		CommunityPropertyJunkReleaseActivity release = open(intent, CommunityPropertyJunkReleaseActivity.class);
		addPhoto(release, R.id.junk_release_gv, R.id.junk_release_title);
		String title = "婴儿推车 nullarbor " + System.nanoTime();
		submit(release, RELEASE, R.id.junk_release_release, title, "13800000000", "八成新，可折叠", "500", "88");
		waitFor(release::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// Feeding the release screen's result back to the list makes it reload with the new item
		// first.
		shadowOf(junk).receiveResult(intent, shadowOf(release).getResultCode(), shadowOf(release).getResultIntent());
		waitFor(() -> texts(list, R.id.item_community_property_junk_title).get(0).equals(title));
		// The server's first idle item for community 2 is the one just published, and its picture
		// bytes match the photo.
		JsonObject head = first("VintageList", "ResidentialQuartersId=2");
		assertArrayEquals(PHOTO, read(head.get("picurl").getAsString()));

		String id = "id=" + head.get("id").getAsString();
		// The first visit is what raises the hits count to 1 on the server.
		views(list);
		waitFor(() -> first("VintageContent", id).get("hits").getAsInt() == 1);
		// A second visit reads the stored count, at least 1.
		assertTrue(views(list) >= 1);
	}

	@Test
	public void releaseSkipsAPickWithNoPathAndACropWithNoPicture() {
		CommunityPropertyJunkReleaseActivity release = Robolectric.buildActivity(CommunityPropertyJunkReleaseActivity.class).setup().get();
		IntentForResult pick = choose(release, R.id.junk_release_gv, R.id.junk_release_title, R.id.btn_pick_photo);
		// No cursor is set for this URI, so no file path is found and the pick is refused with a
		// toast.
		shadowOf(release).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.gallery3d.provider/local/image/8")));
		assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		// Starts the crop directly on a file URI, as the camera path does.
		release.startPhotoZoom(Uri.fromFile(new File(release.getCacheDir(), "photo.png"))); // as after the camera
		IntentForResult crop = shadowOf(release).getNextStartedActivityForResult();
		// A cancelled crop with empty extras adds nothing, leaving only the add tile.
		shadowOf(release).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent().putExtras(new Bundle()));
		assertEquals(1, ((GridView) release.findViewById(R.id.junk_release_gv)).getCount());
	}

	@Test
	public void releaseDropsADeletedPhotoAndBringsBackTheAddTile() throws Exception {
		CommunityTest.communityTab(116.32, 39.98);
		logIn("13800000000", "123456");
		CommunityPropertyJunkReleaseActivity release = Robolectric.buildActivity(CommunityPropertyJunkReleaseActivity.class).setup().get();
		GridView grid = (GridView) release.findViewById(R.id.junk_release_gv);
		// Five photos fill the grid; five comma-separated upload addresses in picurl confirm every
		// one uploaded.
		for (int i = 0; i < 5; i++) addPhoto(release, R.id.junk_release_gv, R.id.junk_release_title);
		waitFor(() -> ReflectionHelpers.<String>getField(release, "picurl").split(",").length == 5);
		// With five photos the grid shows five tiles and no add tile.
		assertEquals(5, grid.getCount());
		grid.performItemClick(null, 0, 0);
		// Confirming the delete dialog drops the first photo: four photos plus the returned add
		// tile make the count 5 again.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals("the add tile is back", 5, grid.getCount());
		String title = "台灯 " + System.nanoTime();
		submit(release, RELEASE, R.id.junk_release_release, title, "13800000000", "九成新", "60", "20");
		waitFor(release::isFinishing);
		JsonObject item = first("VintageContent", "id=" + first("VintageList", "ResidentialQuartersId=2").get("id").getAsString());
		assertEquals(title, item.get("title").getAsString());
		// The server stores only the four remaining pictures, and the item's cover picture is the
		// first of them.
		assertEquals(4, item.getAsJsonArray("picarr").size());
		assertEquals(item.getAsJsonArray("picarr").get(0), item.get("picurl"));
	}

	@Test
	public void releaseFormChecks() {
		Activity release = Robolectric.buildActivity(CommunityPropertyJunkReleaseActivity.class).setup().get();
		// Six refusals in field order: empty title, a five-digit phone, blank description, empty
		// original price, empty transfer price, and finally a complete form with no picture added.
		check(release, RELEASE, R.id.junk_release_release, new String[] { "", "13800000000", "好", "10", "5", "请填写标题" },
				new String[] { "台灯", "12345", "好", "10", "5", "请填写正确的联系电话" }, new String[] { "台灯", "13800000000", " ", "10", "5", "请填写宝贝描述" },
				new String[] { "台灯", "13800000000", "好", "", "5", "请填写原价" }, new String[] { "台灯", "13800000000", "好", "10", "", "请填写转让价" },
				new String[] { "台灯", "13800000000", "好", "10", "5", "请添加宝贝图片" });
	}
}
