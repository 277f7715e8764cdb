/*
 * Shows one web page under the title bar. onCreate reads the extras first, since the title and the
 * WebView load both depend on them; initWebView then sets up the WebView and picks how key_url is
 * loaded. Back walks the page history before closing, and onDestroy closes the loading dialog and
 * the WebView.
 */
package com.torverix.community.business.other;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.util.AddressUtil;

/**
 * 网页展示：标题栏显示 web_title，下方 WebView 打开 key_url。
 * key_url_type type_url (what every sender passes) loads key_url as an address; type_url_text
 * shows key_url as HTML text.
 */
public class ManEWebActivity extends BaseTitleBarActivity {

	@ViewInject(R.id.web_webview)
	WebView mWebView;

	/**
	 * Used when no type extra is given, or the given one is empty.
	 */
	private String urlType = AddressUtil.TYPE_URL;
	private String url = "";
	private String webTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		ViewUtils.inject(this);
		initPb("");
		getData();
		setAppTitle();
		initWebView();
	}

	/**
	 * 读取传入的网址、类型和标题
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// An empty type keeps TYPE_URL, e.g. a type of "" still loads key_url as an address.
			if (!TextUtils.isEmpty(bundle.getString(AddressUtil.KEY_URL_TYPE))) {
				urlType = bundle.getString(AddressUtil.KEY_URL_TYPE);
			}
			// A missing url or title becomes "", so later steps never see null.
			url = bundle.getString(AddressUtil.KEY_URL, "");
			webTitle = bundle.getString(AddressUtil.WEB_TITLE, "");
		}
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(webTitle);
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		webSettings.setBuiltInZoomControls(false);// 隐藏缩放按钮
		webSettings.setSupportZoom(false);// 不支持缩放
		// Each load goes to the network instead of the WebView cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.requestFocusFromTouch();

		// Links open inside this page; the loading dialog covers each page load.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading it here keeps the link in this WebView instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showPb();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				cancelPb();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// The dialog is also closed on an error, so a failed load does not leave it up.
				cancelPb();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// Text mode needs no base address; in address mode an empty url loads nothing.
		if (AddressUtil.TYPE_TEXT.equals(urlType)) {
			mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		} else if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(AddressUtil.judgeUrl(url));
		}
	}

	/**
	 * 返回时先退回网页的上一页，没有上一页才关闭
	 */
	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed before the activity goes, so it does not outlive it.
		cancelPb();
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
