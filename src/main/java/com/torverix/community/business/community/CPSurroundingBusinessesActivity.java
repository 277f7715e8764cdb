/*
 * Shows a pageable list of nearby shops, with a banner slideshow above it, filtered by tag, area
 * and sort order. Each filter change updates one of typeid, areaid or sortid, resets page to 1 and
 * calls request, which posts the filters and current location to the server. The reply comes back
 * to handler tagged LIST_SHOPS_HTTP, which refills the banner and either replaces or extends
 * list_business. The tag bar is rebuilt from the ChannelItem rows marked selected, both at
 * start-up and after the tag editor returns.
 */
package com.torverix.community.business.community;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.CurrencyAdapter;
import com.torverix.community.base.AppDataManager;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.TypeItem;
import com.torverix.community.bean.community.BaseBuisnessBean;
import com.torverix.community.bean.earn.EarnMoreBean;
import com.torverix.community.bean.other.ImageSlideBean;
import com.torverix.community.business.other.SearchActivity;
import com.torverix.community.database.ChannelItem;
import com.torverix.community.fragment.ChooseSortFragment;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpConfig;
import com.torverix.community.http.MyHttpParams;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.interfacer.OnMyClickIndexListener;
import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;
import com.torverix.community.util.Util;
import com.torverix.community.view.SlideShowView;
import com.torverix.community.view.SwipyRefreshLayout;
import com.torverix.community.widget.FMenu;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CPSurroundingBusinessesActivity
 * @Description:精选周边
 * 
 */
