/*
 * Runs an Android service that asks the AMap location client for a high-accuracy fix and shares
 * the result with the rest of the app. Each fix given to onLocationChanged, or the client's last
 * known fix when it is given null, is posted to mHandler. On success the handler stores longitude
 * and latitude in the static myLocation and in AppDataManager.myLocation, then sends the update
 * broadcast. The client is built in onCreate unless MyConfig.IS_SWITCH is set, otherwise lazily by
 * startLocation, and onDestroy releases it.
 */
package com.torverix.community.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.util.MyConfig;

public class LocationService extends Service implements AMapLocationListener {

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	public static final int MSG_LOCATION_FINISH = 1024;
	public static MyLocation myLocation = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if (!MyConfig.IS_SWITCH) {
			/** 初始化 */
			initGaoDeLocation();
			/** 启动 */
			startLocation();
		}
	}

	/**
	 * Each start command asks for a new fix, so callers refresh the shared position by starting
	 * the service again.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/** 启动 */
		startLocation();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 类说明：高德定位
	 */
	private void initGaoDeLocation() {
		// Uses the application context so the client does not keep a reference to the service
		// itself.
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		/** 设置定位模式为高精度模式 */
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		/** 设置是否返回地址信息 */
		locationOption.setNeedAddress(false);
		/** 设置是否只定位一次 */
		locationOption.setOnceLocation(true);
		/** 设置是否强制刷新WIFI */
		locationOption.setWifiActiveScan(true);
		/** 设置是否允许模拟位置 */
		locationOption.setMockEnable(false);
		/** 设置定位间隔,单位毫秒 */
		locationOption.setInterval(5000L);
		/** 设置定位监听 */
		locationClient.setLocationListener(this);
		/** 给定位客户端对象设置定位参数 */
		locationClient.setLocationOption(locationOption);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			Message m = mHandler.obtainMessage();
			m.obj = aMapLocation;
			m.what = MSG_LOCATION_FINISH;
			mHandler.sendMessage(m);
		} else {
			// A null callback argument falls back to the cached last fix, which may itself be
			// null; the handler drops that case.
			AMapLocation amapLocation = locationClient.getLastKnownLocation();
			Message m = mHandler.obtainMessage();
			m.obj = amapLocation;
			m.what = MSG_LOCATION_FINISH;
			mHandler.sendMessage(m);
		}
	}

	/**
	 * Built with the looper of the thread that constructs the service, so the shared fields and
	 * the broadcast are handled on that thread. A null or failed fix leaves the previous
	 * myLocation unchanged and sends no broadcast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOCATION_FINISH:
				AMapLocation loc = (AMapLocation) msg.obj;
				if (loc != null && loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
					myLocation = new MyLocation(loc.getLongitude(),
							loc.getLatitude());
					// 会在整个项目中共享这个经纬度
					AppDataManager.myLocation = myLocation;
					Log.e("ww", loc.getLongitude() + "<-->" + loc.getLatitude());
					Intent updateIntent = new Intent();
					// Receivers registered for this action reload their data once the shared
					// position has been updated.
					updateIntent.setAction("com.torverix.community.update.data");
					LocationService.this.sendBroadcast(updateIntent);

				}
				break;
			}
		}
	};

	private void startLocation() {
		Log.e("ww", "startLocation");
		// 判断客户端是否为空、启动定位
		if (locationClient != null && locationOption != null) {
			locationClient.startLocation();
			Log.e("ww", "locationClient is Starting1");
		} else {
			// Reached when onCreate skipped setup because MyConfig.IS_SWITCH was set, or after
			// onDestroy cleared the client.
			initGaoDeLocation();
			locationClient.startLocation();
			Log.e("ww", "locationClient is Starting2");
		}

	}

	private void stopLocation() {
		if (locationClient != null) {
			locationClient.stopLocation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			locationClient.onDestroy();
			// Clearing both fields makes a later startLocation build a new client instead of using
			// the destroyed one.
			locationClient = null;
			locationOption = null;
		}

	}
}
