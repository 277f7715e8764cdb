/*
 * Fills category rows with the classname as the title and the description as the body. The icon is
 * a local drawable resource that MyConfig picks from the classname, not an image downloaded from a
 * URL. Rows are reused through an Item holder stored in the view tag, and every field is set again
 * on each bind.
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
import com.torverix.community.bean.community.CommunityRecommendBean;
import com.torverix.community.util.MyConfig;

import java.util.List;

public class CommunityRecommendAdapter extends MyBaseAdapter<CommunityRecommendBean> {
	private MyImageLoader myImageLoader=null;
	public CommunityRecommendAdapter(Activity mActivity, List<CommunityRecommendBean> mList) {
		super(mActivity, mList);
		// The ic_launcher drawable is passed in as this loader's placeholder.
		myImageLoader = new MyImageLoader(R.drawable.ic_launcher);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_community_recommend, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_community_recommend_title.setText(mList.get(position).classname);
		// The icon is looked up again on every bind, so a recycled row takes the icon for its new
		// item's classname.
		int imgid=MyConfig.getIntance().getCommunityRecommendIcon(mList.get(position).classname);
		item.item_community_recommend_img.setImageResource(imgid);
		item.item_community_recommend_content.setText(mList.get(position).description);
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_community_recommend_img)
		ImageView item_community_recommend_img;
		
		@ViewInject(R.id.item_community_recommend_title)
		TextView item_community_recommend_title;
		
		@ViewInject(R.id.item_community_recommend_content)
		TextView item_community_recommend_content;
	}
}
