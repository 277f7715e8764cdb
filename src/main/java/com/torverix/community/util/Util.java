package com.torverix.community.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.torverix.community.base.WelApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 类说明：通用工具类 (toasts, network and storage checks, input checks, sizes, dates). Works with
 * the application context, so callers need not pass one for toasts and network checks.
 */
public class Util {

	private static Util instance;

	/** 手机号: 11 digits starting with 1 and 3-9. */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	/** 固定电话: area code starting with 0, optional dash, 7 or 8 digits. */
	private static final Pattern TEL_PATTERN = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");

	private static final int PASSWORD_MIN_LENGTH = 6;
	private static final int PASSWORD_MAX_LENGTH = 16;

	private Context mContext;
	private Toast mToast;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	private Util() {
		mContext = WelApplication.getInstance().getApplicationContext();
	}

	/**
	 * Created lazily on first use. WelApplication must already exist, since the constructor reads
	 * its context.
	 */
	public static Util getInstance() {
		if (instance == null) {
			instance = new Util();
		}
		return instance;
	}

	/**
	 * One toast is reused, so repeated messages replace each other instead of queueing.
	 */
	public void showToast(final String text) {
		// Toasts are shown on the main thread. From any other thread the call is posted there and
		// runs again.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					showToast(text);
				}
			});
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	/**
	 * 判断是否有网 (WiFi or mobile).
	 */
	public boolean checkNetworkInfo() {
		return JudgeNetUtils.checkNetType(mContext);
	}

	/**
	 * True for a JSON object or array; false for null, empty or other text such as an HTML page.
	 */
	public boolean isJson(String str) {
		if (TextUtils.isEmpty(str)) {
			return false;
		}
		// Trimmed so that whitespace or a newline before the brace still counts as JSON.
		String text = str.trim();
		try {
			if (text.startsWith("{")) {
				new JSONObject(text);
				return true;
			} else if (text.startsWith("[")) {
				new JSONArray(text);
				return true;
			}
		} catch (JSONException e) {
			return false;
		}
		// Text that starts with neither brace, such as "error" from HttpClientUtil, is not JSON.
		return false;
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which gives 5 rather
		// than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int dpToPx(int dp) {
		// Same rounding as dip2px, but it reads the system resources' density, so no context is
		// needed.
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * A time stamp used as a file name (no separators), to the millisecond.
	 */
	public String getStringToday() {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
		// keeps the 17 characters ASCII digits.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
		return format.format(new Date());
	}

	/**
	 * 今天的日期, e.g. 2016-05-20.
	 */
	public String getTodayDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return format.format(new Date());
	}

	/**
	 * 检查SD卡: false, with a toast, when external storage is not mounted.
	 */
	public boolean checkSDCard(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		showToast("未检测到SD卡");
		return false;
	}

	/**
	 * Makes sure the folder exists.
	 */
	public void checkFile(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Null when the uri cannot be opened or decoded.
	 */
	public Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 手机号校验.
	 */
	public boolean isMobileNum(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		}
		// Surrounding spaces are trimmed first. The pattern itself allows no inner spaces and no
		// country prefix.
		return MOBILE_PATTERN.matcher(mobile.trim()).matches();
	}

	/**
	 * 联系电话校验: a mobile number or a fixed line with area code.
	 */
	public boolean checkTelPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		String tel = phone.trim();
		// Either pattern is enough: "13800000000" matches as a mobile and "010-12345678" as a
		// fixed line.
		return MOBILE_PATTERN.matcher(tel).matches() || TEL_PATTERN.matcher(tel).matches();
	}

	/**
	 * True for null, empty or whitespace only.
	 */
	public boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 密码长度 6-16 位 (login_psd_length_tip, register_psd_length_tip).
	 */
	public boolean checkPasswordLength(String password) {
		if (password == null) {
			return false;
		}
		int length = password.length();
		// Counts characters without trimming, so " " fails but six spaces pass.
		return length >= PASSWORD_MIN_LENGTH && length <= PASSWORD_MAX_LENGTH;
	}

	/**
	 * A money value with two decimals and nothing else (no sign, no grouping), so it can be parsed
	 * back; "0.00" for an empty or non-numeric value.
	 */
	public String formatValue(String value) {
		if (value == null || value.trim().length() == 0) {
			return "0.00";
		}
		try {
			// HALF_UP turns "1.005" into "1.01" and "12" into "12.00". toPlainString avoids
			// exponent form, so "1E3" gives "1000.00".
			return new BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "0.00";
		}
	}

	/**
	 * 拨打电话: calls directly when the call permission is granted, otherwise opens the dialer.
	 */
	public void callPhone(Context context, String phone) {
		Uri uri = Uri.parse("tel:" + phone);
		Intent intent;
		// Without the granted permission, ACTION_CALL is not used and the dialer opens instead.
		if (context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			intent = new Intent(Intent.ACTION_CALL, uri);
		} else {
			intent = new Intent(Intent.ACTION_DIAL, uri);
		}
		// NEW_TASK lets a non-activity context, such as the application, start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast("没有可用程序打开");
		}
	}

	/**
	 * Opens the url in the browser.
	 */
	public static void launchWeb(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With no browser installed, nothing happens and no toast is shown, unlike callPhone.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
