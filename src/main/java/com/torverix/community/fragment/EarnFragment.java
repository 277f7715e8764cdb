/*
 * Shows the earn categories from the makeMoney endpoint in a list that can be pulled to refresh,
 * and tapping an item opens EarnMoreActivity for that category. initViews sets the title, creates
 * the list and adapter, shows progress and sends the request; the handler then ends both the
 * refresh spinner and the progress before it reads the response. iscp picks the title mode: when
 * true, the back icon shows and the title comes from the "titleid" argument; when false, the tab
 * title shows with a search menu that opens SearchActivity. setIscp only takes effect if it is
 * called before setAppTitle runs.
 */
package com.torverix.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.EarnAdapter;
import com.torverix.community.base.BaseActivity;
import com.torverix.community.base.BaseFragment;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.earn.BaseEarnBean;
import com.torverix.community.bean.earn.EarnBean;
import com.torverix.community.business.earn.EarnMoreActivity;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EarnFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
	public static EarnFragment newInstance(Bundle bundle) {
		EarnFragment fragment = new EarnFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Chooses the title mode in setAppTitle; false unless setIscp changes it.
	 */
	private boolean iscp = false;

	public void setIscp(boolean iscp) {
		this.iscp = iscp;
	}

	/**
	 * Holds the arguments; setAppTitle reads the int "titleid" from it only when iscp is true,
	 * with 0 as the default.
	 */
	Bundle bundle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			bundle = getArguments();

		}
	}

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.earn_lv)
	ListView earn_lv;
	EarnAdapter adapter;
	List<EarnBean> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_earn, null);
		ViewUtils.inject(this, view);

		return view;
	}

	private void setAppTitle() {
		((BaseTitleBarActivity) getActivity()).getTitleBar().showBackIcon(iscp);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setLogo(-1);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setTitle(
				iscp ? bundle.getInt("titleid", 0) : R.string.tab_edianzhuan);
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		// The search icon and its click action are added only in tab mode; in iscp mode the menu
		// entry is added without an icon or listener.
		if (!iscp) {
			menuAsAction.setMenuIcon(getResources().getDrawable(
					R.drawable.search_icon));
			menuAsAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							SearchActivity.class);
					((BaseTitleBarActivity) getActivity())
							.startActivity(intent);
				}
			});
		}
		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		((BaseTitleBarActivity) getActivity()).getTitleBar().setMenus(
				menuArrayList);
	}

	@Override
	protected void initViews() {
		// Order matters here: initPb comes before showPb, and initListView creates the list and
		// adapter before the request whose response fills them.
		setAppTitle();
		initPb("");
		initListView();
		showPb();
		requestList();
	}

	private void initListView() {
		// Any pull direction triggers a full reload; onRefresh ignores the direction.
		refresh.setOnRefreshListener(this);
		list = new ArrayList<EarnBean>();
		adapter = new EarnAdapter(getActivity(), list);
		earn_lv.setAdapter(adapter);
	}

	private void requestList() {
		RequestParams params = new RequestParams();
		MyHttpPost.getHttp(getActivity(), handler,
				"http://community-app.example/index.php/app/index/makeMoney",
				params, MyConfig.CODE_EARN);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Done before the switch, so any message, even one with an unknown what, ends both
			// loading indicators.
			if (refresh.isRefreshing()) {
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			case MyConfig.CODE_EARN:
				BaseEarnBean baseBean = GsonJsonParser.parseStringToObject(
						(String) msg.obj, BaseEarnBean.class);
				if (baseBean != null) {
					// Result "0" replaces the whole list; another result shows the server Message
					// as a toast, and a failed parse changes nothing.
					if (baseBean.Result.equals("0")) {
						list.clear();
						list.addAll(baseBean.data);
						adapter.notifyDataSetChanged();
					} else {
						Util.getInstance().showToast(baseBean.Message + "");
					}
				}
				break;
			}
		}
	};

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		requestList();
	}

	@OnItemClick(R.id.earn_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((BaseActivity) getActivity()).startNewActivity(new Intent(
				getActivity(), EarnMoreActivity.class).putExtra("id",
				list.get(position).id).putExtra("title",
				list.get(position).classname));
	}
	@Override
	public void onResume() {
		super.onResume();
		// This call and onPageEnd in onPause bracket the time the page is visible, for analytics.
		MobclickAgent.onPageStart("EarnFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EarnFragment"); //统计页面
	}
}
