/*
 * Shows a server page in a WebView, with a back button and a title taken from the intent.
 * initViews sets up the header first, then builds the page address from the "id" extra, sets up
 * the WebView and loads it.
 */
package com.torverix.community.business.community;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverix.community.R;

import org.apache.commons.lang3.StringUtils;

/**
 * 访问URL展示
 */
public class CommunityHttpActivity extends Activity implements View.OnClickListener {

	/** 返回 */
	private ImageView head_left;
	/** 标题 */
	private TextView head_title;
	/** 访问URL */
	private String httpUrl;
	/** webview */
	private WebView mWebView;
	/** ID */
	private String id;
	private WebSettings settings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_http_main);
		initViews();
	}

	/**
	 * 初始化页面通知ID接收并加载URL
	 */
	private void initViews() {
		setAppTitle();
		id = getIntent().getStringExtra("id");
		mWebView = (WebView) findViewById(R.id.phase_webview);
		httpUrl = "http://community.example/index.php/app/index/makeContent?id="+ id;
		settings = mWebView.getSettings();
		// Text zoom is a percentage, and here it is 28 dip turned into pixels. For example, at
		// density 2.0 that is 56, so text shows at 56% of normal.
		settings.setTextZoom(DipToPixels(getApplicationContext(), 28));
		// LOAD_NO_CACHE makes every open fetch the page fresh from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		if (StringUtils.isNotBlank(httpUrl)) {
			mWebView.loadUrl(httpUrl);
		}
	}

	/**
	 * 设置标题
	 */
	private void setAppTitle() {
		head_left = (ImageView) findViewById(R.id.head_left);
		head_left.setOnClickListener(this);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText(getIntent().getExtras().getString("titleid"));
	}

	/**
	 * dip 转换为像素
	 */
	public static int DipToPixels(Context context, int dip) {
		final float SCALE = context.getResources().getDisplayMetrics().density;
		float valueDips = dip;
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 28 dip at density
		// 1.5 gives 42.5, which becomes 42; at density 2.0 it gives 56.5, which becomes 56.
		int valuePixels = (int) (valueDips * SCALE + 0.5f);
		return valuePixels;
	}

	/**
	 * 返回
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		}
	}
}
