package com.torverix.community.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import com.orm.SugarApp;
import com.torverix.community.bean.other.UserBean;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用入口: sets up the app data manager, the saved login and the image loader, and keeps
 * the list of open screens for the back-twice exit. Extends SugarApp so the Sugar tables work.
 */
public class WelApplication extends SugarApp {

	/**
	 * Set in onCreate; null until the Application has been created.
	 */
	private static WelApplication instance;

	/** Cookie value of the PHP session, sent back by MyHttpPost; empty when there is none. */
	public static String phpsessionid = "";

	/**
	 * Screens register themselves in BaseActivity.onCreate and nothing removes them, so they are
	 * held weakly and finished ones are skipped.
	 */
	private List<WeakReference<Activity>> activityList = new ArrayList<WeakReference<Activity>>();

	public static WelApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so the setup below and anything it calls can reach getInstance().
		instance = this;
		// Must run before any AppDataManager.getInstance call.
		AppDataManager.init(this);
		// Runs after AppDataManager.init, since it reads the saved user through it.
		restoreUser();
		// Configured before any screen, because adapters call
		// ImageLoader.getInstance().displayImage.
		initImageLoader(this);
		JPushInterface.init(this);
	}

	/**
	 * Puts the user saved at login back in memory, so requests after a restart carry its id.
	 */
	private void restoreUser() {
		AppDataManager dataManager = AppDataManager.getInstance();
		String userId = dataManager.getUserId();
		if (!TextUtils.isEmpty(userId) && dataManager.getIsLogin(userId)) {
			UserBean user = dataManager.getUserFromPref();
			if (user != null) {
				dataManager.setUserInfo(user);
			}
		}
	}

	private void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				AppDataManager.CACHE_IMAGE_DIR);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public void addActivity(Activity activity) {
		// Entries are never removed one by one, so the list grows until finishAll.
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void finishAll() {
		for (WeakReference<Activity> ref : activityList) {
			Activity activity = ref.get();
			// Skips screens already collected or already finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop; removing entries inside the for-each loop would throw
		// ConcurrentModificationException.
		activityList.clear();
	}

	/**
	 * Logged in when a user id is saved and its login flag is set (LoginActivity and MineFragment
	 * write both).
	 */
	public boolean isLogin() {
		String userId = AppDataManager.getInstance().getUserId();
		if (TextUtils.isEmpty(userId)) {
			return false;
		}
		return AppDataManager.getInstance().getIsLogin(userId);
	}

	/**
	 * 安全退出: after this isLogin() is false and no user data is kept.
	 */
	public void logoutAndClearInfo() {
		AppDataManager dataManager = AppDataManager.getInstance();
		// The login flag is keyed by user id, so it is cleared while the old id is still saved.
		dataManager.setIsLogin(false, dataManager.getUserId());
		dataManager.saveUserId("");
		dataManager.clearUserInfoPref();
		dataManager.setUserInfo(new UserBean());
		AppDataManager.accountCenterBean = null;
		// Empty means no session cookie is sent.
		phpsessionid = "";
	}

	/**
	 * The installed versionName, compared with the server's version; never null.
	 */
	public String getVersionName() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pi.versionName != null) {
				return pi.versionName;
			}
		} catch (NameNotFoundException e) {
			// Falls through to the empty string.
			e.printStackTrace();
		}
		return "";
	}

	public void clearImageLoaderCachek() {
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();
	}

	/**
	 * Empties the folders checkCache measures; the folders themselves stay.
	 */
	public void clearCache(Context context) {
		for (File dir : getCacheDirs(context)) {
			deleteContents(dir);
		}
	}

	/**
	 * Size of the app's cache folders and the image cache, e.g. "1.25MB".
	 */
	public static String checkCache(Context context) {
		long size = 0;
		for (File dir : getCacheDirs(context)) {
			size += getFileSize(dir);
		}
		return formatSize(size);
	}

	private static Set<File> getCacheDirs(Context context) {
		// Absolute paths in a LinkedHashSet count the same folder once and keep the order stable.
		Set<File> dirs = new LinkedHashSet<File>();
		addDir(dirs, context.getCacheDir());
		// The external folder is used only when storage is mounted; a null result is skipped in
		// addDir.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			addDir(dirs, context.getExternalCacheDir());
		}
		addDir(dirs, StorageUtils.getOwnCacheDirectory(context, AppDataManager.CACHE_IMAGE_DIR));
		return dirs;
	}

	/**
	 * The image cache may fall back to one of the cache folders, so a folder is kept once.
	 */
	private static void addDir(Set<File> dirs, File dir) {
		if (dir != null) {
			dirs.add(dir.getAbsoluteFile());
		}
	}

	private static long getFileSize(File file) {
		// A missing file counts as zero bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null on an I/O error or a non-folder; that counts as empty.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	private static void deleteContents(File dir) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteContents(child);
			}
			// Children go first because File.delete fails on a non-empty folder. A failed delete
			// is ignored.
			child.delete();
		}
	}

	/**
	 * Example: 512 gives "512B", 1024 gives "1.00KB", and 1310720 / 1048576 = 1.25 gives "1.25MB".
	 */
	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
