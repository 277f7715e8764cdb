/*
 * Shows five bundled images as full-screen pages in a ViewPager. The user swipes to the last page
 * and taps it. That tap saves the installed version name under "versionname" in the "user"
 * preferences and then opens MainTab. SplashActivity.isFirst reads that value, so the guide is not
 * shown again until the version name changes. A separate request path posts to a guide address
 * with request code 115, and the handler parses the reply into three picture addresses.
 */
package com.torverix.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;

import com.lidroid.xutils.http.RequestParams;
import com.torverix.community.adapter.ViewPagerAdapter;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.other.BaseImageGuideBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GuidePagesActivity extends BaseTitleBarActivity implements
		OnClickListener, OnPageChangeListener {

	private ViewPager vp;
	/**
	 * The adapter takes the views list, so each ImageView added to views becomes one page.
	 */
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private List<Drawable> listDra;
	// 当前页数
	private int currentIndex;

	/**
	 * Filled by the 115 reply with picurl1, picurl2 and picurl3, in that order.
	 */
	private List<String> pics = new ArrayList<String>();
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	private MyImageLoader myImageLoader = null;

	/**
	 * Receives the reply from MyHttpPost. The what value matches the code passed in getPages, and
	 * any other code only hides the progress indicator.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 115:
				cancelPb();
				BaseImageGuideBean baseBean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseImageGuideBean.class);

				if (baseBean != null) {
					// Result is compared as the string "0". Any other result, or a reply that does
					// not parse (null bean), leaves the guide for MainTab.
					if (baseBean.Result.equals("0")) {// 请求成功，保存引导图片地址
						pics.add(baseBean.data.picurl1);
						pics.add(baseBean.data.picurl2);
						pics.add(baseBean.data.picurl3);

					} else {
						goHome();
					}
				} else {// 解析的json出错，直接进入主界面
					goHome();
				}
				break;
			default:
				cancelPb();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		// The drawables are loaded before initViews, because initViews builds exactly one page per
		// drawable in list order.
		listDra = new ArrayList<>();
		listDra.add(getResources().getDrawable(R.drawable.loading_one));
		listDra.add(getResources().getDrawable(R.drawable.loading_two));
		listDra.add(getResources().getDrawable(R.drawable.loading_three));
		listDra.add(getResources().getDrawable(R.drawable.loading_four));
		listDra.add(getResources().getDrawable(R.drawable.loading_five));
		// 设置全屏
		setFullScreen();
		// 初始化引导页视图列表
		views = new ArrayList<View>();
		myImageLoader = new MyImageLoader();
		// 初始化引导图片列表
		initViews();

	}

	/**
	 * Shows progress before posting. The handler cancels it when message 115 or any other message
	 * arrives.
	 */
	private void getPages() {
		showPb();
		String guideUrl = "http://app.community.example/index.php/app/index/guide";
		RequestParams params = new RequestParams();
		MyHttpPost.getHttp(this, handler, guideUrl, params, 115);
	}

	// loading_one~loading_five 欢迎页面的启动图
	@SuppressLint("NewApi") 
	private void initViews() {
		LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < listDra.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			// setBackground needs API 16 or later, which is why the method carries
			// SuppressLint("NewApi").
			iv.setBackground(listDra.get(i));
			iv.setScaleType(ScaleType.CENTER_CROP);
			views.add(iv);

			// Only the last page gets the click listener, so taps on pages one to four do nothing
			// and the user must swipe to the end.
			if (i == (listDra.size() - 1)) {
				iv.setOnClickListener(this);
			}

		}

		vp = (ViewPager) findViewById(R.id.viewpager);

		// 初始化adapter
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// 绑定回调
		vp.setOnPageChangeListener(this);
	}

	/**
	 * These page-change callbacks are required by OnPageChangeListener but react to nothing.
	 */
	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	private void goHome() {
		Intent intent = new Intent(this, MainTab.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {

		try {

			// This uses the same preference file and key that SplashActivity.isFirst reads.
			// Storing the current version makes the next launch of this version skip the guide.
			SharedPreferences sp = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			et.putString("versionname", versionName);
			// commit writes synchronously, so the value is stored before goHome finishes this
			// activity.
			et.commit();

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Runs even when the package lookup fails. In that case the version is not saved, and the
		// guide shows again on the next launch.
		goHome();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
