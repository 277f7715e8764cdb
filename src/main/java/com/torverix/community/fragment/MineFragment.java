/*
 * Shows the "mine" tab: a profile header that switches between logged-in and logged-out layouts, a
 * daily sign-in button, and rows that open web pages, the login screen or other screens. Every
 * onResume re-checks login state. When logged in, it posts a user-content request, and the shared
 * handler saves the returned user in AppDataManager before filling the header from it. A sign-in
 * post is always followed by a fresh user-content request, so the header picks up the new sign-in
 * state. The customer-service phone number is fetched once in initViews and read back from its
 * TextView when that row is tapped.
 */
package com.torverix.community.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.other.BaseUserBean;
import com.torverix.community.bean.other.CommonBean;
import com.torverix.community.bean.other.UserBean;
import com.torverix.community.business.accountcenter.AccountCenterActivity;
import com.torverix.community.business.appsettings.AppSettingsActivity;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.mine.FeedBackActivity;
import com.torverix.community.business.mine.MyCollectsActivity;
import com.torverix.community.business.other.ManEWebActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.widget.CustomDialog;
import com.torverix.community.widget.FMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MineFragment extends BaseFragment {
	@ViewInject(R.id.loginedLay)
	LinearLayout loginedLay;
	@ViewInject(R.id.unloginLay)
	LinearLayout unloginLay;

	@ViewInject(R.id.myHeadImg)
	ImageView myHeadImg;
	@ViewInject(R.id.loginRegisterTv)
	TextView loginRegisterTv;
	@ViewInject(R.id.nicknameTv)
	TextView nicknameTv;
	@ViewInject(R.id.accountIdTv)
	TextView accountIdTv;

	@ViewInject(R.id.bonusPointsTv)
	TextView bonusPointsTv;
	@ViewInject(R.id.dailySignInTv)
	TextView dailySignInTv;
	@ViewInject(R.id.monneyCountTv)
	TextView monneyCountTv;
	@ViewInject(R.id.referralsNumTv)
	TextView referralsNumTv;
	@ViewInject(R.id.referralsLay)
	RelativeLayout referralsLay;

	@ViewInject(R.id.accountLay)
	RelativeLayout accountLay;
	@ViewInject(R.id.collectsLay)
	RelativeLayout collectsLay;
	@ViewInject(R.id.customerServiceLay)
	RelativeLayout customerServiceLay;
	@ViewInject(R.id.customerPhoneNumTv)
	TextView customerPhoneNumTv;

	@ViewInject(R.id.feedbackLay)
	RelativeLayout feedbackLay;
	@ViewInject(R.id.aboutUsLay)
	RelativeLayout aboutUsLay;
	@ViewInject(R.id.productIntroLay)
	RelativeLayout productIntroLay;
	@ViewInject(R.id.pointsRuleLay)
	RelativeLayout pointsRuleLay;
	@ViewInject(R.id.ReferralCode)
	LinearLayout ReferralCode;

	/**
	 * Holds the fragment arguments after onCreate, but most navigation branches replace it with a
	 * new empty Bundle. After the first such click it no longer holds the original arguments.
	 */
	private Bundle bundle = null;
	/**
	 * Supplies the display options, built around the default head drawable, that are passed to the
	 * base class's mImageLoader whenever the avatar is drawn or cleared.
	 */
	private MyImageLoader myImageLoader = null;

	/**
	 * Stores the given bundle as the fragment arguments, which onCreate then copies into the
	 * bundle field.
	 */
	public static MineFragment newInstance(Bundle bundle) {
		MineFragment fragment = new MineFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	public MineFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built with the no-arg constructor rather than
		// newInstance; bundle then stays null.
		if (getArguments() != null) {
			bundle = getArguments();
		}
		myImageLoader = new MyImageLoader(R.drawable.user_head_default);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		View view = inflater.inflate(R.layout.fragment_my, null);
		// Binds the @ViewInject fields and the @OnClick handler to this view; every field and
		// click target is unset until this runs.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initViews() {
		setAppTitle();
		initPb("");
		// The customer-service number is requested only here, not on resume, so the phone row
		// keeps the last fetched value for the life of the view.
		requestCustomerNum();
	}

	private void setWidgetData() {
		judgeIfLogin();
	}

	/**
	 * 判断是否登录
	 */
	private void judgeIfLogin() {
		boolean isLogin = WelApplication.getInstance().isLogin();
		if (isLogin) {
			loginedLay.setVisibility(View.VISIBLE);
			unloginLay.setVisibility(View.GONE);
			ReferralCode.setVisibility(View.VISIBLE);
			// userRequest dereferences the cached user's id, so a cached UserBean must exist
			// whenever isLogin is true.
			userRequest();
		} else {
			unloginLay.setVisibility(View.VISIBLE);
			loginedLay.setVisibility(View.GONE);
			ReferralCode.setVisibility(View.GONE);
			setUnLoginedData();
		}
	}

	/**
	 * Fills the header from the cached user; a null user leaves every view unchanged. When sign
	 * equals "1", the button is disabled and shows the day count. For example, signday "5" gives
	 * the have_signed_in text followed by "5天". Any other value re-enables the button.
	 */
	private void setLoginedData() {
		UserBean userBean = AppDataManager.getInstance().getUserInfo();
		if (userBean != null) {
			mImageLoader.displayImage(userBean.face, myHeadImg,
					myImageLoader.options);
			nicknameTv.setText(userBean.username);
			accountIdTv.setText(userBean.id);
			bonusPointsTv.setText(userBean.expval);
			monneyCountTv.setText("￥" + userBean.money);
			referralsNumTv.setText(userBean.sum + "人");
			if (userBean.sign.equals("1")) {// 已签到
				String day = userBean.signday + "天";
				dailySignInTv.setText(getString(R.string.have_signed_in) + day);
				dailySignInTv.setEnabled(false);
			} else {// 未签到
				dailySignInTv.setText(getString(R.string.sign_in_daily));
				dailySignInTv.setEnabled(true);
			}
		}
	}

	private void setUnLoginedData() {
		// Clears the avatar by passing an empty URI, relying on the options built with the default
		// head drawable.
		mImageLoader.displayImage("", myHeadImg, myImageLoader.options);
		referralsNumTv.setText("");
	}

	/**
	 * Casts the host to BaseTitleBarActivity, so the fragment only works inside that kind of
	 * activity. It hides the back icon, sets the tab title and adds one settings menu item.
	 */
	private void setAppTitle() {
		((BaseTitleBarActivity) getActivity()).getTitleBar().showBackIcon(
				false);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setLogo(-1);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(
				R.string.tab_mine);
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		menuAsAction.setMenuIcon(getResources().getDrawable(
				R.drawable.setting_icon));
		menuAsAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu opens settings when logged in and login otherwise. Both are started for
				// a result so that onActivityResult can refresh the header after a logout or
				// login.
				if (WelApplication.getInstance().isLogin()) {
					Intent intent = new Intent(getActivity(),
							AppSettingsActivity.class);
					bundle = new Bundle();
					intent.putExtras(bundle);
					startActivityForResult(intent,
							AppSettingsActivity.REQUEST_CODE_LOGOUT);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					bundle = new Bundle();
					intent.putExtras(bundle);
					startActivityForResult(intent,
							LoginActivity.REQUEST_CODE_LOGIN);
				}
			}
		});
		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		((BaseTitleBarActivity) getActivity()).getTitleBar()
				.setMenus(menuArrayList);
	}

	/**
	 * A single handler for every clickable row, dispatched on the view id.
	 */
	@OnClick({ R.id.loginRegisterTv, R.id.dailySignInTv, R.id.referralsLay,
			R.id.collectsLay, R.id.accountLay, R.id.customerServiceLay,
			R.id.feedbackLay, R.id.aboutUsLay, R.id.productIntroLay,
			R.id.pointsRuleLay, 2131296547, R.id.ReferralCode })
	public void onMyClick(View v) {
		switch (v.getId()) {
		case R.id.loginRegisterTv:// 登录/注册
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, LoginActivity.REQUEST_CODE_LOGIN);
			break;
		case R.id.dailySignInTv:// 每日签到
			// Sign-in needs the cached user's id; a tap with no cached user is ignored.
			UserBean userBean = AppDataManager.getInstance().getUserInfo();
			if (userBean != null) {
				signInRequest(userBean.id);
			}
			break;
		case R.id.referralsLay:// 下线人数
			Intent referralsIntent = new Intent(getActivity(),
					ManEWebActivity.class);
			bundle = new Bundle();
			bundle.putString("key_url_type", "type_url");
			bundle.putString("key_url",
					"http://api.example/index.php/app/index/OffLineNumber");
			bundle.putString("web_title", "下线人数");
			referralsIntent.putExtras(bundle);
			((BaseTitleBarActivity) getActivity())
					.startActivity(referralsIntent);
			break;
		case R.id.collectsLay:// 我的收藏
			// Collections, account center and feedback are gated the same way: logged-in users go
			// straight to the screen, and others are sent to login for a result.
			if (WelApplication.getInstance().isLogin()) {
				Intent collectsIntent = new Intent(getActivity(),
						MyCollectsActivity.class);
				bundle = new Bundle();
				collectsIntent.putExtras(bundle);
				((BaseTitleBarActivity) getActivity())
						.startNewActivity(collectsIntent);
			} else {
				Intent collectsIntent = new Intent(getActivity(),
						LoginActivity.class);
				bundle = new Bundle();
				collectsIntent.putExtras(bundle);
				startActivityForResult(collectsIntent,
						LoginActivity.REQUEST_CODE_LOGIN);
			}
			break;
		case R.id.accountLay:// 账户中心
			if (WelApplication.getInstance().isLogin()) {
				Intent accountIntent = new Intent(getActivity(),
						AccountCenterActivity.class);
				bundle = new Bundle();
				accountIntent.putExtras(bundle);
				((BaseTitleBarActivity) getActivity())
						.startNewActivity(accountIntent);
			} else {
				Intent collectsIntent = new Intent(getActivity(),
						LoginActivity.class);
				bundle = new Bundle();
				collectsIntent.putExtras(bundle);
				startActivityForResult(collectsIntent,
						LoginActivity.REQUEST_CODE_LOGIN);
			}
			break;
		case R.id.customerServiceLay:// 客服
			// The number is whatever the customer-service response wrote into the TextView. Before
			// that response arrives the text is empty and only a toast is shown.
			final String phoneNumer = customerPhoneNumTv.getText().toString();
			if (!TextUtils.isEmpty(phoneNumer)) {
				CustomDialog mCustomDialog = new CustomDialog(getActivity(),
						phoneNumer, null, getString(R.string.call),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// ACTION_DIAL opens the dialer with the number filled in but does
								// not place the call, so no call permission is needed.
								Intent mIntent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + phoneNumer));
								startActivity(mIntent);
							}
						}, getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				mCustomDialog.show();
			} else {
				Util.getInstance().showToast("无客服电话");
			}
			break;
		case R.id.feedbackLay:// 意见反馈
			if (WelApplication.getInstance().isLogin()) {
				Intent feedbackIntent = new Intent(getActivity(),
						FeedBackActivity.class);
				bundle = new Bundle();
				feedbackIntent.putExtras(bundle);
				((BaseTitleBarActivity) getActivity())
						.startNewActivity(feedbackIntent);
			} else {
				Intent collectsIntent = new Intent(getActivity(),
						LoginActivity.class);
				bundle = new Bundle();
				collectsIntent.putExtras(bundle);
				startActivityForResult(collectsIntent,
						LoginActivity.REQUEST_CODE_LOGIN);
			}
			break;
		case R.id.aboutUsLay:// 关于我们
			Intent aboutUsIntent = new Intent(getActivity(),
					ManEWebActivity.class);
			bundle = new Bundle();
			bundle.putString("key_url_type", "type_url");
			bundle.putString("key_url",
					"http://api.example/index.php/app/index/about");
			bundle.putString("web_title",
					getString(R.string.about_us));
			aboutUsIntent.putExtras(bundle);
			((BaseTitleBarActivity) getActivity())
					.startNewActivity(aboutUsIntent);
			break;
		case R.id.productIntroLay:// 产品介绍
			Intent productIntroIntent = new Intent(getActivity(),
					ManEWebActivity.class);
			bundle = new Bundle();
			bundle.putString("key_url_type", "type_url");
			bundle.putString("key_url",
					"http://api.example/index.php/app/index/productIntroduction");
			bundle.putString("web_title",
					getString(R.string.product_intro));
			productIntroIntent.putExtras(bundle);
			((BaseTitleBarActivity) getActivity())
					.startNewActivity(productIntroIntent);
			break;
		case R.id.pointsRuleLay:// 积分规则
			Intent pointsRuleIntent = new Intent(getActivity(),
					ManEWebActivity.class);
			bundle = new Bundle();
			bundle.putString("key_url_type", "type_url");
			bundle.putString("key_url",
					"http://api.example/index.php/app/index/IntegralRule");
			bundle.putString("web_title", "积分规则");
			pointsRuleIntent.putExtras(bundle);
			((BaseTitleBarActivity) getActivity())
					.startActivity(pointsRuleIntent);
			break;
		case R.id.ReferralCode:// 邀请码
			Intent ReferralCodeIntent = new Intent(getActivity(),
					ManEWebActivity.class);
			bundle = new Bundle();
			bundle.putString("key_url_type", "type_url");
			// The current user's id is appended as the uid query parameter. This dereferences the
			// cached user, which is expected to exist because the row is visible only when logged
			// in.
			bundle.putString(
					"key_url",
					"http://api.example/index.php/app/index/inviteCode"
							+ "?uid="
							+ (AppDataManager.getInstance().getUserInfo()).id);
			bundle.putString("web_title", "邀请码");
			ReferralCodeIntent.putExtras(bundle);
			((BaseTitleBarActivity) getActivity())
					.startActivity(ReferralCodeIntent);
			break;
		}
	}

	/**
	 * 签到的调用接口
	 */
	private void signInRequest(String uid) {
		RequestParams requestParams = MyHttpParams.setParams(
				MyHttpConfig.COMMON_REQUEST, uid);
		MyHttpPost.getHttp(getActivity(), handler,
				"http://api.example/index.php/app/index/signin", requestParams,
				MyConfig.CODE_SIGNIN_DAIRLY);
	}

	/**
	 * 用户内容接口
	 */
	private void userRequest() {
		RequestParams requestParams = MyHttpParams.setParams(
				MyHttpConfig.COMMON_REQUEST,
				AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(getActivity(), handler,
				"http://api.example/index.php/app/index/userContent", requestParams,
				MyConfig.CODE_USER_CONTENT);
	}

	/**
	 * 客服调用接口
	 */
	private void requestCustomerNum() {
		showPb();
		RequestParams params = new RequestParams();
		MyHttpPost.getHttp(getActivity(), handler,
				"http://api.example/index.php/app/index/CustomerService", params,
				MyConfig.CODE_CUSTOMER_SERVICE);
	}

	/**
	 * Receives every HTTP response from MyHttpPost. msg.what identifies the request code and
	 * msg.obj carries the raw response string, which is parsed with Gson.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cancelled for every message, including user-content and sign-in replies that never
			// called showPb.
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_USER_CONTENT:// 用户内容
				BaseUserBean baseUserBean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseUserBean.class);
				// A Result of "0" counts as success. On success with data, the user id, login
				// flag, preference copy and in-memory user are all updated before the header is
				// drawn.
				if (baseUserBean != null && baseUserBean.Result.equals("0")) {
					if (baseUserBean.data != null) {
						UserBean userBean = baseUserBean.data;
						AppDataManager.getInstance().saveUserId(userBean.id);
						AppDataManager.getInstance().setIsLogin(true, userBean.id);
						AppDataManager.getInstance().saveUserToPref(userBean);
						AppDataManager.getInstance().setUserInfo(userBean);
					}
				}
				// Runs even when parsing fails or Result is not "0", so the header then shows
				// whatever user is already cached.
				setLoginedData();
				break;
			case MyConfig.CODE_SIGNIN_DAIRLY:// 签到
				CommonBean commonBean1 = GsonJsonParser
						.parseStringToObject((String) msg.obj, CommonBean.class);
				if (commonBean1 != null && commonBean1.Result.equals("0")) {
					// Records today's date against the current user's id so the sign-in can be
					// looked up later per user.
					String todaydate = Util.getInstance().getTodayDate();
					AppDataManager.getInstance().setSignedInDate(
							AppDataManager.getInstance().getUserInfo().id,
							todaydate);
					// Shows the signed-in text right away. The userRequest below then replaces it
					// with the day count once fresh user content arrives.
					dailySignInTv.setText(getString(R.string.have_signed_in));
					Util.getInstance().showToast(commonBean1.data + "");
				} else if (commonBean1 != null) {
					Util.getInstance().showToast(commonBean1.Message + "");
				}
				// Called for success, failure and a null parse alike, so the header always resyncs
				// with the server after a sign-in attempt.
				userRequest();
				break;
			case MyConfig.CODE_CUSTOMER_SERVICE:// 客服
				CommonBean commonBean = GsonJsonParser
						.parseStringToObject((String) msg.obj, CommonBean.class);
				if (commonBean != null && commonBean.Result.equals("0")) {
					if (commonBean.data != null) {
						// On success the returned data string is the phone number that the
						// customer-service click reads back from this view.
						customerPhoneNumTv.setText(commonBean.data);
					}
				} else if (commonBean != null) {
					Util.getInstance().showToast(commonBean.Message + "");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both a successful login and a confirmed logout re-run judgeIfLogin to swap the layouts.
		// Non-OK results are ignored here, though onResume still refreshes the header when the
		// fragment becomes visible again.
		if (requestCode == LoginActivity.REQUEST_CODE_LOGIN
				&& resultCode == Activity.RESULT_OK) {
			judgeIfLogin();
		}
		if (requestCode == AppSettingsActivity.REQUEST_CODE_LOGOUT
				&& resultCode == Activity.RESULT_OK) {
			judgeIfLogin();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes login state and user data on every resume, including the return from any
		// screen opened here.
		setWidgetData();
		// Starts page tracking for this fragment; onPause ends it, so the two calls stay paired.
		MobclickAgent.onPageStart("MineFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page tracking started in onResume.
		MobclickAgent.onPageEnd("MineFragment");
	}
}
