/*
 * Lists EarnMoreBean entries with a fixed-height picture, the title, description and price, and a
 * promotion label. The picture height comes from viewheight, which is read only when a row is
 * inflated, so setViewheight must be called before the list builds its rows. Every bind sets the
 * text again and sets the label visibility again, so recycled rows show only the current item.
 */
package com.torverix.community.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.MyBaseAdapter;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.earn.EarnMoreBean;

import java.util.List;

public class EarnMoreListAdapter extends MyBaseAdapter<EarnMoreBean>{
	
	private MyImageLoader myImageLoader=null;
	/**
	 * Height of the picture in pixels. A row built before this is set keeps whatever height was
	 * current when it was inflated.
	 */
	private int viewheight;

	public void setViewheight(int viewheight) {
		this.viewheight = viewheight;
	}
	
	public EarnMoreListAdapter(Activity mActivity, List<EarnMoreBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_earm_morelist, null);
			ViewUtils.inject(item, convertView);
			// The picture spans the row's full width at a fixed height. These params are applied
			// only at inflation, so recycled rows keep their original height.
			RelativeLayout.LayoutParams params =new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewheight);
			item.item_img.setLayoutParams(params);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_title.setText(mList.get(position).title);
		item.item_content.setText(mList.get(position).description);
		mImageLoader.displayImage(mList.get(position).picurl, item.item_img,myImageLoader.options);
		item.item_price.setText(mList.get(position).price);
		// Only flag "1" shows the promotion label; a null flag hides it.
		if("1".equals(mList.get(position).flag)){
			item.item_tuiguang.setVisibility(View.VISIBLE);
		}else{
			// GONE is set explicitly so a recycled row from a promoted item loses its label.
			item.item_tuiguang.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class Item {
		@ViewInject(R.id.item_img)
		ImageView item_img;
		
		@ViewInject(R.id.item_title)
		TextView item_title;
		
		@ViewInject(R.id.item_content)
		TextView item_content;
		
		@ViewInject(R.id.item_price)
		TextView item_price;
		
		/**
		 * 推广标志
		 */
		@ViewInject(R.id.item_tuiguang)
		TextView item_tuiguang;
	}
}
