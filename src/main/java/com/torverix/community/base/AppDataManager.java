/*
 * Holds app-wide state and saves settings in several private SharedPreferences files, all reached
 * through one singleton built from the application object. Static fields keep the current user,
 * account, location and community location in memory, while methods read and write first-run
 * flags, login and session data, a serialized user, message switches and a search history set.
 * init must run before getInstance, because the static mApp is set only by the constructor;
 * without it, every preference accessor throws NullPointerException. Writes use commit, which
 * blocks until the data is stored.
 */
package com.torverix.community.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.home.ComLocationResBean;
import com.torverix.community.bean.other.AccountCenterBean;
import com.torverix.community.bean.other.UserBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AppDataManager {
	/**
	 * In-memory current user; it starts as an empty bean, and getUserInfo replaces a null set
	 * through setUserInfo.
	 */
	private static UserBean userInfo = new UserBean();
	/**
	 * Static and set only by the constructor, so every instance shares the application passed to
	 * the latest construction.
	 */
	private static WelApplication mApp;

	private static AppDataManager sInstance;

	private AppDataManager(WelApplication app) {
		mApp = app;
	}

	/**
	 * Lazily builds the instance from whatever mApp already holds; before init this is null, so
	 * the instance exists but its preference calls fail.
	 */
	public static AppDataManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppDataManager(mApp);
		}
		return sInstance;
	}

	/**
	 * Replaces any existing instance on each call, and this is how mApp is first set.
	 */
	public static void init(WelApplication app) {
		sInstance = new AppDataManager(app);
	}

	public static final String INTENT_ACTION_UPDATE_JIEKOU = "com.torverix.community.update.jiekou";
	public static final String INTENT_ACTION_UPDATE_DATA = "com.torverix.community.update.data";

	/**
	 * Names the file for app-wide flags, and is also reused as the key under which the user ID is
	 * saved in the status file.
	 */
	public static final String SHARED_PREFERENCE_NAME = "mane_preferences";

	public static final String USER_PREFERENCE_NAME = "user_preferences";
	public static final String USER_STATUS_PREFERENCES_NAME = "user_status_preferences";
	public static final String MSG_SETTINGS_PREFERENCES_NAME = "msg_settings_preferences";
	public static final String SEARCH_RESULT_PREFERENCE_NAME = "search_result_preferences";
	public static final String SIGN_IN_PREFERENCE_NAME = "sign_in_preferences";
	public static final String KEY_USEROBJECT = "user_obj";
	public static final String KEY_SEARCH_RESULT_KEY = "search_results";
	public static final String TARGET_FRAGMENT_NAME = "target_fragment_name";

	public static final String CACHE_IMAGE_DIR = "ManE/Cache";

	public static final String MSG_NOT_DISTURB_SWITCH = "msg_not_disturb_switch";
	public static final String SOUND_SWITCH = "sound_switch";
	public static final String SHAKE_SWITCH = "shake_switch";
	public static final String IS_FIRST_IN = "isFirstIn";
	public static final String IS_FIRST_EARN = "isFirstEarn";
	public static final String MSG_PUSH_SWITCH = "msg_push_switch";
	/**
	 * Prefix joined with a user ID, so user "42" is stored under "signdate_42".
	 */
	public static final String SIGNED_IN_DATE = "signdate_";

	public SharedPreferences getAppSharedPreference() {
		return mApp.getApplicationContext()
				.getSharedPreferences(SHARED_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
	}

	public SharedPreferences getUserPreferences() {
		return mApp.getApplicationContext()
				.getSharedPreferences(USER_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
	}

	public SharedPreferences getUserStatusPreferences() {
		return mApp.getApplicationContext()
				.getSharedPreferences(USER_STATUS_PREFERENCES_NAME,
						Context.MODE_PRIVATE);
	}

	public SharedPreferences getMsgSettingsPreferences() {
		return mApp.getApplicationContext()
				.getSharedPreferences(MSG_SETTINGS_PREFERENCES_NAME,
						Context.MODE_PRIVATE);
	}

	/**
	 * Defaults to true when nothing is stored, so it reads true until setIsFirstIn(false) is
	 * saved.
	 */
	public boolean getIsFirstIn() {
		return getAppSharedPreference().getBoolean(IS_FIRST_IN, true);
	}

	public void setIsFirstIn(boolean isFirstIn) {
		SharedPreferences sharedPrefs = getAppSharedPreference();
		sharedPrefs.edit().putBoolean(IS_FIRST_IN, isFirstIn).commit();
	}

	public boolean getIsFirstEarn() {
		return getAppSharedPreference().getBoolean(IS_FIRST_EARN, true);
	}

	public void setIsFirstEarn(boolean flag) {
		SharedPreferences sharedPrefs = getAppSharedPreference();
		sharedPrefs.edit().putBoolean(IS_FIRST_EARN, flag).commit();
	}

	public boolean getMsgPushSwitch() {
		return getAppSharedPreference().getBoolean(MSG_PUSH_SWITCH, true);
	}

	public void saveMsgPushSwitch(boolean isOpen) {
		SharedPreferences sharedPrefs = getAppSharedPreference();
		sharedPrefs.edit().putBoolean(MSG_PUSH_SWITCH, isOpen).commit();
	}

	/**
	 * Each user has a separate key, and the result is an empty string when that user has no saved
	 * date.
	 */
	public String getSignedInDate(String useId) {
		SharedPreferences prefs = mApp.getApplicationContext()
				.getSharedPreferences(SIGN_IN_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return prefs.getString(SIGNED_IN_DATE + useId, "");
	}

	public void setSignedInDate(String useId, String signedInDate) {
		SharedPreferences prefs = mApp.getApplicationContext()
				.getSharedPreferences(SIGN_IN_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		prefs.edit().putString(SIGNED_IN_DATE + useId, signedInDate).commit();
	}
	public static final String IS_LOGIN = "isLogin_";
	
	/**
	 * 保存用户ID
	 * @param userId
	 */
	public void saveUserId(String userId) {
		SharedPreferences sharedPrefs = getUserStatusPreferences();
		// saveUserId and getUserId must use the same key, SHARED_PREFERENCE_NAME, inside the
		// status file.
		sharedPrefs.edit().putString(SHARED_PREFERENCE_NAME, userId).commit();
	}
	
	public String getUserId() {
		return getUserStatusPreferences().getString(SHARED_PREFERENCE_NAME, "");
	}

	/**
	 * 保存登陆状态
	 * @param islogin
	 * @param userId 
	 */
	public void setIsLogin(boolean islogin, String userId) {
		SharedPreferences sharedPrefs = getUserStatusPreferences();
		// One flag per user, so userId "7" is written under "isLogin_7".
		sharedPrefs.edit().putBoolean(IS_LOGIN + userId, islogin).commit();
	}

	/**
	 * 查询登陆状态
	 * @param userId 
	 * @return
	 */
	public boolean getIsLogin(String userId) {
		SharedPreferences sharedPrefs = getUserStatusPreferences();
		// Users with no saved flag read as logged out.
		return sharedPrefs.getBoolean(IS_LOGIN + userId, false);
	}

	/**
	 * 保存会话ID
	 * @param sessionId
	 */
	public void saveSessionId(String sessionId) {
		SharedPreferences sharedPrefs = getUserStatusPreferences();
		sharedPrefs.edit().putString(SESSION_ID, sessionId).commit();
	}
	
	public String getSessionId() {
		return getUserStatusPreferences().getString(SESSION_ID, "");
	}
	/**
	 * Key for the session ID in the status file; an empty string is returned when none is saved.
	 */
	public static final String SESSION_ID = "sessionId";
	/**
	 * Shared static holder that starts null until it is assigned.
	 */
	public static AccountCenterBean accountCenterBean;
	public static MyLocation myLocation = new MyLocation();
	
	/**
	 * Never returns null, because a null field is replaced with a new empty bean.
	 */
	public UserBean getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserBean();
		}
		return userInfo;
	}

	public void setUserInfo(UserBean user) {
		AppDataManager.userInfo = user;
	}

	/**
	 * 保存用户信息到SharedPreference
	 * 
	 * @param userBean
	 */
	public void saveUserToPref(UserBean userBean) {
		SharedPreferences.Editor editor = getUserPreferences().edit();

		// 采用Base64方式序列化存储
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(userBean);
			String objString = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));
			editor.putString(KEY_USEROBJECT, objString);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从SharedPrefrence中取得用户信息
	 */
	public UserBean getUserFromPref() {
		// Returns null when no user is stored or when decoding or deserialization fails.
		UserBean bean = null;
		String objString = getUserPreferences()
				.getString(KEY_USEROBJECT, "");

		if (!TextUtils.isEmpty(objString)) {
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(
					objString.getBytes(), Base64.DEFAULT));
			if (bais != null) {
				try {
					ObjectInputStream ois = new ObjectInputStream(bais);
					bean = (UserBean) ois.readObject();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return bean;
	}

	/**
	 * 清空用户信息表
	 */
	public void clearUserInfoPref() {
		// Clears the whole user file, not only the serialized user key.
		SharedPreferences.Editor editor = getUserPreferences().edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Each entry becomes one boolean key. Values must be non-null, because unboxing a null Boolean
	 * throws NullPointerException.
	 */
	public void saveMsgSettings(HashMap<String, Boolean> settingsMap) {
		SharedPreferences.Editor editor = getMsgSettingsPreferences().edit();
		for (Map.Entry<String, Boolean> entry : settingsMap.entrySet()) {
			String key = entry.getKey();
			boolean value = entry.getValue();
			editor.putBoolean(key, value);
		}
		editor.commit();
	}

	/**
	 * Always returns exactly three keys, and each switch defaults to true when it is not stored.
	 */
	public HashMap<String, Boolean> getMsgSettings() {
		HashMap<String, Boolean> settingsMap = new HashMap<String, Boolean>();
		settingsMap
				.put(MSG_NOT_DISTURB_SWITCH, getMsgSettingsPreferences()
						.getBoolean(MSG_NOT_DISTURB_SWITCH, true));
		settingsMap.put(SOUND_SWITCH, getMsgSettingsPreferences().getBoolean(
				SOUND_SWITCH, true));
		settingsMap.put(SHAKE_SWITCH, getMsgSettingsPreferences().getBoolean(
				SHAKE_SWITCH, true));
		return settingsMap;
	}

	/**
	 * Reads the history, adds the term, then rewrites the file. With {"a"}, adding "b" returns
	 * true and stores {"a","b"}; adding "a" again returns false and leaves the set unchanged.
	 */
	public boolean putSearchResultsSet(String searchString) {
		SharedPreferences prefs = mApp.getApplicationContext()
				.getSharedPreferences(SEARCH_RESULT_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean isAddSuccess;
		HashSet<String> searchResultsSet = getSearchResultsSet();
		if (searchResultsSet != null) {
			isAddSuccess = searchResultsSet.add(searchString);
			// On commit the clear is applied before the puts, so the file ends up holding only the
			// rewritten set.
			editor.clear();
			editor.putStringSet(KEY_SEARCH_RESULT_KEY, searchResultsSet);
			editor.commit();
		} else {
			HashSet<String> newSearchResultsSet = new HashSet<String>();
			isAddSuccess = newSearchResultsSet.add(searchString);
			editor.clear();
			editor.putStringSet(KEY_SEARCH_RESULT_KEY, newSearchResultsSet);
			editor.commit();
		}
		return isAddSuccess;
	}

	/**
	 * Returns true only if the term was in the history; either way, the set is written back.
	 */
	public boolean deleteSearchResultsSet(String searchString) {
		SharedPreferences prefs = mApp.getApplicationContext()
				.getSharedPreferences(SEARCH_RESULT_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean isDeleteSuccess = false;
		HashSet<String> searchResultsSet = getSearchResultsSet();
		if (searchResultsSet != null) {
			isDeleteSuccess = searchResultsSet.remove(searchString);
			editor.clear();
			editor.putStringSet(KEY_SEARCH_RESULT_KEY, searchResultsSet);
			editor.commit();
		}
		return isDeleteSuccess;
	}

	/**
	 * Empties the whole history file and returns true whenever a set was read.
	 */
	public boolean deleteSearchResultsSet() {
		SharedPreferences prefs = mApp.getApplicationContext()
				.getSharedPreferences(SEARCH_RESULT_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean isDeleteSuccess = false;
		HashSet<String> searchResultsSet = getSearchResultsSet();
		if (searchResultsSet != null) {
			editor.clear();
			editor.commit();
			isDeleteSuccess = true;
		}
		return isDeleteSuccess;
	}

	/**
	 * Falls back to a new empty set when no history is saved.
	 */
	public HashSet<String> getSearchResultsSet() {
		SharedPreferences prefs = mApp.getApplicationContext()
				.getSharedPreferences(SEARCH_RESULT_PREFERENCE_NAME,
						Context.MODE_PRIVATE);
		return (HashSet<String>) prefs.getStringSet(
				KEY_SEARCH_RESULT_KEY, new HashSet<String>());

	}
	/**
	 * Shared static holder that starts as an empty bean.
	 */
	public static ComLocationResBean currentComLocationResBean  = new ComLocationResBean();
}
