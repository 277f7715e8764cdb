/*
 * Runs the launch screen. It starts LocationService and fetches business tags once, when no
 * ChannelItem rows exist yet. isFirst then picks the route. When the stored version differs, the
 * guide opens after 1 s. Otherwise a background thread fetches the start-page image, and once it
 * is displayed MainTab opens after 3 s. Tapping the image goes to AdActivity and tapping the
 * layout goes to MainTab; either tap first cancels pending moves. All navigation goes through
 * splashHandler, and each destination finishes the splash.
 */
package com.torverix.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.torverix.community.bean.SplashJson;
import com.torverix.community.bean.community.BusinessTagBean;
import com.torverix.community.database.ChannelItem;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.service.LocationService;
import com.torverix.community.util.HttpClientUtil;
import com.torverix.community.util.ImageHttpLoad;
import com.torverix.community.util.JudgeNetUtils;
import com.torverix.community.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SplashActivity extends Activity {
	
	/**
	 * These codes select the destination in splashHandler. They differ from the request codes 26
	 * and 201 used by the other handler.
	 */
	private static final int GO_HOME = 1000;
	private static final int GO_GUIDE = 1001;
	private static final int GO_AD = 1002;

	private RelativeLayout rlSplash;
	private ImageView imgBack;
	private SplashJson json;
	
	/**
	 * The image-load listener checks this flag so it does not queue a delayed GO_HOME after the
	 * user has already chosen a destination.
	 */
	private boolean tapped = false;// 判断是否点击了进人广告页面或者直接进入9宫格页面中。

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// 加载splash界面
		setContentView(R.layout.activity_splash_main);

		rlSplash = (RelativeLayout) findViewById(R.id.rl_splashBtn);
		imgBack = (ImageView) findViewById(R.id.img_backSplashImage);

		ViewUtils.inject(this); // 注入view和事件

		startMyLocation();
		checkBuisnessTag();
		init();
	}

	private void checkBuisnessTag(){
		List<ChannelItem> list_tag = ChannelItem.listAll(ChannelItem.class);
		// The request runs only while the table is empty. After a successful reply rows exist, so
		// later launches skip it.
		if (list_tag.size() == 0) {
			request();
		}
	}

	private void request() {
		String INDEX_URL = "http://app.community.example/index.php/app/index/peripheryType";
		// Code 201 routes the reply to the business tag case of handler.
		MyHttpPost.getHttp(this, handler, INDEX_URL, 201);
	}

	private void startMyLocation() {
		Intent intent = new Intent(this, LocationService.class);
		startService(intent);
	}

	/**
	 * The empty override swallows the back key, so the splash cannot be left with back.
	 */
	@Override
	public void onBackPressed() {
		
	}

	private void init() {
		// 判断是不是首次登录,是的话就显示一般的引导页，否则显示广告页
		if (!isFirst()) {
			new imageThread().start();
		} else {
			splashHandler.sendEmptyMessageDelayed(GO_GUIDE, 1000);
		}

		// Pending GO_HOME and GO_GUIDE messages are removed before sending, so a delayed message
		// cannot start a second navigation after the tap.
		imgBack.setOnClickListener(new OnClickListener() {// 非首次登陆,点击图片跳转到广告界面

					@Override
					public void onClick(View v) {
						tapped = true;
						splashHandler.removeMessages(GO_HOME);
						splashHandler.removeMessages(GO_GUIDE);
						splashHandler.sendEmptyMessage(GO_AD);
					}
				});

		rlSplash.setOnClickListener(new OnClickListener() {// 非首次登陆,点击view跳转到9宫格界面

					@Override
					public void onClick(View v) {
						tapped = true;
						splashHandler.removeMessages(GO_HOME);
						splashHandler.removeMessages(GO_GUIDE);
						splashHandler.sendEmptyMessage(GO_HOME);
					}
				});

	}

	/**
	 * Returns true when the stored "versionname" differs from the installed versionName. If the
	 * package lookup throws, it returns false and the splash treats the launch as a returning one.
	 */
	private boolean isFirst() {
		boolean isFirst = false;
		try {
			SharedPreferences sp = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			String spversionName = sp.getString("versionname", "");
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			if (!spversionName.equals(versionName)) {
				isFirst = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return isFirst;
	}

	private void goHome() {
		Intent intent = new Intent(SplashActivity.this, MainTab.class);
		startActivity(intent);
		finish();
	}

	public void goGuide() {
		Intent intent = new Intent(SplashActivity.this,
				GuidePagesActivity.class);
		startActivity(intent);
		finish();
	}

	private void goAd() {
		Intent intent = new Intent(SplashActivity.this, AdActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 处理跳转到主界面、引导页或广告页
	 */
	Handler splashHandler = new Handler() {
		// Codes other than the three constants fall through and do nothing.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GO_HOME:
				goHome();
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_AD:
				goAd();
				break;
			}
			super.handleMessage(msg);
		};
	};

	// 加载startpage的线程
	private class imageThread extends Thread {
		@Override
		public void run() {
			HttpClientUtil client = new HttpClientUtil();
			String url = "http://app.community.example/index.php/app/index/startPageImage/";
			String json = client.doGet(url);
			Message msg = Message.obtain();
			msg.what = 26;
			msg.obj = json;
			handler.sendMessage(msg);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 26:
				String regJson = (String) msg.obj;
				// The reply is handled only when JudgeNetUtils classifies it as a successful
				// request.
				if (JudgeNetUtils.HanlderResponseData(regJson).equals("请求成功")) {
					// The reply is parsed generically, then turned back into text and parsed again
					// as SplashJson.
					Object strJson = JSONArray.parse(regJson);
					json = JSONArray.parseObject(strJson.toString(),SplashJson.class);
					// When Result is 0, the image is displayed and the listener schedules
					// navigation once it loads. Any other Result schedules the guide or MainTab
					// after 3000 ms, chosen by isFirst.
					if (json.getResult() == 0) {
						imageLoader.displayImage(json.getData(), imgBack,
								ImageHttpLoad.ImageCreateInit(),
								new AnimateFirstDisplaysListener());
					} else {
						if (isFirst()) {
							splashHandler.sendEmptyMessageDelayed(GO_GUIDE, 3000);
						} else {// 否则直接进入主界面
							splashHandler.sendEmptyMessageDelayed(GO_HOME, 3000);
						}
					}
				}
				break;
				//business tag
			case 201:
				BusinessTagBean beanlist = GsonJsonParser.parseStringToObject(
						(String)msg.obj,
						BusinessTagBean.class);
				if (beanlist == null) {
					break;
				}
				if(beanlist.Result.equals("0")){
					// Each tag is saved with its index i, so stored rows keep the server's order.
					for(int i = 0;i < beanlist.data.size();i ++){
						ChannelItem item = new ChannelItem(beanlist.data.get(i).id, beanlist.data.get(i).classname, i, 1);
						item.save();
					}		
				}else{
					// Appending "" makes a null Message show as the text "null" instead of
					// failing.
					Util.getInstance().showToast(beanlist.Message+"");
				}
				break;
			}
		}
	};

	/**
	 * displayedImages belongs to this listener instance. Only the first completed load of a URI
	 * fades the image in and may schedule going home.
	 */
	class AnimateFirstDisplaysListener extends SimpleImageLoadingListener {
		List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A duration of 0 makes the image appear at once without a visible fade.
					FadeInBitmapDisplayer.animate(imageView, 0);// 动画时间是0秒
					displayedImages.add(imageUri);
					// 判断是不是首次登录,是的话就显示一般的引导页，否则显示广告页
					if (!isFirst()) {
						if (tapped == false) {// 没有进人广告界面和判断进人9宫格页面
							splashHandler.sendEmptyMessageDelayed(GO_HOME, 3000);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume(); 
		// onResume and onPause are paired calls that report this activity's resume and pause to
		// JPush.
		JPushInterface.onResume(getBaseContext());
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		JPushInterface.onPause(getBaseContext());
	}
	
}
