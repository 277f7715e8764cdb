/*
 * Builds the rows of a notice list from NoticeBean items, each row showing a title and a post
 * time. A new row is inflated only when there is none to reuse. The Item holder, filled by
 * @ViewInject, is stored as the row's tag so a reused row can be bound again directly.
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
import com.torverix.community.bean.community.NoticeBean;

import java.util.List;

public class NoticeAdapter extends MyBaseAdapter<NoticeBean> {

	public NoticeAdapter(Activity mActivity, List<NoticeBean> mList) {
		super(mActivity, mList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_notice, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_notice_title.setText(mList.get(position).title);
		// posttime is set as it arrives in the bean, with no date formatting here.
		item.notice_time.setText(mList.get(position).posttime);
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_notice_title)
		TextView item_notice_title;
		@ViewInject(R.id.notice_time)
		TextView notice_time;
	}
}
