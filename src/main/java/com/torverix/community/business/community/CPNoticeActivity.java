/*
 * Shows the property notice list together with a banner slideshow. Both are fetched at once for
 * the current community, and their replies come back through one Handler. Tapping a notice opens
 * its web page when it has one.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.NoticeAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.community.BaseNoticeBean;
import com.torverix.community.bean.community.NoticeBean;
import com.torverix.community.bean.other.BaseImageSlideBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.other.ManEWebActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业公告
 */
public class CPNoticeActivity extends BaseTitleBarActivity {
	@ViewInject(R.id.notice_lv)
	ListView notice_lv;
	List<NoticeBean> list;
	NoticeAdapter adapter;
	@ViewInject(R.id.community_slide)
	SlideShowView community_slide;
	private List<ImageSlideBean> list_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_notice);
		ViewUtils.inject(this);
		initViews();
		showPb();
		request();
	}

	/**
	 * Both requests reuse one parameter set keyed by the current community's type id.
	 * AppDataManager.currentComLocationResBean must therefore already be set, or building the
	 * parameters fails.
	 */
	private void request() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_NOTICE, AppDataManager.currentComLocationResBean.type.id);
		MyHttpPost
				.getHttp(this, handler,
						"http://app.community.example/index.php/app/index/PropertyNotice",
						params, MyConfig.CODE_NOTICE);
		MyHttpPost
		.getHttp(this, handler,
				"http://app.community.example/index.php/app/index/PropertynoticeBanner",
				params, MyConfig.CODE_NOTICE_SLIDE);
		
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress bar is hidden on whichever reply comes first, not after both.
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_NOTICE:
				BaseNoticeBean bean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseNoticeBean.class);
				// A successful reply replaces the whole list; a null or error reply leaves the old
				// list shown with no message.
				if (bean != null && bean.Result.equals("0")) {
					list.clear();
					list.addAll(bean.data);
					adapter.notifyDataSetChanged();
				}
				break;
			case MyConfig.CODE_NOTICE_SLIDE:
				BaseImageSlideBean baseBean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseImageSlideBean.class);
				// An unparseable banner reply is dropped silently, unlike an error Result, which
				// is shown as a toast.
				if (baseBean == null) {
					break;
				}
				if (baseBean.Result.equals("0")) {
					list_img.clear();
					list_img.addAll(baseBean.data);
					community_slide.setImgUrl(list_img);
				} else {
					// Appending "" makes a null server message display as the text "null" instead
					// of throwing.
					Util.getInstance().showToast(baseBean.Message + "");
				}
				break;
			}
		}
	};

	private void initViews() {
		initPb("");
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(R.string.cp_title_notice);
		list = new ArrayList<NoticeBean>();
		adapter = new NoticeAdapter(this, list);
		notice_lv.setAdapter(adapter);
		list_img = new ArrayList<ImageSlideBean>();
	}

	@OnItemClick(R.id.notice_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the h5 address is used; an entry with a null or empty address gets a toast instead
		// of a web page.
		String url_h5 = list.get(position).h5;

		if(url_h5!=null && url_h5.length()>0){
			Intent intent = new Intent(CPNoticeActivity.this, ManEWebActivity.class);
			Bundle bundle = new Bundle();
			// "type_url" tells the web screen to load key_url as an address.
			bundle.putString("key_url_type", "type_url");
			bundle.putString("key_url", url_h5);
			bundle.putString("web_title", "通知内容");
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			Util.getInstance().showToast("网页地址为空");
		}
	}
}
