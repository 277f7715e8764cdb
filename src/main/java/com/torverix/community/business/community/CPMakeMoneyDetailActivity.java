/*
 * Shows one community "make money" item in a WebView and lets the page and the title bar trigger
 * phone calls, reward claims, sharing, likes and favorites. onCreate reads the id and url extras,
 * configures and loads the page, then sends two requests: one for the merchant phone number and
 * one for whether the user has already liked or collected the item. Every HTTP reply and every
 * page action comes back through the single handler, keyed by msg.what. The state field records
 * the last page action (1 earn, 2 share, 3 call), so the handler and onResume know which reward to
 * claim.
 */
package com.torverix.community.business.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.community.BasePayBean;
import com.torverix.community.bean.community.StateBean;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.other.MyMapDisplayActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.AddressUtil;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.widget.CustomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class CPMakeMoneyDetailActivity extends BaseActivity {

	@ViewInject(R.id.webView)
	WebView mWebView;
	@ViewInject(R.id.head_right_zan)
	ImageView head_right_zan;
	@ViewInject(R.id.head_right_collction)
	ImageView head_right_collction;
	@ViewInject(R.id.makemoney_detail_guide)
	ScrollView makemoney_detail_guide;
	@ViewInject(R.id.detail_content_ll)
	LinearLayout detail_content_ll;
	@ViewInject(R.id.head_title)
	TextView head_title;
	@ViewInject(R.id.head_left)
	ImageView head_left;
	@ViewInject(R.id.makemoney_detail_guide_img)
	ImageView makemoney_detail_guide_img;
	/**
	 * Milliseconds after which a page that has not reached 100% progress is stopped.
	 */
	private final int WEB_VIEW_LOAD_TIME_OUT = 15 * 1000;
	/**
	 * Non-null only while a load timeout is pending; onPageStarted schedules a timeout only when
	 * this is null, and onPageFinished clears it.
	 */
	private Handler mHandler = null;
	/**
	 * False until the current page finishes; it decides whether link clicks stay inside this
	 * WebView.
	 */
	private boolean isLoaded = false;
	String mUrl = "";
	String id = "";
	String phone = "";
	/**
	 * Last page action: 0 none, 1 earn, 2 share, 3 call; every onResume resets it to 0.
	 */
	int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_makemoney_detail);
		ViewUtils.inject(this);
		initViews();
		// Both requests send id, so they must run after initViews has read it from the intent.
		requestPhone();
		requestCollection();
	}

	/**
	 * Asks whether this user has already liked or collected the item; the reply arrives as
	 * CODE_MAKEMONEY_DETAIL_COLLECTION and disables the buttons already used.
	 */
	private void requestCollection() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_COLLECTION, id,
				AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/makeLikeCollection",
				params, MyConfig.CODE_MAKEMONEY_DETAIL_COLLECTION);
	}

	/**
	 * Fetches the merchant phone number; until a successful reply stores it, phone stays empty and
	 * callPhone only shows a toast.
	 */
	private void requestPhone() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_JUNK_LOOK, id);
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/makemobile", params,
				MyConfig.CODE_MAKEMONEY_DETAIL_PHONE);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initViews() {
		id = getIntent().getStringExtra("id");
		mUrl = getIntent().getStringExtra("url");
		head_title.setText(getIntent().getStringExtra("title") + "详情");
		// On first use, a tall guide image covers the content until a detail_click tap dismisses
		// it.
		if (AppDataManager.getInstance().getIsFirstEarn()) {
			makemoney_detail_guide.setVisibility(View.VISIBLE);
			detail_content_ll.setVisibility(View.GONE);
			// Keeps the image at a 750:3171 width-to-height ratio; for example, a 1080 px wide
			// screen gives 1080 * 3171 / 750 = 4566 px after integer division.
			int viewheight = Util.getInstance().getScreenWidth(this) * 3171
					/ 750;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, viewheight);
			makemoney_detail_guide_img.setLayoutParams(params);
		} else {
			makemoney_detail_guide.setVisibility(View.GONE);
			detail_content_ll.setVisibility(View.VISIBLE);
		}
		// Exposes callPhone, clickMakeMoney, shareMakeMoney and showMap to page scripts under the
		// name AndroidFunction.
		mWebView.addJavascriptInterface(new JavascriptInterface(this),
				"AndroidFunction");
		WebSettings webSettings = mWebView.getSettings();
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小

		webSettings.setJavaScriptEnabled(true);// 支持js
		webSettings.setAllowFileAccess(true);// 设置在wenView里可访问文件
		webSettings.setBuiltInZoomControls(false);// 隐藏缩放按钮
		webSettings.setSupportZoom(false);// 不支持缩放
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.requestFocusFromTouch();

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// During the first load, including redirects, the WebView follows URLs itself;
				// once a page has finished, any navigation goes to Util.launchWeb and is cancelled
				// here.
				if (isLoaded) {
					Util.launchWeb(CPMakeMoneyDetailActivity.this,
							AddressUtil.judgeUrl(url));
					ret = true;
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isLoaded = false;
				super.onPageStarted(view, url, favicon);
				showPb();
				// Only one timeout is scheduled per load; if progress is still under 100 after 15
				// s, the load is stopped.
				if (mHandler == null) {
					mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mWebView.getProgress() < 100) {
								mWebView.stopLoading();
							}
						}
					}, WEB_VIEW_LOAD_TIME_OUT);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isLoaded = true;
				cancelPb();
				// Removing the pending runnable and nulling the handler lets the next
				// onPageStarted set a fresh timeout.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
					mHandler = null;
				}
				super.onPageFinished(view, url);
			}
		});
		Log.e("CPMakeMoney_URL", AddressUtil.judgeUrl(mUrl));
		// Appends the item id as a query parameter so the page can render this item.
		mWebView.loadUrl(AddressUtil.judgeUrl(mUrl + "?id=" + id));
	}

	@Override
	public void onResume() {
		super.onResume();
		// A call (state 3) is claimed only when the user returns from the dialer; the state is
		// then cleared so a later resume does not claim it again.
		if(state == 3){
			makeMoney(state);
		}
		state = 0;
	}

	/**
	 * Methods marked with the JavascriptInterface annotation run on a WebView thread, not the UI
	 * thread, so earn and share only set state and post message 9999 to the main-thread handler.
	 */
	public class JavascriptInterface {

		JavascriptInterface(Context context) {
		}

		@android.webkit.JavascriptInterface
		public void callPhone() {
			if (checkLogin()) {
				// phone stays empty until the phone request succeeds.
				if (phone.length() == 0) {
					Util.getInstance().showToast("暂未获取到该商家电话");
				} else {
					Util.getInstance().callPhone(
							CPMakeMoneyDetailActivity.this, phone);
					// Marks the call so that onResume claims the call reward once the user comes
					// back.
					state = 3;
				}
			}
		}

		@android.webkit.JavascriptInterface
		public void clickMakeMoney() {
			if (checkLogin()) {
				state = 1;
				handler.sendEmptyMessage(9999);
			}
		}

		@android.webkit.JavascriptInterface
		public void shareMakeMoney() {
			if (checkLogin()) {
				state = 2;
				handler.sendEmptyMessage(9999);
			}
		}

		/**
		 * Opens the map screen at the given coordinates, passing them under the keys latitude and
		 * longtitude exactly as written; the map screen must read the same keys.
		 */
		@android.webkit.JavascriptInterface
		public void showMap(double lat, double lon) {
			Intent intent = new Intent();
			intent.setClass(CPMakeMoneyDetailActivity.this,
					MyMapDisplayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("latitude", lat);
			bundle.putDouble("longtitude", lon);
			intent.putExtras(bundle);
			startActivity(intent);
		}

	}

	/**
	 * Handles the guide dismissal, back, favorite and like taps; favorite and like require login
	 * and show a progress message that the handler cancels when the reply arrives.
	 */
	@OnClick({ R.id.detail_click, R.id.head_left, R.id.head_right_collction,
			R.id.head_right_zan })
	public void OnCLick(View v) {
		switch (v.getId()) {
		case R.id.detail_click:
			detail_content_ll.setVisibility(View.VISIBLE);
			makemoney_detail_guide.setVisibility(View.GONE);
			// Stores that the guide has been seen, so initViews skips it next time.
			AppDataManager.getInstance().setIsFirstEarn(false);
			break;
		case R.id.head_left:
			finishSelf();
			break;
		case R.id.head_right_collction:
			if (checkLogin()) {
				showPb("正在收藏...");
				collection();
			}
			break;
		case R.id.head_right_zan:
			if (checkLogin()) {
				showPb("正在点赞...");
				zan();
			}
			break;
		default:
			break;
		}
	}

	private void collection() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_COLLECTION, id,
				AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/peripheryCollection",
				params, MyConfig.CODE_COLLECTION);
	}

	private void zan() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_COLLECTION, id,
				AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/peripheryZan", params,
				MyConfig.CODE_ZAN);
	}

	/**
	 * Created on the activity's main thread, so all HTTP replies and posted 9999 messages are
	 * processed there; cancelPb runs first for every message, and then msg.what selects the
	 * branch.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelPb();
			StateBean bean_state;
			switch (msg.what) {
			case MyConfig.CODE_ZAN:// 点赞
				bean_state = GsonJsonParser.parseStringToObject(
						(String) msg.obj, StateBean.class);
				if (bean_state == null) {
					break;
				}
				// Result "0" means success; otherwise the server Message is shown, and appending
				// "" turns a null message into the text "null".
				if (bean_state.Result.equals("0")) {
					Util.getInstance().showToast("您已成功点赞");
					head_right_zan.setEnabled(false);
				} else {
					Util.getInstance().showToast(bean_state.Message + "");
				}
				break;
			case MyConfig.CODE_COLLECTION:// 收藏
				bean_state = GsonJsonParser.parseStringToObject(
						(String) msg.obj, StateBean.class);
				if (bean_state == null) {
					break;
				}
				if (bean_state.Result.equals("0")) {
					Util.getInstance().showToast("收藏成功");
					head_right_collction.setEnabled(false);
					head_right_collction
							.setImageResource(R.drawable.five_star_full);
				} else {
					Util.getInstance().showToast(bean_state.Message + "");
				}
				break;
			case MyConfig.CODE_MAKEMONEY_DETAIL_PHONE:
				BasePayBean bean = GsonJsonParser.parseStringToObject(
						(String) msg.obj, BasePayBean.class);
				// A failed or unparsable reply leaves phone empty.
				if (bean != null && bean.Result.equals("0")) {
					phone = bean.data;
				}
				break;
			case MyConfig.CODE_MAKEMONEY_DETAIL:
				BasePayBean bean_makemoney = GsonJsonParser.parseStringToObject(
						(String) msg.obj, BasePayBean.class);
				// Any parsed reply, success or not, shows the server message in a dialog;
				// confirming it reloads the page.
				if (bean_makemoney != null) {
					CustomDialog mCustomDialog = new CustomDialog(
							CPMakeMoneyDetailActivity.this,
							bean_makemoney.Message, null,
							getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									mWebView.reload();
								}
							}, null, null);
					mCustomDialog.show();
				}
				break;
			// Posted by the page bridge: state 2 opens the share board, state 1 claims the earn
			// reward at once with a progress message, and any other state does nothing.
			case 9999:
				if (state == 2) {
					onShare();
				} else if(state == 1){
					showPb("正在赚钱");
					makeMoney(state);
				}
				break;
			case MyConfig.CODE_MAKEMONEY_DETAIL_COLLECTION:
				try {
					// Expects {"Result":"0","data":{"userzan":...,"userCollection":...}}; a value
					// of "1" disables the matching button, and malformed JSON or a missing key
					// ends in the catch.
					JSONObject obj = new JSONObject((String)msg.obj);
					if(obj != null){
						if(obj.getString("Result").equals("0")){
							JSONObject objdata = obj.getJSONObject("data");
							if(objdata.getString("userzan").equals("1")){
								head_right_zan.setEnabled(false);							
							}
							if(objdata.getString("userCollection").equals("1")){
								head_right_collction.setEnabled(false);
								head_right_collction.setImageResource(R.drawable.five_star_full);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/**
	 * When the user is not logged in, opens the login screen and returns false so the caller
	 * stops; no caller retries the action after login.
	 */
	private boolean checkLogin() {
		boolean isLogin = WelApplication.getInstance().isLogin();
		if (!isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}
		return isLogin;
	}

	/**
	 * 领取赚钱奖励，分享|打电话
	 * 
	 * @param state
	 *            为1时点击赚钱，为2时分享，为3时打电话
	 */
	public void makeMoney(int state) {
		// Sends the reward interface, item id, user id and the given state, which shadows the
		// field; the reply arrives as CODE_MAKEMONEY_DETAIL.
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_EARN_DETAIL, id,
				AppDataManager.getInstance().getUserInfo().id, state + "");
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/PhoneCallTask", params,
				MyConfig.CODE_MAKEMONEY_DETAIL);
	}

	/**
	 * Opens a share board with four platforms; the one the user picks goes to shareBoardlistener.
	 */
	public void onShare() {
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.setShareboardclickCallback(shareBoardlistener).open();

	}

	/**
	 * Builds the share for the picked platform from the bundled small logo and a share URL that
	 * carries this item's id; results go to umShareListener.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
			UMImage image = new UMImage(CPMakeMoneyDetailActivity.this,
					BitmapFactory.decodeResource(
							CPMakeMoneyDetailActivity.this.getResources(),
							R.drawable.logo_small));// 本地图片

			String urlcp = "http://app.example/index.php/app/index/makeContentFx?id="
					+ id;
			new ShareAction(CPMakeMoneyDetailActivity.this)
					.setPlatform(share_media).setCallback(umShareListener)
					.withText("满E社区分享").withTitle("满意社区服务或产品详情")
					.withMedia(image).withTargetUrl(urlcp).share();

		}

	};

	/**
	 * Only a successful share claims the share reward through makeMoney(2); failure and cancel
	 * just show a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(CPMakeMoneyDetailActivity.this,
					" 分享成功,您可到个人中心查看分红积分!", Toast.LENGTH_SHORT).show();
			makeMoney(2);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(CPMakeMoneyDetailActivity.this, " 分享失败啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(CPMakeMoneyDetailActivity.this, " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes each activity result on to the share API so that a share started from onShare can
		// complete and report back.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}
}
