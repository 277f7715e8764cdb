/*
 * Shows a grid of earning entries for the category whose id comes in the launching intent, loaded
 * by a POST whose reply returns through handler tagged CODE_EARN_MORE. initViews builds the
 * adapter around list before the first request. handler then refills that same list object and
 * notifies the adapter, so the activity and adapter share it. Pull-to-refresh reruns the same
 * request. A tapped item opens its detail screen only for a logged-in user; otherwise checkLogin
 * opens the login screen.
 */
package com.torverix.community.business.earn;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.EarnMoreListAdapter;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.base.WelApplication;
import com.torverix.community.bean.earn.BaseEarnMoreBean;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.business.community.CPMakeMoneyDetailActivity;
import com.torverix.community.business.logreg.LoginActivity;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多怎么赚钱活动
 */
public class EarnMoreActivity extends BaseTitleBarActivity implements SwipyRefreshLayout.OnRefreshListener{
	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.earn_more_lv)
	GridView earn_more_lv;
	/**
	 * Built once in initViews and never reassigned, because the adapter keeps this same list and
	 * is only told to redraw.
	 */
	EarnMoreListAdapter adapter;
	/**
	 * Holds the entries from the last successful reply; onItemClick indexes it by grid position,
	 * so it must match what the adapter shows.
	 */
	List<EarnMoreBean> list;
	/**
	 * The category id from the intent, sent with every list request and parsed to an int for the
	 * search screen.
	 */
	private String  id;
	/**
	 * Item height passed to the adapter: 4/5 of half the screen width once 30dp has been taken
	 * off.
	 */
	private int viewHeight;
	private ImageView imghelp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_more);
		ViewUtils.inject(this);
		initViews();
	}
	private void initViews(){
		initPb("");
		setAppTitle();
		// Integer maths runs left to right, for example width 1080 and 30dp as 90px give
		// (990/2)*4/5 = 495*4/5 = 396.
		viewHeight = (Util.getInstance().getScreenWidth(this) - Util.getInstance().dip2px(
				EarnMoreActivity.this, 30)) / 2 * 4/5;
		// Read before requestList runs, since both the request and the search menu use it.
		this.id = getIntent().getStringExtra("id");
		refresh.setOnRefreshListener(this);
		
		// The help image starts hidden, and handler shows it only when a reply fails or is not a
		// success.
		imghelp = (ImageView) findViewById(R.id.img_imgHelp);
		imghelp.setVisibility(View.GONE);
		
		list = new ArrayList<EarnMoreBean>();
		adapter = new EarnMoreListAdapter(this, list);
		adapter.setViewheight(viewHeight);
		earn_more_lv.setAdapter(adapter);
		// The progress bar shown here is closed by handler once the first reply arrives.
		showPb();
		requestList();
	}
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getStringExtra("title"));
		
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		menuAsAction.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
		menuAsAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(EarnMoreActivity.this, SearchActivity.class);
					intent.putExtra("type", "zhuanqian");
					// The search screen takes the category as an int, so the string id from the
					// intent is parsed here.
					intent.putExtra("cid", Integer.parseInt(id));
					startActivity(intent);
			}
		});
		
		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		
		getTitleBar().setMenus(menuArrayList);
	}
	
	/**
	 * Used for both the first load and every refresh; the reply reaches handler as a message whose
	 * what is CODE_EARN_MORE.
	 */
	private void requestList(){
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_EARN_MORE, id);
		MyHttpPost.getHttp(this, handler, "http://server.example/index.php/app/index/makeList", params, MyConfig.CODE_EARN_MORE);
	}
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		requestList();
	}
	/**
	 * Runs on the thread that created the activity, so it can touch views directly.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the refresh spinner and the progress bar for every reply, so a failed refresh
			// does not leave either running.
			if (refresh.isRefreshing()) {
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_EARN_MORE:
				BaseEarnMoreBean baseBean = GsonJsonParser.parseStringToObject(
						(String)msg.obj, BaseEarnMoreBean.class);
				// Success means a parsed reply with Result "0"; a null parse or any other code
				// keeps the old items and shows the help image.
				if (baseBean != null && baseBean.Result.equals("0")) {
					// Clearing and refilling in place keeps the adapter's list reference valid,
					// and also drops entries from the earlier load on refresh.
					list.clear();
					list.addAll(baseBean.data);
					adapter.notifyDataSetChanged();
					imghelp.setVisibility(View.GONE);
				} else {
					imghelp.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
	
	/**
	 * The detail screen gets the title, h5 link and id of the bean at the tapped position, not the
	 * row id argument.
	 */
	@OnItemClick(R.id.earn_more_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (checkLogin()) {

			Intent intent = new Intent(EarnMoreActivity.this, CPMakeMoneyDetailActivity.class);
			intent.putExtra("title", list.get(position).title);
			intent.putExtra("url", list.get(position).h5);
			intent.putExtra("id", list.get(position).id);
			startActivity(intent);

		}
	}
	/**
	 * Returns the login state as it stands when called; a logged-out user is sent to the login
	 * screen, and the tap does nothing more.
	 */
	private boolean checkLogin() {
		boolean login = WelApplication.getInstance().isLogin();
		if (!login) {
			Intent fIntent = new Intent(EarnMoreActivity.this, LoginActivity.class);
			Bundle bundle = new Bundle();
			fIntent.putExtras(bundle);
			startActivity(fIntent);
		}
		return login;
	}
}
