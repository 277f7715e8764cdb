/*
 * Lists the providers for one service type, filtered by area and sort order and paged by pulling.
 * Each request sends the type id, the current community's jing and wei, the page, the area id and
 * the sort id. The filter fragment reports each pick through clickIndex, which resets to page 1
 * and requests again. The handler appends successful pages to list, which HomeServerListAdapter
 * shares, and clears it first on page 1. A failed first page empties the list and toasts the
 * server message, while a failed later page steps back and reports that everything is loaded.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.HomeServerListAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.PopListViewBean;
import com.torverix.community.bean.community.BaseHomeServerListBean;
import com.torverix.community.bean.community.HomeServiceListBean;
import com.torverix.community.bean.home.CommunityTypeBean;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.fragment.ChooseSortFragment;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.interfacer.OnMyClickIndexListener;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.MyConfig;
import com.torverix.community.util.Util;
import com.torverix.community.view.SelectListViewPopupWindow;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;

import java.util.ArrayList;
import java.util.List;

/** 附近服务具体类型 **/
public class CPHomeServiceItemActivity extends BaseTitleBarActivity implements OnMyClickIndexListener,SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.cb_area)
	TextView cb_area;
	@ViewInject(R.id.cb_sort)
	TextView cb_sort;
	@ViewInject(R.id.homeservice_type_lv)
	ListView homeservice_type_lv;
	
	ChooseSortFragment fragment_sort;
    
    SelectListViewPopupWindow pop_sort;
    SelectListViewPopupWindow pop_area;
    
    List<PopListViewBean> list_sort;
    List<PopListViewBean> list_area;
    
    /**
     * The filter fragment passes one of these tags to clickIndex to say which popup the index came
     * from.
     */
    private static final int POP_TAG_SORT = 2;
    private static final int POP_TAG_AREA = 1;
    
    HomeServerListAdapter adapter;
    List<HomeServiceListBean> list;
    
    private String id = "";
    /**
     * Sort choice sent with each request, as the decimal text of the picked index; it starts at
     * "0".
     */
    private String sortid="0";
    private String areaid = "";
    /**
     * Area filter that request actually sends. It stays empty until an area is picked.
     */
    private String areaId = "";
    private int page = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_homeservicetype);
		ViewUtils.inject(this);
		initViews();
		showPb();
		request();
	}
	
	private void request(){
		// jing and wei come from the current community's type when one is set; otherwise the fixed
		// defaults below are sent.
		CommunityTypeBean type = AppDataManager.getInstance().currentComLocationResBean.type;
		String jing = "116.397228";
		String wei = "39.916978";
		if (type != null) {
			 jing = AppDataManager.getInstance().currentComLocationResBean.type.jing;
			 wei = AppDataManager.getInstance().currentComLocationResBean.type.wei;
		}
		// Parameter order is type id, jing, wei, page, area id, sort id. For example, after
		// picking sort index 2 the request sends page "1" and sort "2".
		RequestParams params = MyHttpParams.setParams(MyHttpConfig.INTERFACE_CP_HOMESERVERLIST,id,jing,wei,page+"",areaId,sortid+"");
		MyHttpPost.getHttp(this, handler, "http://app.example/index.php/app/index/housekeepingList", params, MyConfig.CODE_HOMESERVER_LIST);
	}
	private void initViews(){
		initPb("");
		id = getIntent().getStringExtra("id");
		setAppTitle();
		list = new ArrayList<>();
		adapter = new HomeServerListAdapter(this,list);
		homeservice_type_lv.setAdapter(adapter);
		refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refresh.setOnRefreshListener(this);
		// The layout must hold a ChooseSortFragment under choose_sort. Registering this activity
		// as its listener lets the fragment call clickIndex.
		fragment_sort = (ChooseSortFragment) getSupportFragmentManager().findFragmentById(R.id.choose_sort);
		fragment_sort.setListener(this);
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		String titleString = getIntent().getStringExtra("title");
		getTitleBar().setTitle(titleString);
		FMenu menu = new FMenu();
		menu.setShowAsAction(true);
		menu.setMenuIcon(getResources().getDrawable(R.drawable.search_icon));
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CPHomeServiceItemActivity.this, SearchActivity.class);
				intent.putExtra("classid", 8);
				// Integer.parseInt throws NumberFormatException unless the type id is a decimal
				// integer string; the id is read when the icon is tapped.
				intent.putExtra("cid", Integer.parseInt(id));
				startActivity(intent);
			}
		});
		ArrayList<FMenu> menus = new ArrayList<FMenu>();
		menus.add(menu);
		getTitleBar().setMenus(menus);
	}
	
	@Override
	public void clickIndex(int index, int tag) {
			if(tag == POP_TAG_AREA){
				areaId = fragment_sort.getAreaId(index);
			}else if(tag == POP_TAG_SORT){
				sortid=index + "";
			}
			page = 1;
			showPb();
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
			case MyConfig.CODE_HOMESERVER_LIST:
				BaseHomeServerListBean bean = GsonJsonParser.parseStringToObject((String)msg.obj, BaseHomeServerListBean.class);
				if (bean == null) {
					break;
				}
				if (bean.Result.equals("0")) {
					if (page == 1) {
						list.clear();
					}
					list.addAll(bean.data.list);
					adapter.notifyDataSetChanged();
				}else {
					// A failed first page shows an empty list instead of stale rows from an
					// earlier filter. Concatenating with "" turns a null Message into the text
					// "null".
					if (page == 1) {
						list.clear();
						adapter.notifyDataSetChanged();
						Util.getInstance().showToast(bean.Message+"");
					}else{
						// Any failure after the first page is taken as the end of the data, so
						// page goes back, e.g. 4 to 3, and a toast says everything is loaded.
						page--;
						Util.getInstance().showToast("已全部加载!");
					}
						
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
	        page = 1;
	    } else {
	    	page++;
	    }
		request();
	}
	
	@OnItemClick(R.id.homeservice_type_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens CPDeatilActivity with the provider title as the string "titleid", its id, and the
		// home-services title resource id as "typeid".
		startNewActivity(new Intent(this, CPDeatilActivity.class)
		.putExtra("titleid", list.get(position).title)
		.putExtra("id", list.get(position).id).putExtra("typeid", R.string.cp_title_homeservices));
	}
}
