/*
 * Builds the rows of an EarnMoreBean list on the same item_currency layout as the search list,
 * showing title, distance text, description, picture and an optional right-hand icon. Views are
 * reused through a tagged Item holder. Unlike MySearchAdapter, no click listener is set here, so
 * any tap handling must be done by the list that uses this adapter.
 */
package com.torverix.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.MyBaseAdapter;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.earn.EarnMoreBean;

import java.util.List;

/**
 * 赚更多
 */
public class SearchAdapter extends MyBaseAdapter<EarnMoreBean> {

	private MyImageLoader myImageLoader = null;

	/**
	 * Takes effect the next time getView binds a row, and the value defaults to true.
	 */
	public void setIsshowright(boolean isshowright) {
		this.isshowright = isshowright;
	}

	private boolean isshowright = true;

	public SearchAdapter(Activity mActivity, List<EarnMoreBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_currency, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_earn_more_title.setText(mList.get(position).title);
		// distancestr is shown as it arrives, with no formatting of the distance here.
		item.tv_distance.setText(mList.get(position).distancestr);
		item.item_earn_more_content.setText(mList.get(position).description);
		mImageLoader.displayImage(mList.get(position).picurl,
				item.item_earn_more_img, myImageLoader.options);

		// Visibility is set in both cases because a reused row would otherwise keep the icon state
		// of its earlier item.
		if (isshowright) {
			item.item_earn_more_right.setVisibility(View.VISIBLE);
		} else {
			item.item_earn_more_right.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_earn_more_title)
		TextView item_earn_more_title;
		@ViewInject(R.id.item_earn_more_content)
		TextView item_earn_more_content;
		@ViewInject(R.id.item_earn_more_right)
		ImageView item_earn_more_right;
		@ViewInject(R.id.item_earn_more_img)
		ImageView item_earn_more_img;
		@ViewInject(R.id.tv_distance)
		TextView tv_distance;
	}
}
