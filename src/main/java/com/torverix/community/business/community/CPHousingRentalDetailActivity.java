/*
 * Shows the detail screen of one rental listing, identified by the "id" Intent extra. onCreate
 * injects the views, reads the id and title, shows a progress indicator and posts a detail
 * request. Every server reply comes back through handler, which picks the branch by message code
 * and fills the slideshow, texts, phone number, map location and like or collection state. onClick
 * starts collecting, liking, sharing, the map or a phone call. The "clicked" tag on
 * detail_collection_rl and detail_like_rl is the shared marker: handler sets it and onClick reads
 * it to refuse repeat requests.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.MyLocation;
import com.torverix.community.bean.community.BaseHousingRentalDetailBean;
import com.torverix.community.bean.community.StateBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.other.MyMapDisplayActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class CPHousingRentalDetailActivity extends BaseTitleBarActivity{

	@ViewInject(R.id.slideview)
	SlideShowView slideview;

	@ViewInject(R.id.housingrental_detail_content)
	TextView housingrental_detail_content;//租房详情
	@ViewInject(R.id.housingrental_detail_zhuangxiu)
	TextView housingrental_detail_zhuangxiu;//装修
	@ViewInject(R.id.housingrental_detail_title)
	TextView housingrental_detail_title;//标题

	@ViewInject(R.id.housingrental_detail_price)
	TextView housingrental_detail_price;//价格
	@ViewInject(R.id.housingrental_detail_introduction)
	TextView housingrental_detail_introduction;//简介
	@ViewInject(R.id.housingrental_detail_clicknum)
	TextView housingrental_detail_clicknum;//点击量
	@ViewInject(R.id.housingrental_detail_size)
	TextView housingrental_detail_size;//面积
	@ViewInject(R.id.housingrental_detail_address)
	TextView housingrental_detail_address;//地址
	@ViewInject(R.id.housingrental_detail_time)
	TextView housingrental_detail_time;//发布时间
	
	@ViewInject(R.id.housingrental_detail_acreage)
	TextView housingrental_detail_acreage;//面积

	@ViewInject(R.id.detail_share)
	RelativeLayout detail_share;//分享
	@ViewInject(R.id.detail_like_rl)
	LinearLayout detail_like_rl;//赞
	@ViewInject(R.id.detail_like)
	TextView detail_like;//赞TextView
	@ViewInject(R.id.detail_zan)
	ImageView detail_zan;//赞ImageView
	@ViewInject(R.id.detail_collection_rl)
	RelativeLayout detail_collection_rl;//收藏
	@ViewInject(R.id.detail_collection)
	ImageView detail_collection;//收藏
	@ViewInject(R.id.detail_address)
	TextView detail_address;//地址
	@ViewInject(R.id.detail_call)
	LinearLayout detail_call;//电话

	/**
	 * Stays empty until a detail reply sets it; the call button treats an empty string as having
	 * no number.
	 */
	String phone = "";

	private String id;
	/**
	 * Created in initViews and reused by addSlide, which empties it before each refill.
	 */
	private List<ImageSlideBean> list_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_housingrental_detail);
		ViewUtils.inject(this);
		// Must run before request(), because it reads the id extra that request() sends.
		initViews();
		showPb();
		request();
	}

	/**
	 * 请求数据
	 */
	private void request(){
		// Sends the interface key, the listing id and the current user id; collection() and zan()
		// build the same parameters. The reply reports whether this user has already collected or
		// liked the listing.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_COLLECTION, id,AppDataManager.getInstance().getUserInfo().id);
		// The reply arrives in handler with what set to CODE_HOUSINGRENTAL_DETAIL.
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/SecondHandHouseContent",params,MyConfig.CODE_HOUSINGRENTAL_DETAIL);
	}
	@OnClick({R.id.detail_share,R.id.detail_like_rl,R.id.detail_collection_rl,R.id.detail_address,R.id.detail_call})
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.detail_collection_rl:// 收藏
			// The tag is set either after a successful collect reply or when the detail reply
			// shows the user already collected, so no second request is sent.
			if(detail_collection_rl.getTag() != null && ((String) detail_collection_rl.getTag()).equals("clicked")){
				Util.getInstance().showToast("已经收藏过了!");
			}else{
				// When the user is not logged in, checkLogin opens the login screen and returns
				// false, so nothing is posted.
				if(checkLogin()){
					showPb("正在收藏...");
					collection();
				}
			}
			break;
		case R.id.detail_share:// 分享
			// The board offers four platforms; the chosen one is passed to
			// shareBoardlistener.onclick.
			new ShareAction(CPHousingRentalDetailActivity.this).setDisplayList(
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).
					setContentList(new ShareContent(), new ShareContent()).
					setListenerList(umShareListener, umShareListener).
					setShareboardclickCallback(shareBoardlistener).open();
			break;
		case R.id.detail_like_rl:// 赞
			if(detail_like_rl.getTag() != null && ((String) detail_like_rl.getTag()).equals("clicked")){
				Util.getInstance().showToast("已经赞过了!");
			}else{
				if(checkLogin()){
					showPb("正在点赞...");
					zan();
				}
			}
			break;
		case R.id.detail_address:// 点击地址查看地图
			// The tag holds a MyLocation only after the detail reply's coordinates parsed as
			// numbers; before that, or after a parse failure, it is null.
			MyLocation myLocation = (MyLocation) detail_address.getTag();
			if(myLocation != null){
				Intent intent = new Intent();  
				intent.setClass(this,MyMapDisplayActivity.class);  
				Bundle bundle = new Bundle();  
				bundle.putDouble("latitude", myLocation.latitude);
				bundle.putDouble("longtitude", myLocation.longitude);
				intent.putExtras(bundle);  
				startActivity(intent);  
			}else{
				Util.getInstance().showToast("没有提供经纬度!");
			}
			break;
		case R.id.detail_call: // 拨号
			if(phone.length() > 0){
				Util.getInstance().callPhone(CPHousingRentalDetailActivity.this,phone);
			}else{
				Util.getInstance().showToast("暂未提供电话");
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the share SDK so it can finish the callbacks for a platform app
		// that was opened.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	/** 友盟分享回调 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(CPHousingRentalDetailActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(CPHousingRentalDetailActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(CPHousingRentalDetailActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
	
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		
		@Override
		public void onclick(SnsPlatform snsPlatform,
				SHARE_MEDIA share_media) {
			// Shares fixed text, title and target link to the platform picked on the board, with
			// umShareListener reporting the outcome.
			new ShareAction(CPHousingRentalDetailActivity.this).setPlatform(share_media)
			.setCallback(umShareListener)
			.withText("满E社区分享")
			.withTitle("满意社区服务或产品详情")
			.withTargetUrl("http://www.baidu.com").share();
		}
	};

	/**
	 * 给轮播图添加图片
	 * @param picarr
	 */
	private void addSlide(List<String> picarr) {
		// Emptied first, so a repeated detail reply replaces the images instead of adding to them.
		list_img.clear();
		for(int i = 0 ; i < picarr.size(); i++){
			ImageSlideBean bean = new ImageSlideBean();
			bean.picurl = picarr.get(i);
			list_img.add(bean);
		}

		slideview.setImgUrl(list_img);
	}

	private void initViews(){
		list_img = new ArrayList<ImageSlideBean>();
		initPb("");
		// The listing id used by the detail, collect and like requests.
		id = getIntent().getStringExtra("id");
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getStringExtra("title"));
	}

	private void collection(){//收藏
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_COLLECTION, id,AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/peripheryCollection",params,MyConfig.CODE_COLLECTION);
	}
	private void zan(){//赞
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_COLLECTION, id,AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler, "http://app.community.example/index.php/app/index/peripheryZan",params,MyConfig.CODE_ZAN);
	}

	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismisses the progress indicator for every message, including unknown codes, before
			// any parsing.
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_COLLECTION:// 收藏
				StateBean bean_state = GsonJsonParser.parseStringToObject((String) msg.obj,StateBean.class);
				// A reply that fails to parse ends the branch without a toast.
				if (bean_state == null) {
					break;
				}
				// In this code, a Result of "0" means success; any other value shows the server's
				// Message.
				if (bean_state.Result.equals("0")) {
					Util.getInstance().showToast("收藏成功");
					detail_collection_rl.setTag("clicked");
					detail_collection.setImageResource(R.drawable.five_star_full);
				} else {
					Util.getInstance().showToast(bean_state.Message + "");
				}
				break;
			case MyConfig.CODE_ZAN:// 赞
				StateBean bean_zan = GsonJsonParser.parseStringToObject((String) msg.obj,StateBean.class);
				if (bean_zan == null) {
					break;
				}
				if (bean_zan.Result.equals("0")) {
					detail_like_rl.setTag("clicked");
					// Adds one to the count shown, e.g. "12" becomes "13", instead of fetching the
					// count again. This needs the text to be a whole number, as set from data.zan.
					detail_like.setText(String.valueOf(Integer.parseInt(detail_like.getText()+"") + 1));
				} else {
					Util.getInstance().showToast(bean_zan.Message + "");
				}
				break;
			case MyConfig.CODE_HOUSINGRENTAL_DETAIL:// 获取数据
				BaseHousingRentalDetailBean bean_detail = GsonJsonParser.parseStringToObject((String) msg.obj,BaseHousingRentalDetailBean.class);
				// When parsing fails or Result is not "0", the screen stays empty and no message
				// is shown.
				if (bean_detail != null && bean_detail.Result.equals("0")) {// 成功
					addSlide(bean_detail.data.picarr);
					housingrental_detail_content.setText(Html.fromHtml(bean_detail.data.content));//设置图文展示
					housingrental_detail_zhuangxiu.setText(bean_detail.data.zhuangxiu);//装修
					housingrental_detail_title.setText(bean_detail.data.title);//标题
					housingrental_detail_price.setText(bean_detail.data.yuejg);//月价格
					housingrental_detail_introduction.setText(bean_detail.data.description);//简介
					housingrental_detail_clicknum.setText("点击量"+bean_detail.data.hits);//点击量
					housingrental_detail_size.setText(bean_detail.data.fwmj);//房屋面积
					housingrental_detail_address.setText(bean_detail.data.address);//房屋地址
					housingrental_detail_time.setText("发布时间  "+bean_detail.data.posttime);//发布时间
					detail_address.setText(bean_detail.data.zfdz);//租房地址
					try {
						// If either coordinate is missing or not a number, the exception is only
						// printed and the tag stays null, so a tap on the address shows the
						// no-coordinates toast.
						detail_address.setTag(new MyLocation(Double.parseDouble(bean_detail.data.jing), Double.parseDouble(bean_detail.data.wei)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					phone = bean_detail.data.businessmobile;
					// "1" means this user already collected the listing, so the filled star and
					// the tag are restored.
					if(bean_detail.data.userCollection.equals("1")){
						detail_collection_rl.setTag("clicked");
						detail_collection.setImageResource(R.drawable.five_star_full);
					}
					detail_like.setText(bean_detail.data.zan);//设置赞人数
					// A "1" only sets the tag; the like icon detail_zan is not changed.
					if(bean_detail.data.userzan.equals("1")){//表示已赞
						detail_like_rl.setTag("clicked");
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 判断是否登录，未登录时跳转到登录页
	 */
	private boolean checkLogin(){
		// Returns the login state; when it is false, the login screen is started with an empty
		// bundle and the caller sends no request.
		boolean isLogin = WelApplication.getInstance().isLogin();
		if(!isLogin){
			Intent intent = new Intent(this, LoginActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}
		return isLogin;
	}
}
