/*
 * Lists the financial products of one category and pages through them: pull down to reload, pull
 * up to load more. The category id arrives as the "id" intent extra and is sent, with the page
 * number as text, in each POST. The handler appends each successful page to list, which the
 * CurrencyAdapter shares, and clears the list first when page is 1. A search menu in the title bar
 * and a row tap both open other activities, carrying this category id or the tapped product's
 * title and id.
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
import com.torverix.community.adapter.CurrencyAdapter;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.earn.BaseEarnMoreBean;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;
import java.util.List;

/** 金融理财产品列表页面 **/
public class CPFinanceProductListActivity extends BaseTitleBarActivity implements SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.financetypelist_lv)
	ListView financetypelist_lv;
	
	private String id;
	private int page = 1;
	
	CurrencyAdapter adapter;
	List<EarnMoreBean> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cp_financetypelist);
		ViewUtils.inject(this);
		initViews();
		showPb();
		request();
	}
	private void initViews(){
		initPb("");
		setAppTitle();
		id = getIntent().getStringExtra("id");
		// BOTH enables both pull-down and pull-up, and onRefresh tells the two apart by direction.
		refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refresh.setOnRefreshListener(this);
		list = new ArrayList<>();
		adapter = new CurrencyAdapter(this,list);
		adapter.setIsshowright(false);
		financetypelist_lv.setAdapter(adapter);
		
	}
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getStringExtra("titleid"));
		FMenu menu = new FMenu();
		menu.setShowAsAction(true);
		menu.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
		// The listener reads id only when the icon is tapped, so it sees the value initViews sets
		// after setAppTitle returns. Integer.parseInt throws NumberFormatException unless id is a
		// decimal integer string.
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CPFinanceProductListActivity.this, SearchActivity.class);
				intent.putExtra("cid", Integer.parseInt(id));
				startActivity(intent);
			}
		});
		ArrayList<FMenu> menus = new ArrayList<FMenu>();
		menus.add(menu);
		getTitleBar().setMenus(menus);
	}
	private void request(){
		// Parameters go in this order: interface constant, category id, then page as text, e.g.
		// "2" for the second page.
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_FINANCE_PRODUCT_LIST,id,page+"");
		MyHttpPost.getHttp(this, handler, "http://app.example/index.php/app/index/financialList", params, MyConfig.CODE_FINANCE_PRODUCT_LIST);
	}
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
	        page = 1;
	    } else {
	    	// The handler steps page back when a later page returns a null or error reply; an
	    	// empty page or a failed request leaves it advanced.
	    	page++;
	    }
		request();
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
			case MyConfig.CODE_FINANCE_PRODUCT_LIST:
				BaseEarnMoreBean baseBean = GsonJsonParser.parseStringToObject((String)msg.obj, BaseEarnMoreBean.class);
				// A null parse result and a non-"0" Result both fall into the failure branch, and
				// that branch shows no toast.
				if (baseBean != null && baseBean.Result.equals("0")) {
					if (page == 1) {
						list.clear();
					}
					list.addAll(baseBean.data);
					adapter.notifyDataSetChanged();
				} else if (page > 1) {
					// On a failed later page, the counter returns to the last page that loaded,
					// e.g. 3 back to 2, so the next pull-up asks for page 3 again.
					page--;
				}
				break;
			default:
				cancelPb();
				break;
			}
		}
	};

	@OnItemClick(R.id.financetypelist_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens CPDeatilActivity with the product title as the string "titleid", its id, and the
		// finance title resource id as "typeid".
		startNewActivity(new Intent(this, CPDeatilActivity.class)
				.putExtra("titleid", list.get(position).title)
				.putExtra("id", list.get(position).id)
				.putExtra("typeid", R.string.cp_title_finance));
	}
}