public class CPSurroundingBusinessesActivity extends BaseTitleBarActivity
		implements OnMyClickIndexListener,SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.cb_head_tag_add)
	ImageView cb_head_tag_add;
	/**
	 * 添加标签TAG
	 */
	@ViewInject(R.id.cb_head_tag_rg)
	RadioGroup cb_head_tag_rg;
	/** 自定义筛选popwindow */
	ChooseSortFragment fragment_sort;
	/** 店家列表 */
	@ViewInject(R.id.cb_lv)
	ListView cb_lv;
	/** 列表适配器 */
	private CurrencyAdapter adapter_business;
	/**
	 * Backing list shared with adapter_business, so it is filled in place and never reassigned;
	 * item clicks index into it by position.
	 */
	private List<EarnMoreBean> list_business;
	/** 广告轮播 */
	@ViewInject(R.id.sp_slideview)
	SlideShowView sp_slideview;
	/**
	 * Rebuilt from scratch on every successful reply, so the slideshow always shows the latest
	 * page's banners.
	 */
	private List<ImageSlideBean> list_img;
	/** 下拉刷新 */
	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	/** 分页 */
	private int page = 1;
	/** 页面请求返回Handler标识 */
	private final static int LIST_SHOPS_HTTP = 201;
	/** 返回页面标识 */
	private final static int REQUEST_SEARCH = 1;
	/** 筛选pop条件 */
	private static final int POP_TAG_AREA = 1;
	/**
	 * The tag values ChooseSortFragment passes to clickIndex: POP_TAG_AREA selects the area and
	 * POP_TAG_SORT selects the sort order.
	 */
	private static final int POP_TAG_SORT = 2;
	/** 页面传ID */
	private String id = "";
	/** 区域 */
	private String areaid = "";
	/** 分类 */
	private int sortid = 0;
	/** 标签 */
	private String typeid = "";
	/**
	 * 显示标签(头部数据) 数据源
	 */
	List<ChannelItem> list_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, because the @ViewInject fields are
		// looked up in it.
		setContentView(R.layout.activity_cp_surroundingbusinesses);
		ViewUtils.inject(this);
		initViews();
		showPb();
		// The first load runs with page 1 and the first selected tag as typeid, because initViews
		// set typeid just before.
		request();
	}

	/**
	 * 初始化页面 并获取参数
	 */
	private void initViews() {
		initPb("");
		setAppTitle();
		fragment_sort = (ChooseSortFragment) getSupportFragmentManager()
				.findFragmentById(R.id.choose_sort);
		// This activity receives area and sort picks through clickIndex.
		fragment_sort.setListener(this);
		id = getIntent().getStringExtra("id");
		list_show = new ArrayList<ChannelItem>();
		list_show = ChannelItem.find(ChannelItem.class, "selected = ?", "1");
		// The first selected tag is the default filter, which matches the button addHeadTag checks
		// first; with no selected tags the filter is empty.
		typeid = list_show.isEmpty() ? "" : list_show.get(0).tagid;
		// BOTH lets a top pull reload page 1 and a bottom pull load the next page, as onRefresh
		// shows.
		refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refresh.setOnRefreshListener(this);
		list_img = new ArrayList<ImageSlideBean>();// 广告轮播
		list_business = new ArrayList<EarnMoreBean>();
		adapter_business = new CurrencyAdapter(this, list_business);
		cb_lv.setAdapter(adapter_business);
		addHeadTag();
	}

	/**
	 * 设置标题样式
	 */
	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		getTitleBar().setTitle(getIntent().getIntExtra("titleid", 0));

		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		menuAsAction.setMenuIcon(getResources().getDrawable(
				R.drawable.search_icon));
		menuAsAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CPSurroundingBusinessesActivity.this,
						SearchActivity.class);
				intent.putExtra("classid", 5);
				// The search screen gets the current tag names and ids as TypeItems, and its pick
				// comes back to onActivityResult under REQUEST_SEARCH.
				if (list_show != null) {
					ArrayList<TypeItem> typeItems = new ArrayList<TypeItem>();
					for (ChannelItem channelItem : list_show) {
						TypeItem typeItem = new TypeItem(channelItem.name,
								channelItem.tagid);
						typeItems.add(typeItem);
					}
					intent.putParcelableArrayListExtra("tags", typeItems);
				}
				startActivityForResult(intent, REQUEST_SEARCH);
			}
		});

		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		getTitleBar().setMenus(menuArrayList);
	}

	/**
	 * 头部区域动态增减标签
	 */
	@SuppressLint("NewApi")
	private void addHeadTag() {
		// Clearing first lets this run again after the tag editor closes without doubling the
		// buttons.
		cb_head_tag_rg.removeAllViews();

		// One shared params object with weight 1 spreads every button equally across the group's
		// width.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.MATCH_PARENT);
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER_VERTICAL;
		int padding = Util.getInstance().dip2px(this, 10.0f);
		for (int i = 0; i < list_show.size(); i++) {
			RadioButton rb = new RadioButton(this);
			rb.setText(list_show.get(i).name);
			rb.setLayoutParams(params);
			// The button id is its index in list_show, so index 0 is the one checked by default;
			// the tag carries the tagid later used as typeid.
			rb.setId(i);
			rb.setTag(list_show.get(i).tagid);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setTextSize(15.0f);
			if (i == 0) {
				rb.setChecked(true);
			} else {
				rb.setChecked(false);
			}
			rb.setTextColor(getResources().getColorStateList(
					R.drawable.yellow_color));
			rb.setBackgroundResource(R.drawable.bottom_yellow_select);
			rb.setPadding(padding, 0, padding, 0);
			cb_head_tag_rg.addView(rb);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new tag starts again from the first page, as clickIndex and a top refresh do.
					typeid = v.getTag().toString();
					Log.i("ww", "typeid:" + typeid);
					showPb();
					page = 1;
					request();
				}
			});
		}
	}

	/**
	 * 请求页面数据
	 */
	private void request() {
		String wei = "39.916978";
		String jing = "116.397228";
		// Falls back to the fixed coordinates above when no community is selected; otherwise the
		// selected community's own values are sent.
		if (AppDataManager.getInstance().currentComLocationResBean.type != null) {
			wei =AppDataManager.getInstance().currentComLocationResBean.type.wei + "";
			jing =AppDataManager.getInstance().currentComLocationResBean.type.jing + "";
		}
		// The parameters go in this order: page, jing, wei, typeid, areaid, sortid. For example,
		// page 2 and sort 1 are sent as the strings "2" and "1".
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_CP_SURROUNDINGBUSINESSES, page+"", jing,wei,typeid,areaid,sortid+"");
		MyHttpPost.getHttp(this, handler,
				"http://community.example/index.php/app/index/peripheryList",
				params, LIST_SHOPS_HTTP);
	}



	/**
	 * 控件处理以及跳转
	 * 
	 * @param v
	 */
	@OnClick({ R.id.cb_head_tag_add })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.cb_head_tag_add:
			// The result code 100 is what onActivityResult checks before reloading the tag bar.
			startNewActivityForResult(new Intent(this,
					CPBusinessTagAddActivity.class), 100);
			break;
		}
	}

	@Override
	public void clickIndex(int index, int tag) {
		// Any other tag value changes no filter but still reloads from page 1.
		if (tag == POP_TAG_AREA) {
			areaid = fragment_sort.getAreaId(index);
		} else if (tag == POP_TAG_SORT) {
			sortid = index;
		}
		showPb();
		page = 1;
		request();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A top pull restarts at page 1, so the handler replaces the list; any other direction
		// moves to the next page, which the handler appends.
		if (direction == SwipyRefreshLayoutDirection.TOP) {// 顶部刷新
			page = 1;
		} else {// 加载更多
			page++;
		}
		request();
	}

	/**
	 * 店家列表点击事件，跳转
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	@OnItemClick(R.id.cb_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail screen gets the shop's title and id, plus this screen's title resource as
		// typeid.
		startNewActivity(new Intent(this, CPDeatilActivity.class).putExtra(
				"titleid", list_business.get(position).title).putExtra("id",
				list_business.get(position).id).putExtra("typeid",
						R.string.cp_title_surroundingbusinesses));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.e("接收返回", requestCode + "____" + resultCode);
		// The tag editor has closed, so the selected tags are read again, the buttons rebuilt and
		// the filter reset to the first tag before reloading page 1.
		if(requestCode == 100){
			list_show.clear();
			list_show = ChannelItem.find(ChannelItem.class, "selected = ?",
					"1");
			addHeadTag();
			typeid = list_show.isEmpty() ? "" : list_show.get(0).tagid;
			page = 1;
			showPb();
			request();
		}else if(requestCode == REQUEST_SEARCH && resultCode == RESULT_OK){
			// Only a tag already shown in the bar is applied; if no button's tag matches the
			// returned id, nothing is checked and no request is made.
			TypeItem typeItem = data.getParcelableExtra("tag");
			if(cb_head_tag_rg != null){
				int childCount = cb_head_tag_rg.getChildCount();
				for (int i = 0; i < childCount; i++) {
					RadioButton radioButton = (RadioButton) cb_head_tag_rg.getChildAt(i);
					String tag = (String) radioButton.getTag();
					if(typeItem.id.equals(tag)){
						radioButton.setChecked(true);
						typeid = tag;
						page = 1;
						showPb();
						request();
						return;
					}

				}
			}
		}
	}

	/**
	 * 业务逻辑后返回结果集合
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both the pull spinner and the progress bar are stopped before parsing, so they also
			// stop when the reply cannot be parsed.
			if (refresh.isRefreshing()) {// <<<下拉刷新
				refresh.setRefreshing(false);
			}
			cancelPb();
			switch (msg.what) {
			case LIST_SHOPS_HTTP:// 精选周边	
				BaseBuisnessBean beanlist = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseBuisnessBean.class);
				if (beanlist == null) {
					break;
				}
				if (beanlist.Result.equals("0")) {
					int j;
					list_img.clear();
					for (j = 0; j < beanlist.data.banner.size(); j++) {
						ImageSlideBean bean = new ImageSlideBean();
						bean.picurl = beanlist.data.banner.get(j).picurl;
						bean.bannerurl = beanlist.data.banner.get(j).bannerurl;
						list_img.add(bean);
					}
					sp_slideview.setImgUrl(list_img);
					// Page 1 replaces the list; later pages append to it.
					if (page == 1) {
						list_business.clear();
					}
					for (j = 0; j < beanlist.data.list.size(); j++) {
						EarnMoreBean bean = new EarnMoreBean();
						bean.description = beanlist.data.list.get(j).description;
						bean.title = beanlist.data.list.get(j).title;
						bean.id = beanlist.data.list.get(j).id;
						bean.picurl = beanlist.data.list.get(j).picurl;
						bean.distancestr = beanlist.data.list.get(j).distancestr;
						bean.zan = beanlist.data.list.get(j).zan;
						list_business.add(bean);
					}
					adapter_business.notifyDataSetChanged();
					// An empty later page steps page back. For example, if page 3 comes back
					// empty, page returns to 2, so the next bottom pull asks for page 3 again
					// instead of skipping ahead.
					if (beanlist.data.list.size() == 0 && page > 1) {
						page -= 1;
					}
				} else {
					Util.getInstance().showToast(
							beanlist.Message + "");

				}
				break;
			}
		}
	};
}
