/*
 * Builds the rows of a popup list from PopListViewBean items, each row showing only the item's
 * name. Rows are inflated once, their single-field holder is kept in the tag, and the name is
 * reset on every bind so reused rows never show a stale name.
 */
package com.torverix.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.MyBaseAdapter;
import com.torverix.community.bean.PopListViewBean;

import java.util.List;

public class PopListViewAdapter extends MyBaseAdapter<PopListViewBean> {

	public PopListViewAdapter(Activity mActivity, List<PopListViewBean> mList) {
		super(mActivity, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_pop_listview, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// Only the name is bound, and this adapter sets no click handling of its own.
		item.item_pop_name.setText(mList.get(position).name);
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_pop_name)
		TextView item_pop_name;
	}
}
