/*
 * Shows each EarnBean as a title taken from classname and a picture loaded from picurl, using the
 * item_earn layout. A row is inflated only when no recycled view is passed in, and its views are
 * kept in an Item holder stored in the view tag.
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
import com.torverix.community.bean.earn.EarnBean;

import java.util.List;

/**--------------------------------------------
* 类说明：赚
---------------------------------------------*/
public class EarnAdapter extends MyBaseAdapter<EarnBean>{
	private MyImageLoader myImageLoader=null;
	public EarnAdapter(Activity mActivity,List<EarnBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Item mItem = null;
		if (convertView == null) {
			mItem = new Item();
			convertView = inflater.inflate(R.layout.item_earn, null);
			ViewUtils.inject(mItem, convertView);
			convertView.setTag(mItem);
		} else {
			mItem = (Item) convertView.getTag();
		}
		mItem.item_earn_title.setText(mList.get(position).classname);
		// The kong placeholder and the other display options come from myImageLoader, while the
		// download goes through the inherited mImageLoader.
		mImageLoader.displayImage(mList.get(position).picurl, mItem.item_earn_img,myImageLoader.options);
		return convertView;
	}
	
	private class Item {
		@ViewInject(R.id.item_earn_title)
		TextView item_earn_title;
		
		@ViewInject(R.id.item_earn_img)
		ImageView item_earn_img;
	}
}
