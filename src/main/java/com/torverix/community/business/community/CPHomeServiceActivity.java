/*
 * Shows a banner slideshow above a grid of service types, both filled from one POST that has no
 * parameters. The handler stops any refresh spinner and the progress indicator, then parses the
 * reply. When Result is "0", it gives the banner data to the slideshow and replaces the grid's
 * contents; any other Result toasts the server message. A pull repeats the same request, and
 * tapping a grid cell opens the provider list for that type.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.HomeServiceAdapter;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.community.BaseHomeServiceBean;
import com.torverix.community.bean.community.HomeServiceGVBean;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;
import java.util.List;

/** 附近服务首页 **/
public class CPHomeServiceActivity extends BaseTitleBarActivity implements SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.homeservice_gv)
	GridView homeservice_gv;
	@ViewInject(R.id.slideview)
	SlideShowView slideview;
	
	HomeServiceAdapter adapter;
	/**
	 * Shared with HomeServiceAdapter. The handler clears and refills it in place, so each reply
	 * replaces the whole grid instead of adding a page.
	 */
	private List<HomeServiceGVBean> list_bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cp_homeservice);
		ViewUtils.inject(this);
		initViews();
		showPb();
		requestList();
	}
	private void initViews() {
		initPb("");
		setAppTitle();
		
		// No direction is set here, so SwipyRefreshLayout's own default decides which pulls reach
		// onRefresh.
		refresh.setOnRefreshListener(this);
		list_bean = new ArrayList<>();
		adapter = new HomeServiceAdapter(this,list_bean);
		homeservice_gv.setAdapter(adapter);
	}
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getIntExtra("titleid", 0));
		FMenu menu = new FMenu();
		menu.setShowAsAction(true);
		menu.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CPHomeServiceActivity.this, SearchActivity.class);
				// The provider list's search menu sends the same "classid" value, 8.
				intent.putExtra("classid", 8);
				startActivity(intent);
			}
		});
		ArrayList<FMenu> menus = new ArrayList<FMenu>();
		menus.add(menu);
		getTitleBar().setMenus(menus);
	}
	private void requestList(){
		MyHttpPost.getHttp(this, handler, "http://app.example/index.php/app/index/housekeeping", new RequestParams(), MyConfig.CODE_HOMESERVICE);
	}
	/**
	 * The direction is ignored: this screen has no paging, so every pull reloads everything.
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		requestList();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (refresh.isRefreshing()) {
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_HOMESERVICE:
				BaseHomeServiceBean bean = GsonJsonParser.parseStringToObject((String)msg.obj, BaseHomeServiceBean.class);
				// A reply that cannot be parsed leaves the current banner and grid unchanged and
				// shows no message.
				if (bean == null) {
					break;
				}
				if (bean.Result.equals("0")) {
					slideview.setImgUrl(bean.data.banner);
					list_bean.clear();
					list_bean.addAll(bean.data.type);
					adapter.notifyDataSetChanged();
				}else {
					Util.getInstance().showToast(bean.Message);
				}
				break;
			default:
				break;
			}
		}
	};

	@OnItemClick(R.id.homeservice_gv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list screen's title is the type's classname plus the suffix meaning "service list",
		// and the type id goes out as "id".
		startNewActivity(new Intent(this, CPHomeServiceItemActivity.class)
		.putExtra("title", list_bean.get(position).classname+"服务列表")
		.putExtra("id", list_bean.get(position).id));
	}
}
