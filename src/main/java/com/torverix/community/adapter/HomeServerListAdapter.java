/*
 * Binds HomeServiceListBean entries to service rows showing the title, the address in the content
 * field, a like count, a picture from picurl and a distance text. Rows are reused through an Item
 * holder kept in the view tag, and all five fields are written again on each bind.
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
import com.torverix.community.bean.community.HomeServiceListBean;

import java.util.List;

/**--------------------------------------------
* 类说明：主页-服务类列表
---------------------------------------------*/
public class HomeServerListAdapter extends MyBaseAdapter<HomeServiceListBean>{
	private MyImageLoader myImageLoader=null;

	public HomeServerListAdapter(Activity mActivity, List<HomeServiceListBean> mList) {
		super(mActivity, mList);
		// The kong drawable is passed in as the placeholder; getView reads only this loader's
		// options.
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_homeserverlist, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_title.setText(mList.get(position).title);
		// The content view shows the address field, not a description.
		item.item_content.setText(mList.get(position).address);
		// The count is concatenated with " 赞", so a null zan renders as "null 赞".
		item.item_zan.setText(mList.get(position).zan+" 赞");
		mImageLoader.displayImage(mList.get(position).picurl, item.item_img,myImageLoader.options);
		// distancestr is shown as received, with no formatting or unit added here.
		item.item_distance.setText(mList.get(position).distancestr);
		return convertView;
	}
	
	private class Item {
		
		@ViewInject(R.id.item_img)//图标
		ImageView item_img;
		
		@ViewInject(R.id.item_title)//标题
		TextView item_title;
		
		@ViewInject(R.id.item_content)//内容
		TextView item_content;
		
		@ViewInject(R.id.item_zan)//点赞
		TextView item_zan;
		
		@ViewInject(R.id.item_distance)//距离
		TextView item_distance;
	}
}
