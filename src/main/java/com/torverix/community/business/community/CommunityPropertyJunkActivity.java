/*
 * Lists second-hand items for the current community in a pull-to-refresh list and leads to the
 * item detail and posting screens. onCreate binds views, shows progress and calls request(); a
 * swipe refresh, or a child screen returning result code 123, calls it again. Each reply reaches
 * `handler`, which stops the spinners and, when Result is "0", replaces the list contents and
 * notifies the adapter. The right header button opens the posting screen when the user is logged
 * in and the login screen otherwise.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.CommunityPropertyJunkAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.community.BaseCommunityPropertyJunkBean;
import com.torverix.community.bean.community.CommunityPropertyJunkBean;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧货市场列表
 */
public class CommunityPropertyJunkActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener{
	@ViewInject(R.id.ll_head)
	RelativeLayout ll_head;
	@ViewInject(R.id.property_junk_lv)
	ListView property_junk_lv;
	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	
	private CommunityPropertyJunkAdapter adapter;
	/**
	 * Shared with the adapter, which is built on this same instance. The list is only cleared and
	 * refilled, never reassigned, so the adapter and the positions used in onItemClick stay in
	 * step.
	 */
	private List<CommunityPropertyJunkBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_property_junk);
		ViewUtils.inject(this);
		initViews();
		showPb();
		request();
	}
	
	private void request() {
		// Reads currentComLocationResBean.type without a null check; the hall fragment only opens
		// this screen after checking that both are set.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_PROPERTYSERVICE, AppDataManager.getInstance().currentComLocationResBean.type.id);
		MyHttpPost.getHttp(this, handler, "http://community-api.example/index.php/app/index/VintageList", params, MyConfig.CODE_PROPERTYJUNK);
	}

	private void initViews() {
		initPb("");
		setHead(ll_head);
		setLeft(true);
		setTitle(R.string.community_propertyhall_junk_list);
		setRight("发布");
		
		list = new ArrayList<CommunityPropertyJunkBean>();
		adapter = new CommunityPropertyJunkAdapter(this, list);
		property_junk_lv.setAdapter(adapter);
		// The activity itself is the refresh listener, so a swipe in either direction triggers the
		// same full reload.
		refresh.setOnRefreshListener(this);
	}
	
	@Override
	protected void onHeadRightClick() {
		super.onHeadRightClick();
		boolean islogin= WelApplication.getInstance().isLogin();
		if(islogin){
			// Request code 123 is used for both child screens, but onActivityResult looks only at
			// the result code.
			startNewActivityForResult(new Intent(this, CommunityPropertyJunkReleaseActivity.class), 123);
		}else{
			startNewActivity(new Intent(this, LoginActivity.class));
		}
		
	}
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		request();
	}
	
	@OnItemClick({R.id.property_junk_lv})
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Passes the tapped item's id under "id", which the detail screen reads in its initViews.
		startNewActivityForResult(new Intent(this, CommunityPropertyJunkDetailActivity.class).putExtra("id", list.get(position).id), 123);
	}
	
	/**
	 * 
	 * 此方法描述的是：从选项中返回时接收返回参数
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child that finishes with result code 123 triggers a reload, whatever the request
		// code.
		if (resultCode == 123) {
			showPb();
			request();
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every reply, so the refresh spinner and progress bar stop even when parsing
			// fails or Result is not "0"; in those cases the displayed list is left unchanged.
			if(refresh.isRefreshing()){
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			// 旧货市场列表
			case MyConfig.CODE_PROPERTYJUNK:
				BaseCommunityPropertyJunkBean bean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseCommunityPropertyJunkBean.class);
				if(bean!=null&&bean.Result.equals("0")){
					list.clear();
					list.addAll(bean.data);
					adapter.notifyDataSetChanged();
				}
				break;

			}
		}
	};
}
