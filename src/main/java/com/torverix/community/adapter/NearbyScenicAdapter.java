/*
 * Builds the rows of a nearby-scenic list from NearbyScenicBean items, showing a picture, a title
 * and a description. A row view is inflated once and then reused through an Item holder stored as
 * its tag. Pictures load through the Universal Image Loader singleton, using options from a
 * MyImageLoader built with R.drawable.kong.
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
import com.torverix.community.bean.community.NearbyScenicBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearbyScenicAdapter extends MyBaseAdapter<NearbyScenicBean> {
	/**
	 * Holds the library's shared singleton instance, which this adapter uses to load each row
	 * picture.
	 */
	ImageLoader mImageLoader = ImageLoader.getInstance();
	MyImageLoader myImageLoader = null;

	public NearbyScenicAdapter(Activity mActivity, List<NearbyScenicBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_nearbyscenic, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			// The tag set when the row was inflated gives back its holder, so findViewById is not
			// run again.
			item = (Item) convertView.getTag();
		}
		item.item_nearbyscenic_name.setText(mList.get(position).title);
		// The item's description text goes into the view whose id is item_nearbyscenic_price.
		item.item_nearbyscenic_price.setText(mList.get(position).description);
		mImageLoader.displayImage(mList.get(position).picurl,
				item.item_nearbyscenic_img, myImageLoader.options);
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_nearbyscenic_img)
		ImageView item_nearbyscenic_img;
		@ViewInject(R.id.item_nearbyscenic_name)
		TextView item_nearbyscenic_name;
		@ViewInject(R.id.item_nearbyscenic_price)
		TextView item_nearbyscenic_price;
	}
}
