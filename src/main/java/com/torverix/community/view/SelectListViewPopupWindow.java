package com.torverix.community.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torverix.community.R;
import com.torverix.community.adapter.PopListViewAdapter;
import com.torverix.community.bean.PopListViewBean;
import com.torverix.community.interfacer.OnMyClickIndexListener;

import java.util.List;

/**
 * 下拉列表弹窗：列出每项的名称，点中一项后回调 clickIndex(位置, tag) 并关闭。
 * The list is the caller's own instance and may be refilled while the popup is kept, so the
 * adapter is refreshed each time the popup is shown.
 */
public class SelectListViewPopupWindow extends PopupWindow {

	private ListView pop_listview;
	private PopListViewAdapter adapter;

	public SelectListViewPopupWindow(Activity context, final OnMyClickIndexListener listener,
			List<PopListViewBean> list, final int tag) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_listview, null);
		pop_listview = (ListView) view.findViewById(R.id.pop_listview);
		adapter = new PopListViewAdapter(context, list);
		pop_listview.setAdapter(adapter);
		pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the callback, so a listener that opens another popup or screen
				// does so after this one has closed.
				dismiss();
				if (listener != null) {
					// tag lets one listener tell apart several popups that share it.
					listener.clickIndex(position, tag);
				}
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so that Back and key events go to the popup while it is shown.
		setFocusable(true);
		setOutsideTouchable(true);
		// PopupWindow needs a background for an outside touch to dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	@Override
	public void showAsDropDown(View anchor) {
		// Only this overload refreshes the adapter. The other show methods display whatever the
		// adapter last saw.
		adapter.notifyDataSetChanged();
		super.showAsDropDown(anchor);
	}
}
