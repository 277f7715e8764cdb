/*
 * Shows the detail page of a community product or service item and lets the user collect it, like
 * it, share it, open its map location or call its business number. onCreate injects the annotated
 * views and reads the item id and category from the launching intent in initViews. request then
 * posts to the category's endpoint with a result code, and the shared handler uses that code to
 * pick the JSON bean to parse and fill the views. Collection and like state live in view tags set
 * to "clicked": the handler sets them from server flags, and OnClick checks them to refuse
 * repeats.
 */
package com.torverix.community.business.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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
import com.torverix.community.bean.community.BaseBodyBuidingDetailBean;
import com.torverix.community.bean.community.BaseProductBean;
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
import com.torverix.community.widget.CustomDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/***
 * 社区-产品详情
 *
 */
public class CPDeatilActivity extends BaseTitleBarActivity {

	@ViewInject(R.id.detail_title)
	TextView detail_title;

	@ViewInject(R.id.detail_content)
	TextView detail_content;

	@ViewInject(R.id.detail_zan)
	ImageView detail_zan;

	@ViewInject(R.id.detail_like)
	TextView detail_like;

	@ViewInject(R.id.detail_collection_rl)
	RelativeLayout detail_collection_rl;

	@ViewInject(R.id.detail_like_rl)
	LinearLayout detail_like_rl;

	@ViewInject(R.id.detail_price)
	TextView detail_price;

	@ViewInject(R.id.detail_address)
	TextView detail_address;

	@ViewInject(R.id.detail_share)
	RelativeLayout detail_share;

	@ViewInject(R.id.slideview)
	SlideShowView slideview;

	@ViewInject(R.id.detail_collection)
	ImageView detail_collection;

	/**
	 * Item id from the launching intent's "id" extra; sent with the detail, collection and like
	 * requests.
	 */
	private String id;

	/**
	 * String resource id of the category title, from the "typeid" extra; request switches on it,
	 * and the default 0 matches no case, so no detail request is sent.
	 */
	private int typeid;
	
	/**
	 * Reused by every setSlideView call, which clears and refills it before handing it to the
	 * slideshow.
	 */
	private List<ImageSlideBean> list_img;
	
	/**
	 * Share target link built in initViews, with the current user's id appended as the uid query
	 * parameter.
	 */
	private String fxUrl;
	
	/**
	 * Starts empty, so a call click before the detail arrives shows a toast instead of the dialog;
	 * replaced by businessmobile from the detail response.
	 */
	private String phonenum="";

