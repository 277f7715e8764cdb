/*
 * Binds HousingRentalDataBean entries to rental rows showing the title, zfdz in the content field,
 * yuejg as the price, fwmj as the size, a like count, and a picture from picurl. A row is inflated
 * only when no recycled view is passed in, and its views are injected into an Item holder kept in
 * the view tag. Every field is rewritten on each bind, so recycled rows show only the current
 * item.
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
import com.torverix.community.bean.community.HousingRentalDataBean;

import java.util.List;

public class HousingRentalAdapter extends MyBaseAdapter<HousingRentalDataBean>{
	/**
	 * Held only for its display options with the kong placeholder; the downloads themselves go
	 * through the inherited mImageLoader.
	 */
	MyImageLoader myImageLoader=new MyImageLoader(R.drawable.kong);
	public HousingRentalAdapter(Activity mActivity, List<HousingRentalDataBean> mList) {
		super(mActivity, mList);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_housingrental, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_housingsecond_title.setText(mList.get(position).title);
		item.item_housingsecond_content.setText(mList.get(position).zfdz);
		// The price and size strings are shown exactly as received. Only the like count below gets
		// a suffix added here.
		item.item_housingsecond_price.setText(mList.get(position).yuejg);
		item.item_housingsecond_size.setText(mList.get(position).fwmj);
		// The count is concatenated with " 赞", so a null zan appears as "null 赞".
		item.item_housingsecond_zan.setText(mList.get(position).zan+" 赞");
		// This runs on every bind, so a recycled row's image view is pointed at the current item's
		// picurl.
		mImageLoader.displayImage(mList.get(position).picurl, item.item_housingsecond_img,myImageLoader.options);
		return convertView;
	}
	
	private class Item {
		
		@ViewInject(R.id.item_housingsecond_img)
		ImageView item_housingsecond_img;
		
		@ViewInject(R.id.item_housingsecond_title)//标题
		TextView item_housingsecond_title;
		
		@ViewInject(R.id.item_housingsecond_content)//内容
		TextView item_housingsecond_content;
		
		/**
		 * 价格
		 */
		@ViewInject(R.id.item_housingsecond_price)
		TextView item_housingsecond_price;
		
		@ViewInject(R.id.item_housingsecond_size)//大小
		TextView item_housingsecond_size;
		
		@ViewInject(R.id.item_housingsecond_zan)//点赞
		TextView item_housingsecond_zan;
	}
}
