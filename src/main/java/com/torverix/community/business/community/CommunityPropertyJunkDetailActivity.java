/*
 * Shows one second-hand item: price, struck-through original price, phone, post time, view count,
 * HTML content and a picture slide show. onCreate reads the item id from the intent, and request()
 * then sends two posts. The first is the detail query, keyed by the current community's type id
 * and the item id; the second is a view-count call keyed by the item id. Only the detail reply is
 * parsed, and the first entry of its data fills the views.
 */
package com.torverix.community.business.community;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.bean.community.BaseJunkDetailBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧货市场详情
 */
public class CommunityPropertyJunkDetailActivity extends BaseActivity{
	@ViewInject(R.id.ll_head)
	RelativeLayout ll_head;
	@ViewInject(R.id.slideview)
	SlideShowView slideview;
	@ViewInject(R.id.detail_price)
	TextView detail_price;
	@ViewInject(R.id.detail_yuanjia)
	TextView detail_yuanjia;
	@ViewInject(R.id.detail_phone)
	TextView detail_phone;
	@ViewInject(R.id.detail_time)
	TextView detail_time;
	@ViewInject(R.id.detail_look)
	TextView detail_look;
	@ViewInject(R.id.detail_content)
	TextView detail_content;

	private List<ImageSlideBean> list_img;
	/**
	 * Replaced in initViews by the "id" extra from the list screen; request() must run after
	 * initViews so that it sends this value.
	 */
	String id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_property_junk_detail);
		ViewUtils.inject(this);
		initViews();
		showPb();
		request();
	}
	
	private void request() {
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_PROPERTYJUNK_DETAIL, AppDataManager.getInstance().currentComLocationResBean.type.id,id);
		MyHttpPost.getHttp(this, handler, "http://community-api.example/index.php/app/index/VintageContent", params, MyConfig.CODE_PROPERTYJUNK_DETAIL);
		RequestParams params_look = MyHttpParams.setParams(MyHttpConfig.INTERFACE_JUNK_LOOK, id);
		// This reply has no case in the handler and only reaches cancelPb.
		MyHttpPost.getHttp(this, handler, "http://community-api.example/index.php/app/index/BrowseVolume", params_look, MyConfig.CODE_JUNK_LOOK);
	}
	

	private void initViews() {
		initPb("");
		setHead(ll_head);
		setLeft(true);
		setTitle("旧货市场");
		
		id = getIntent().getStringExtra("id");
		
		list_img = new ArrayList<ImageSlideBean>();
	}
	//设置幻灯片
	private void setSlideView(List<String> list){
		// Wraps each picture URL string in an ImageSlideBean with only picurl set, because the
		// slide view takes beans; for example, three URLs give three slides in the same order.
		list_img.clear();
		for(int i = 0;i<list.size();i++){
			ImageSlideBean bean =  new ImageSlideBean();
			bean.picurl = list.get(i);
			list_img.add(bean);
		}
		slideview.setImgUrl(list_img);
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for both replies, so whichever arrives first hides the progress indicator.
			cancelPb();
			switch (msg.what) {
			//旧货市场详情
			case MyConfig.CODE_PROPERTYJUNK_DETAIL:
				BaseJunkDetailBean bean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseJunkDetailBean.class);
				// Requires a non-empty data list; only its first entry is displayed.
				if(bean!=null&&bean.Result.equals("0")&&bean.data.size()>0){
					detail_price.setText(bean.data.get(0).transferprice+"元");//转让价格
					detail_yuanjia.setText("原价："+bean.data.get(0).originalprice);//原价格
					// Sets the paint flags so the original price is drawn with a line through it.
					detail_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//原价加删除线
					detail_phone.setText("联系电话： "+bean.data.get(0).mobile);//电话
					detail_time.setText("发布时间："+bean.data.get(0).posttime);//发布时间
					detail_look.setText("浏览量："+bean.data.get(0).hits);//浏览数
					// The content is HTML, so it is rendered through Html.fromHtml instead of
					// being shown as raw text.
					detail_content.setText(Html.fromHtml(bean.data.get(0).content));//内容
					//幻灯片
					setSlideView(bean.data.get(0).picarr);
				}
				break;

			}
		}
	};

}