	/**
	 * Receives every HTTP result with msg.what set to the code passed to MyHttpPost.getHttp and
	 * msg.obj cast to the raw JSON string; the progress bar is cancelled for every message before
	 * any parsing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancelPb();
			switch (msg.what) {
			// Finance and surrounding-business details share one response shape, BaseProductBean;
			// a Result of "0" marks success, and any other value or a failed parse leaves the
			// views unchanged.
			case MyConfig.CODE_FINANCE_PRODUCT_DETAIL://金融
			case MyConfig.CODE_CP_SURROUNDINGBUSINESSES_DETAIL:// 周边商家
				BaseProductBean bean = GsonJsonParser.parseStringToObject(
						(String) msg.obj, BaseProductBean.class);
				if (bean != null && bean.Result.equals("0")) {
					detail_like.setText(bean.data.zan);
					detail_title.setText(bean.data.title);
					String descString = bean.data.content;
					// Every space character is stripped before HTML rendering, e.g. "<p>a b</p>"
					// becomes "<p>ab</p>".
					if (descString.contains(" ")) {
						descString = descString.replaceAll(" ", "");
					}
					detail_content.setText(Html.fromHtml(descString));
					detail_address.setText(bean.data.address);
					// jing and wei are parsed as doubles into a MyLocation kept as the address
					// view's tag; a missing or non-numeric value throws and is printed, and no tag
					// is stored, so a later address click shows the no-coordinates toast.
					try {
						detail_address.setTag(new MyLocation(Double.parseDouble(bean.data.jing), Double.parseDouble(bean.data.wei)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A userCollection of "0" shows the empty star; any other value marks the item
					// as collected by tagging the container "clicked", which blocks a second
					// collection request in OnClick.
					if(bean.data.userCollection.equals("0")) {
						detail_collection.setImageResource(R.drawable.five_star_empty);
					}else {
						detail_collection_rl.setTag("clicked");
						detail_collection.setImageResource(R.drawable.five_star_full);
					}
					// Only "1" marks the item as liked; the tag then makes a like click show a
					// toast instead of posting.
					if(bean.data.userzan.equals("1")){
						detail_like_rl.setTag("clicked");
					}
					setSlideView(bean.data.picarr);
					phonenum = bean.data.businessmobile;
				}
				break;
			case MyConfig.CODE_COLLECTION:
				StateBean bean_state = GsonJsonParser.parseStringToObject(
						(String) msg.obj, StateBean.class);
				if (bean_state == null) {
					break;
				}
				// On success the tag and full star are set locally, so the detail is not reloaded;
				// otherwise the server's Message is shown.
				if(bean_state.Result.equals("0")){
					Util.getInstance().showToast("收藏成功");
					detail_collection_rl.setTag("clicked");
					detail_collection.setImageResource(R.drawable.five_star_full);
				}else {
					Util.getInstance().showToast(bean_state.Message+"");
				}
				break;
			case MyConfig.CODE_ZAN:
				StateBean bean_zan = GsonJsonParser.parseStringToObject(
						(String) msg.obj, StateBean.class);
				if (bean_zan == null) {
					break;
				}
				if(bean_zan.Result.equals("0")){
					detail_like_rl.setEnabled(false);
					detail_like_rl.setTag("clicked");					
					// The shown count is read back from the TextView and incremented, e.g. "12"
					// becomes "13"; disabling the container also stops further clicks on it.
					detail_like.setText(Integer.parseInt(detail_like.getText()+"")+1+"");
				}else {
					Util.getInstance().showToast(bean_zan.Message+"");
				}
				break;
			// These eight categories share the BaseBodyBuidingDetailBean shape and fill the same
			// views as the product case.
			case MyConfig.CODE_BODYBUILDING_DETAIL:
			case MyConfig.CODE_EDUCTION_DETAIL:
			case MyConfig.CODE_RENOVATION_DETAIL:
			case MyConfig.CODE_PET_DETAIL:
			case MyConfig.CODE_HOUSERENT_DETAIL:
			case MyConfig.CODE_INSURANCE_DETAIL:
			case MyConfig.CODE_NEARBYSCENIC_DETAIL:
			case MyConfig.CODE_UNLOCK_DETAIL:
				BaseBodyBuidingDetailBean bean_body = GsonJsonParser.parseStringToObject(
						(String) msg.obj, BaseBodyBuidingDetailBean.class);
				if(bean_body!=null&&bean_body.Result.equals("0")){
					setSlideView(bean_body.data.picarr);
					detail_like.setText(bean_body.data.zan);
					detail_title.setText(bean_body.data.title);
					phonenum = bean_body.data.businessmobile;
					detail_address.setText(bean_body.data.address);
					try {
						detail_address.setTag(new MyLocation(Double.parseDouble(bean_body.data.jing), Double.parseDouble(bean_body.data.wei)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String descString =bean_body.data.content;
					if (descString.contains(" ")) {
						descString = descString.replaceAll(" ", "");
					}
					detail_content.setText(Html.fromHtml(descString));
					
					if(bean_body.data.userCollection.equals("0")) {
						detail_collection.setImageResource(R.drawable.five_star_empty);
					}else {
						detail_collection_rl.setTag("clicked");
						detail_collection.setImageResource(R.drawable.five_star_full);
					}
					if(bean_body.data.userzan.equals("1")){
						detail_like_rl.setTag("clicked");
					}
				}
				break;
			// Home service details use the same bean but set no title text, so the title bar shows
			// only the titleid extra.
			case MyConfig.CODE_HOMESERVER_DETAIL:
				BaseBodyBuidingDetailBean bean_home = GsonJsonParser.parseStringToObject(
						(String) msg.obj, BaseBodyBuidingDetailBean.class);
				if(bean_home!=null&&bean_home.Result.equals("0")){
					setSlideView(bean_home.data.picarr);
					phonenum = bean_home.data.businessmobile;
					detail_like.setText(bean_home.data.zan);
					detail_address.setText(bean_home.data.address);
					try {
						detail_address.setTag(new MyLocation(Double.parseDouble(bean_home.data.jing), Double.parseDouble(bean_home.data.wei)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String descString = bean_home.data.content;
					if (descString.contains(" ")) {
						descString = descString.replaceAll(" ", "");
					}
					detail_content.setText(Html.fromHtml(descString));
					if(bean_home.data.userCollection.equals("0")) {
						detail_collection.setImageResource(R.drawable.five_star_empty);
					}else {
						detail_collection_rl.setTag("clicked");
						detail_collection.setImageResource(R.drawable.five_star_full);
					}
					if(bean_home.data.userzan.equals("1")){
						detail_like_rl.setTag("clicked");
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_detail);
		// Injection must run before initViews and request, which use the @ViewInject fields, and
		// initViews must precede request, which reads id and typeid.
		ViewUtils.inject(this);
		initViews();
		// The progress bar shown here is cancelled by the handler when the response message
		// arrives.
		showPb();
		request();
	}

	 /**
	  * Maps the category in typeid to its detail endpoint and a result code; that code routes the
	  * response in handler to the matching parser. Each branch sends the current user's id except
	  * finance, whose parameters carry only the item id.
	  */
	 private void request() {
	 switch (typeid) {
	 case R.string.cp_title_surroundingbusinesses:
	 RequestParams params_buisness = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_CP_SURROUNDINGBUSINESSES_DETAIL,
	 id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/peripheryContent",
	 params_buisness,
	 MyConfig.CODE_CP_SURROUNDINGBUSINESSES_DETAIL);
	 break;
	 case R.string.cp_title_finance:
	 RequestParams params_finance = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_FINANCE_PRODUCT_DETAIL, id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/financialContet", params_finance,
	 MyConfig.CODE_FINANCE_PRODUCT_DETAIL);
	 break;
	 case R.string.cp_title_bodybuilding:
	 RequestParams params_bodybuilding = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_BODYBUILDING_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/BodybuildingContent",
	 params_bodybuilding,
	 MyConfig.CODE_BODYBUILDING_DETAIL);
	 break;
	 case R.string.cp_title_education:
	 RequestParams params_education = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/educationAndTrainingContent", params_education,
	 MyConfig.CODE_EDUCTION_DETAIL);
	 break;
	 case R.string.cp_title_renovation:
	 RequestParams params_renovation = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/RenovationContent",
	 params_renovation, MyConfig.CODE_RENOVATION_DETAIL);
	 break;
	 case R.string.cp_title_pet:
	 RequestParams params_pet = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/petsContent", params_pet,
	 MyConfig.CODE_PET_DETAIL);
	 break;
	 case R.string.cp_title_houserent:
	 RequestParams params_houserent = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/HouseContent", params_houserent,
	 MyConfig.CODE_HOUSERENT_DETAIL);
	 break;
	 case R.string.cp_title_insurance:
	 RequestParams params_insurance = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/InsuranceContent", params_insurance,
	 MyConfig.CODE_INSURANCE_DETAIL);
	 break;
	 case R.string.cp_title_unlock:
	 RequestParams params_unlock = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/unlockingContent", params_unlock,
	 MyConfig.CODE_UNLOCK_DETAIL);
	 break;
	 case R.string.cp_title_nearbyscenic:
	 RequestParams params_nearbyscenic = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/SurroundingTourismContent",
	 params_nearbyscenic, MyConfig.CODE_NEARBYSCENIC_DETAIL);
	 break;
	 case R.string.cp_title_homeservices:
	 RequestParams params_homeservices = MyHttpParams.setParams(
	 MyHttpConfig.INTERFACE_EDUCTION_DETAIL, id,AppDataManager.getInstance().getUserInfo().id);
	 MyHttpPost.getHttp(this, handler,
	 "http://community-api.example/index.php/app/index/housekeepingContent",
	 params_homeservices, MyConfig.CODE_HOMESERVER_DETAIL);
	 break;
	 }
	 }

	/**
	 * Reads the launch extras and prepares state used later: id and typeid for request, titleid
	 * for the title bar, the image list for setSlideView and the share link.
	 */
	private void initViews() {
		initPb("");
		id = getIntent().getStringExtra("id");
		typeid = getIntent().getIntExtra("typeid", 0);
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getStringExtra("titleid"));
		list_img = new ArrayList<>();
		fxUrl = "http://community-api.example/index.php/app/index/inviteCode?uid="+AppDataManager.getInstance().getUserInfo().id;
	}

	/**
	 * Single handler for the five views bound by the annotation. Collection and like first check
	 * the "clicked" tag, then require login, and send a logged-out user to LoginActivity with an
	 * empty bundle.
	 */
	@OnClick({ R.id.detail_collection_rl, R.id.detail_share,R.id.detail_like_rl,R.id.detail_address,R.id.detail_call })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.detail_collection_rl:
			if(detail_collection_rl.getTag()!=null&&((String)detail_collection_rl.getTag()).equals("clicked")){
				Util.getInstance().showToast("已经收藏过了!");
				return;
			}
			Intent intent;
			boolean isLogin = WelApplication.getInstance().isLogin();
			if (isLogin) {
				// The handler cancels this progress text when the CODE_COLLECTION result arrives.
				showPb("正在收藏...");
				collection();
			} else {
				// 需要登录
				intent = new Intent(this, LoginActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.detail_share:
			// Opens the share board limited to four platforms; the chosen platform is passed to
			// shareBoardlistener.
			new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
            .setShareboardclickCallback(shareBoardlistener)
            .open();
			break;
		case R.id.detail_like_rl:
			if(detail_like_rl.getTag()!=null&&((String)detail_like_rl.getTag()).equals("clicked")){
				Util.getInstance().showToast("已经赞过了!");
				return;
			}
			boolean isLogin1 = WelApplication.getInstance().isLogin();
			if (isLogin1) {
				showPb("正在点赞...");
				zan();
			} else {
			// 需要登录
			intent = new Intent(this, LoginActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			}
			break;
		case R.id.detail_address:
			// The tag is set only by a successful detail parse with numeric coordinates, so it is
			// null before the response or after a parse failure.
			MyLocation myLocation = (MyLocation)detail_address.getTag();
			if(myLocation!=null){
				Intent intent_m = new Intent();
				intent_m.setClass(this, MyMapDisplayActivity.class);
				Bundle bundle = new Bundle();
				// The receiving screen gets the coordinates under these exact keys, with
				// "longtitude" spelled as written.
				bundle.putDouble("latitude", myLocation.latitude);
				bundle.putDouble("longtitude", myLocation.longitude);
				intent_m.putExtras(bundle);
				startActivity(intent_m);
			}else {
				Util.getInstance().showToast("没有提供经纬度!");
			}
			break;
		case R.id.detail_call:
			// Empty until a detail response supplies businessmobile; the confirm button dials
			// through Util, and both buttons dismiss the dialog first.
			if(!TextUtils.isEmpty(phonenum)){
				CustomDialog mCustomDialog = new CustomDialog(this, phonenum, null,
						getString(R.string.call), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Util.getInstance().callPhone(CPDeatilActivity.this,phonenum);
							}
						}, getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				mCustomDialog.show();
			}else {
				Util.getInstance().showToast("暂未提供电话");
			}
			break;
		}
	}
	
	/**
	 * Builds the share once the user picks a platform, using fixed text and title, the app's small
	 * logo decoded from resources, and fxUrl as the link; outcomes go to umShareListener.
	 */
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image = new UMImage(CPDeatilActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.logo_small));
            new ShareAction(CPDeatilActivity.this).setPlatform(share_media)
                    .setCallback(umShareListener)
                    .withText("满E社区分享")
                    .withTitle("满意社区服务或产品详情")
                    .withMedia(image)
                    .withTargetUrl(fxUrl)
                    .share();
        }
    };
	/**
	 * Reports the share outcome with a toast for success, error or cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(CPDeatilActivity.this, " 分享成功,您可到个人中心查看分红积分!", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(CPDeatilActivity.this, " 分享失败啦", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(CPDeatilActivity.this, " 分享取消了", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI, so the share SDK receives the results of the
		// platform screens it launched from here.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Wraps each image URL in an ImageSlideBean, replacing any earlier images; an empty list
	 * leaves the slideshow with no images.
	 */
	private void setSlideView(List<String> list){
		list_img.clear();
		for(int i=0;i<list.size();i++){
			ImageSlideBean bean= new ImageSlideBean();
			bean.picurl = list.get(i);
			list_img.add(bean);
		}
		slideview.setImgUrl(list_img);
	}
	
	/**
	 * Posts the item and user ids; the reply comes back to the handler as CODE_COLLECTION.
	 */
	private void collection() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_COLLECTION, id,AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler, "http://community-api.example/index.php/app/index/peripheryCollection",
				params, MyConfig.CODE_COLLECTION);
	}
	/**
	 * Uses the same parameter builder as collection with a different endpoint; the reply arrives
	 * as CODE_ZAN, where the like count is raised locally.
	 */
	private void zan() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_COLLECTION, id,AppDataManager.getInstance().getUserInfo().id);
		MyHttpPost.getHttp(this, handler, "http://community-api.example/index.php/app/index/peripheryZan",
				params, MyConfig.CODE_ZAN);
	}
}
