/*
 * Shows a web page from a fixed address in a title-less screen, with JavaScript on, zoom allowed
 * and no cache. Both the title bar's left button and the back key leave the same way: they start
 * MainTab and finish this activity, so the ad page is not kept on the back stack. DipToPixels is a
 * separate static helper that converts dip to pixels from the screen density.
 */
package com.torverix.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 广告界面
 * 
 */
public class AdActivity extends Activity {
	
	private ImageView head_left;// 标题栏的左边的按钮
	private WebView mWebView;
	private WebSettings settings;
	private String httpUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去抬头模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The no-title feature is requested before super.onCreate and setContentView because
		// window features must be requested before any content is added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me_main);
		ViewUtils.inject(this); // 注入view和事件
		head_left = (ImageView) findViewById(R.id.head_left);

		// Starts MainTab and finishes rather than just finishing, so the user lands on the main
		// screen even if it is no longer on the stack.
		head_left.setOnClickListener(new OnClickListener() {// 标题栏的左边的按钮的点击事件

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AdActivity.this,
								MainTab.class);
						startActivity(intent);
						finish();
					}
				});
		mWebView = (WebView) findViewById(R.id.phase_webview);

		initData();
	}

	/**
	 * 按回退键回到主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// A repeat count of 0 means only the first event of a held back key navigates, so holding
		// the key does not start MainTab several times.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Intent intent = new Intent(AdActivity.this, MainTab.class);
			startActivity(intent);
			finish();
			// Returning true consumes the back key, so the default handling does not also finish
			// the activity.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	private void initData() {

		// 1.设置WebView加载的地址
		httpUrl = "http://app.community.example/index.php/app/index/advertisement/id/22";
		settings = mWebView.getSettings();

		// 2.设置WebView的文字缩放和缓存方式
		// 3.设置WebView支持缩放但不显示缩放控制条
		settings.setTextZoom(100);
		// With LOAD_NO_CACHE every visit fetches the page from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		// Overview mode zooms out so the page's width fits the WebView.
		settings.setLoadWithOverviewMode(true);

		// 4.设置WebView开启JavaScript支持
		settings.setJavaScriptEnabled(true);

		// 5.判断WebView的地址是否为空
		if (StringUtils.isNotBlank(httpUrl)) {

			// 6.加载网络地址
			mWebView.loadUrl(httpUrl);
		}
	}

	/**
	 * For example, dip 3 at density 1.5 gives 4.5 + 0.5 = 5.0, which casts to 5.
	 */
	public static int DipToPixels(Context context, int dip) {
		// 1.获取设备密度
		float SCALE = context.getResources().getDisplayMetrics().density;
		// 2.根据传入的dip值和设备密度计算实际像素值
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel rather than
		// down.
		return (int) (dip * SCALE + 0.5f);
	}
}
