/*
 * Shows the finance categories as a list. On create it injects the views, sets the title from the
 * int extra "titleid", shows a progress indicator and posts a request for the categories. The
 * reply comes back through handler, which stops the spinner and progress, parses the JSON and,
 * when Result is "0", refills list_bean, the list the adapter shares; any other Result toasts the
 * server message. Pulling down resets page to 1 and requests again, and tapping a row opens the
 * product list for that category.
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
import com.torverix.community.adapter.FinanceAdapter;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.community.BaseFinanceListBean;
import com.torverix.community.bean.community.FinanceListBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/** 金融分类首页 **/
public class CPFinanceActivity extends BaseTitleBarActivity implements SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.finance_lv)
	ListView finance_lv;
	
	/**
	 * Backing list handed to the adapter in initViews; the handler changes it in place and then
	 * notifies the adapter, so it must not be replaced by a new list.
	 */
	private List<FinanceListBean> list_bean;
	private FinanceAdapter adapter;
	String id = "";
	/**
	 * When this is 1, the handler clears the list before appending the reply.
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cp_finance);
		ViewUtils.inject(this);
		initViews();
		showPb();
		requestlist();
	}
	private void initViews(){
		initPb("");
		setAppTitle();
		
		id = getIntent().getStringExtra("id");
		// Only the pull-down gesture is enabled on this screen.
		refresh.setDirection(SwipyRefreshLayoutDirection.TOP);
		refresh.setOnRefreshListener(this);
		list_bean = new ArrayList<>();
		adapter = new FinanceAdapter(this,list_bean);
		finance_lv.setAdapter(adapter);
	}
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getIntExtra("titleid", 0));
	}
	private void requestlist(){
		MyHttpPost.getHttp(this, handler, "http://app.example/index.php/app/index/financialType", new RequestParams(), MyConfig.CODE_FINANCE_TYPE_LIST);
	}
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
	        page = 1;
	    } 
		requestlist();
	}
	/**
	 * Created as an Activity field, so it is bound to the main thread's looper and its UI updates
	 * run there. It expects the reply text in msg.obj and the request code in msg.what.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (refresh.isRefreshing()) {
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_FINANCE_TYPE_LIST:
				BaseFinanceListBean bean = GsonJsonParser.parseStringToObject((String)msg.obj, BaseFinanceListBean.class);
				if (bean == null) {
					break;
				}
				if (bean.Result.equals("0")) {
					if (page == 1) {
						list_bean.clear();
					}
					list_bean.addAll(bean.data);
					adapter.notifyDataSetChanged();
					// An empty reply past the first page means there is no more data, so page
					// steps back, e.g. from 3 to 2, and a toast says everything is loaded.
					if (bean.data.size() == 0 && page > 1) {
						page--;
						Util.getInstance().showToast("已全部加载!");
					}
				}else {
					Util.getInstance().showToast(bean.Message);
				}
				break;
			default:
				cancelPb();
				break;
			}
		}
	};

	@OnItemClick(R.id.finance_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The category's classname goes out as the string extra "titleid", which the product list
		// reads with getStringExtra for its title.
		startNewActivity(new Intent(this, CPFinanceProductListActivity.class).putExtra("id",list_bean.get(position).id).putExtra("titleid", list_bean.get(position).classname));
	}
}
