/*
 * Binds each CommunityPropertyJunkBean to a list row showing the price with a yuan sign, the
 * title, a posting-time label and a picture fetched from picurl. A row is inflated only when no
 * recycled view is passed in; its views are injected into an Item holder kept in the view tag and
 * reused on later binds. The picture is downloaded by the inherited mImageLoader, using display
 * options built around the kong placeholder drawable.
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
import com.torverix.community.bean.community.CommunityPropertyJunkBean;

import java.util.List;

/**--------------------------------------------
* 类说明： 社区-物业-闲置
---------------------------------------------*/
public class CommunityPropertyJunkAdapter extends MyBaseAdapter<CommunityPropertyJunkBean>{
	/**
	 * Held only for its options field; the image loading itself goes through the inherited
	 * mImageLoader.
	 */
	MyImageLoader myImagerLoader=new MyImageLoader(R.drawable.kong);
	public CommunityPropertyJunkAdapter(Activity mActivity, List<CommunityPropertyJunkBean> mList) {
		super(mActivity, mList);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_community_property_junk, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		// The price is concatenated into the text, so a null transferprice shows as "¥null".
		item.item_community_property_junk_price.setText("¥"+mList.get(position).transferprice);
		item.item_community_property_junk_title.setText(mList.get(position).title);
		item.item_community_property_junk_time.setText("发布时间："+mList.get(position).posttime);
		// This runs on every bind, recycled rows included, so the image view is pointed at the
		// current row's picurl each time.
		mImageLoader.displayImage(mList.get(position).picurl, item.item_community_property_junk_img,myImagerLoader.options);
		return convertView;
	}
	
	private class Item {
		@ViewInject(R.id.item_community_property_junk_img)
		ImageView item_community_property_junk_img;
		
		@ViewInject(R.id.item_community_property_junk_title)//标题
		TextView item_community_property_junk_title;
		
		@ViewInject(R.id.item_community_property_junk_time)
		TextView item_community_property_junk_time;
		
		@ViewInject(R.id.item_community_property_junk_price)
		TextView item_community_property_junk_price;
	}
}
