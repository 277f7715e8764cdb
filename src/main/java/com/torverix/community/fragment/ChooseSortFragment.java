/*
 * Shows a two-button filter bar: an area list loaded from the server and a fixed sort list.
 * onActivityCreated builds the sort entries from sort_name and posts the area request, whose
 * response reaches the handler on the main thread and fills list_area. Each button opens its own
 * dropdown popup, built on first click and reused after that. A choice in either popup comes back
 * through clickIndex with POP_TAG_AREA or POP_TAG_SORT and is passed on to the listener given to
 * setListener. getAreaId turns an area index back into its server id.
 */
package com.torverix.community.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.torverix.community.R;
import com.torverix.community.bean.PopListViewBean;
import com.torverix.community.bean.community.BaseBuisnessAreaBean;
import com.torverix.community.http.GsonJsonParser;
import com.torverix.community.http.MyHttpPost;
import com.torverix.community.interfacer.OnMyClickIndexListener;
import com.torverix.community.util.MyConfig;
import com.torverix.community.view.SelectListViewPopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseSortFragment extends Fragment implements
		OnMyClickIndexListener {
	@ViewInject(R.id.cb_area)
	TextView cb_area;
	@ViewInject(R.id.cb_sort)
	TextView cb_sort;
	@ViewInject(R.id.cb_area_ll)
	LinearLayout cb_area_ll;
	@ViewInject(R.id.cb_sort_ll)
	LinearLayout cb_sort_ll;

	/**
	 * Empty until an area response with Result "0" arrives; after that, the handler holds one
	 * entry per returned area.
	 */
	List<PopListViewBean> list_area;
	List<PopListViewBean> list_sort;

	/**
	 * Popup choices go to this listener; if it is never set, clickIndex drops them.
	 */
	public void setListener(OnMyClickIndexListener listener) {
		this.listener = listener;
	}

	SelectListViewPopupWindow pop_area;
	SelectListViewPopupWindow pop_sort;
	OnMyClickIndexListener listener;
	/**
	 * Each popup is given one of these tags and hands it back through clickIndex, so the receiver
	 * can tell which list an index belongs to.
	 */
	private static final int POP_TAG_AREA = 1;
	private static final int POP_TAG_SORT = 2;

	/**
	 * Index order here is the index a listener receives with POP_TAG_SORT.
	 */
	private String[] sort_name = { "离我最近", "人气优先" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_choosesort, null);
		// Binds the @ViewInject fields and the @OnClick handler, so none of those fields can be
		// used before this call.
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both lists exist before the request is sent, so the handler's clear/add and the isEmpty
		// check in OnClick always find a list.
		list_area = new ArrayList<PopListViewBean>();
		list_sort = new ArrayList<PopListViewBean>();
		for (int i = 0; i < sort_name.length; i++) {
			PopListViewBean bean = new PopListViewBean();
			bean.name = sort_name[i];
			list_sort.add(bean);
		}
		requestArea();
	}

	private void requestArea() {
		RequestParams params = new RequestParams();
		MyHttpPost.getHttp(getActivity(), handler,
				"http://community-app.example/index.php/app/index/area",
				params, MyConfig.CODE_BUISNESSAREA);
	}

	@OnClick({ R.id.cb_area_ll, R.id.cb_sort_ll })
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.cb_area_ll:
			// Until the area response has filled the list, tapping the area button does nothing.
			if (!list_area.isEmpty()) {
				if (pop_area == null)
					pop_area = new SelectListViewPopupWindow(getActivity(),
							this, list_area, POP_TAG_AREA);
				pop_area.showAsDropDown(cb_area_ll);
			}
			break;
		case R.id.cb_sort_ll:
			// The sort list is fixed and never empty, so no check is needed.
			if (pop_sort == null)
				pop_sort = new SelectListViewPopupWindow(getActivity(), this,
						list_sort, POP_TAG_SORT);
			pop_sort.showAsDropDown(cb_sort_ll);
			break;
		}
	}

	/**
	 * Returns "" for a null list or an index outside the list; with three areas, index 3 gives ""
	 * and index 0 gives the first area's id.
	 */
	public String getAreaId(int index) {
		if (list_area == null || index < 0 || index >= list_area.size()) {
			return "";
		} else {
			return list_area.get(index).id;
		}
	}

	@Override
	public void clickIndex(int index, int tag) {
		if(listener!=null){
			listener.clickIndex(index, tag);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MyConfig.CODE_BUISNESSAREA:
				BaseBuisnessAreaBean beanarea = GsonJsonParser
						.parseStringToObject((String) msg.obj,
								BaseBuisnessAreaBean.class);
				if (beanarea != null) {
					if (beanarea.Result.equals("0")) {
						// Clearing before the rebuild makes a repeated response replace the list
						// instead of appending to it; each entry copies classname as name plus id.
						list_area.clear();
						for (int i = 0; i < beanarea.data.size(); i++) {
							PopListViewBean bean = new PopListViewBean();
							bean.name = beanarea.data.get(i).classname;
							bean.id = beanarea.data.get(i).id;
							list_area.add(bean);
						}
					}
				}
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// This call and onPageEnd in onPause bracket the time the page is visible, for analytics.
		MobclickAgent.onPageStart("ChooseSortFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseSortFragment"); //统计页面
	}
}
