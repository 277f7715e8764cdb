/*
 * Fills service grid cells with the description, the classname as the name, and an icon loaded
 * from picurl. Cells are reused through an Item holder stored in the view tag, and all three views
 * are set again on each bind.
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
import com.torverix.community.bean.community.HomeServiceGVBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeServiceAdapter extends MyBaseAdapter<HomeServiceGVBean>{
	/**
	 * This field shadows the inherited mImageLoader, so getView loads through the Universal Image
	 * Loader singleton.
	 */
	ImageLoader mImageLoader =ImageLoader.getInstance();
	/**
	 * Used only for its options, which carry the kong placeholder set in the constructor.
	 */
	MyImageLoader myImageLoader=null;
	public HomeServiceAdapter(Activity mActivity, List<HomeServiceGVBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_homeservice, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.homeservice_content.setText(mList.get(position).description);
		item.homeservice_name.setText(mList.get(position).classname);
		mImageLoader.displayImage(mList.get(position).picurl, item.homeservice_icon,myImageLoader.options);
		return convertView;
	}
	
	private class Item {
		@ViewInject(R.id.homeservice_icon)
		ImageView homeservice_icon;
		
		@ViewInject(R.id.homeservice_name)
		TextView homeservice_name;
		
		@ViewInject(R.id.homeservice_content)
		TextView homeservice_content;
	}
}
