/*
 * Shows the detail of one public-welfare item. It reads the id and title from the intent, requests
 * the item with that id, and on a successful reply fills a one-image slideshow, the title, the
 * post time and the HTML body. Only one request is sent, so the handler parses every message as
 * that reply without checking msg.what.
 */
package com.torverix.community.business.community;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.community.BaseManePublicWelfareDetailBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;

import java.util.ArrayList;
import java.util.List;

public class CPManePublicWelfareDetailActivity extends BaseTitleBarActivity {

	@ViewInject(R.id.slideview)
	SlideShowView slideview;
	@ViewInject(R.id.manedetail_time)
	TextView manedetail_time;
	@ViewInject(R.id.manedetail_title)
	TextView manedetail_title;
	@ViewInject(R.id.manedetail_content)
	TextView manedetail_content;
	public String id = "";
	private List<ImageSlideBean> list_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_manepublicwelfare_detail);
		ViewUtils.inject(this);
		initViews();
		// initViews must run first, because it sets the id that request sends and initializes the
		// progress indicator that showPb displays.
		showPb();
		request();
	}

	private void request() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_MANEPUBLICWELFAREDETAIL, id);
		MyHttpPost.getHttp(this, handler,
				"http://app.example/index.php/app/index/publicWelfareContent",
				params, MyConfig.CODE_MANEPUBLICWELFAREDETAIL);
	}

	private void initViews() {
		initPb("");
		id = getIntent().getStringExtra("id");
		getTitleBar().showBackIcon(true);
		// The title comes from the "titleid" extra, not from the server reply.
		getTitleBar().setTitle(getIntent().getStringExtra("titleid"));
		list_img = new ArrayList<ImageSlideBean>();
	}

	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply dismisses the progress indicator, including an unparsable one, which
			// leaves the fields empty.
			cancelPb();
			BaseManePublicWelfareDetailBean bean = GsonJsonParser
					.parseStringToObject((String) msg.obj,
							BaseManePublicWelfareDetailBean.class);
			if (bean == null) {
				return;
			}
			if (bean.Result.equals("0")) {
				// Clearing first keeps the slideshow at exactly one image if a reply is handled
				// more than once.
				list_img.clear();
				ImageSlideBean slidebean = new ImageSlideBean();
				slidebean.picurl = bean.data.picurl;
				list_img.add(slidebean);
				slideview.setImgUrl(list_img);
				manedetail_title.setText(bean.data.title);
				manedetail_time.setText(bean.data.posttime);
				// The body is server HTML passed through Html.fromHtml, so its tags become styled
				// text.
				manedetail_content.setText(Html.fromHtml(bean.data.content));
			} else {
				Util.getInstance().showToast(bean.Message + "");
			}
		};

	};
}
