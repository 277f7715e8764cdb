/*
 * Shows a paged list of nearby scenic spots, filtered by a type chosen from radio tabs that are
 * built from a separate type request. onCreate starts the type request and the first list request
 * at the same time. Both replies come back through one Handler, which tells them apart by message
 * code. The shared page and typeid fields decide what each request asks for: tab clicks and top
 * pulls reset page to 1, and bottom pulls advance it. The loaded types are also passed to the
 * search screen.
 */
package com.torverix.community.business.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.torverix.community.R;
import com.torverix.community.adapter.NearbyScenicAdapter;
import com.torverix.community.base.BaseTitleBarActivity;
import com.torverix.community.bean.TypeItem;
import com.torverix.community.bean.community.BaseNearbyScenicBean;
import com.torverix.community.bean.community.BaseNearbyScenicTypeBean;
import com.torverix.community.bean.community.NearbyScenicBean;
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

/**
 * 周边风景
 */
public class CPNearbyScenicActivity extends BaseTitleBarActivity implements
		SwipyRefreshLayout.OnRefreshListener {

	@ViewInject(R.id.refresh)
	SwipyRefreshLayout refresh;
	@ViewInject(R.id.houseingrental_head_tag_rg)
	RadioGroup houseingrental_head_tag_rg;
	NearbyScenicAdapter  adapter;
	@ViewInject(R.id.nearbyscenic_lv)
	ListView nearbyscenic_lv;
	List<NearbyScenicBean> list_bean;
	private int page = 1;
	/**
	 * Type id sent with the first list request, before any tab is clicked; the search menu sends
	 * the same 36 as "cid".
	 */
	private String typeid = "36";
	/**
	 * Name and id pairs for the search screen; addTag appends to this list and never clears it.
	 */
	ArrayList<TypeItem> typeItems=new ArrayList<TypeItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cp_nearbyscenic);
		ViewUtils.inject(this);
		initViews();
		showPb();
		requestType();
		request();
	}

	private void requestType() {
		MyHttpPost.getHttp(this, handler,
				"http://app.community.example/index.php/app/index/SurroundingTourismType",
				new RequestParams(), MyConfig.CODE_NEARBYSCENIC_TYPE);
	}



	/**
	 * Rebuilds the tab row from the server's type list. Each button's view id is its index, and
	 * its tag is the type id that the click listener reads back into typeid. Index 0 starts
	 * checked to match the initial selection.
	 */
	private void addTag(List<BaseNearbyScenicTypeBean.NearbyScenicTypeBean> list) {
		houseingrental_head_tag_rg.removeAllViews();
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
		// Weight 1 on every button splits the row evenly, so three types each take a third of the
		// width.
		params.weight=1;
		for (int i = 0; i < list.size(); i++) {
			typeItems.add(new TypeItem(list.get(i).classname, list.get(i).id));
			RadioButton rb=new RadioButton(CPNearbyScenicActivity.this);
			rb.setText(list.get(i).classname);
			rb.setLayoutParams(params);
			rb.setId(i);
			rb.setTag(list.get(i).id);
			rb.setGravity(Gravity.CENTER);
			rb.setButtonDrawable(android.R.color.transparent);
			rb.setTextSize(15.0f);
			if(i==0){
				rb.setChecked(true);
			}else {
				rb.setChecked(false);
			}
			rb.setTextColor(getResources().getColorStateList(R.drawable.yellow_color));
			rb.setBackgroundResource(R.drawable.bottom_yellow_select);
			houseingrental_head_tag_rg.addView(rb);
			rb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					typeid=v.getTag().toString();
					// a new type starts again from its first page
					page = 1;
					showPb();
					request();
					
				}
			});
		}
	}


	/**
	 * Sends the current page as a string with the current typeid; the reply arrives in handler
	 * under CODE_NEARBYSCENIC.
	 */
	private void request() {
		RequestParams params = MyHttpParams.setParams(
				MyHttpConfig.INTERFACE_NEARBYSCENIC, page + "", typeid);
		MyHttpPost
		.getHttp(
				this,
				handler,
				"http://app.community.example/index.php/app/index/SurroundingTourism",
				params, MyConfig.CODE_NEARBYSCENIC);
	}

	/**
	 * Runs for every reply, so the swipe indicator and progress bar are dismissed by whichever of
	 * the two startup requests returns first.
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
			case MyConfig.CODE_NEARBYSCENIC_TYPE:
				BaseNearbyScenicTypeBean  bean_type = GsonJsonParser
				.parseStringToObject((String) msg.obj,
						BaseNearbyScenicTypeBean.class);
		        // The tabs are built only when the reply parses and Result is "0"; otherwise the
		        // row keeps its layout contents.
		        if (bean_type != null && bean_type.Result.equals("0")) {
			        addTag(bean_type.data);
					}
				break;
			case MyConfig.CODE_NEARBYSCENIC:
				BaseNearbyScenicBean bean = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseNearbyScenicBean.class);
				if (bean != null && bean.Result.equals("0")) {
					// Page 1 replaces the list, later pages append; a null or error reply leaves
					// the list as it was and steps a later page back.
					if (page == 1) {
						list_bean.clear();
					}
					list_bean.addAll(bean.data);
					adapter.notifyDataSetChanged();
				} else if (page > 1) {
					page--;
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Passes the item's title under the "titleid" key and this screen's title string resource as
	 * "typeid" to the detail screen.
	 */
	@OnItemClick(R.id.nearbyscenic_lv)
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startNewActivity(new Intent(CPNearbyScenicActivity.this,
				CPDeatilActivity.class).putExtra("titleid",
				list_bean.get(position).title).putExtra("id",
				list_bean.get(position).id).putExtra("typeid",
				R.string.cp_title_nearbyscenic));
	}

	private void initViews() {
		initPb("");
		setAppTitle();
		list_bean = new ArrayList<NearbyScenicBean>();
		adapter = new NearbyScenicAdapter(this, list_bean);
		nearbyscenic_lv.setAdapter(adapter);
		// BOTH enables pull-down and pull-up; onRefresh tells them apart by direction.
		refresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refresh.setOnRefreshListener(this);
	}

	private void setAppTitle() {
		getTitleBar().showBackIcon(true);
		// The title is a string resource id supplied by the caller; a missing extra gives 0.
		getTitleBar().setTitle(getIntent().getIntExtra("titleid", 0));
		FMenu menuAsAction = new FMenu();
		menuAsAction.setShowAsAction(true);
		menuAsAction.setMenuIcon(getResources().getDrawable(
				R.drawable.search_icon));
		menuAsAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CPNearbyScenicActivity.this,
						SearchActivity.class);
				intent.putExtra("cid", 36);
				// Passes the types loaded so far; if the type reply has not yet arrived, the list
				// is empty.
				intent.putParcelableArrayListExtra("tags", typeItems);
				startActivity(intent);
			}
		});
		ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();
		menuArrayList.add(menuAsAction);
		getTitleBar().setMenus(menuArrayList);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			page = 1;
		} else {

			// Every direction other than TOP counts as loading more, so a bottom pull on page 2
			// requests page 3.
			page++;
		}
		request();

	}

}
