/*
 * Binds EarnMoreBean entries to rows showing the title, distance text, description, like count and
 * a picture from picurl, plus an optional image on the right side. The like label is hidden when
 * zan is "-1", and the right-side image follows the isshowright switch. Both visibilities are set
 * again on every bind, so recycled rows never carry over state from an earlier item.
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

/**--------------------------------------------
* 类说明： 通用
---------------------------------------------*/
public class CurrencyAdapter extends MyBaseAdapter<EarnMoreBean>{
	private MyImageLoader myImageLoader=null;
	/**
	 * Defaults to true. A change through setIsshowright reaches a row only when getView next binds
	 * it.
	 */
	private boolean isshowright=true;

	public void setIsshowright(boolean isshowright) {
		this.isshowright = isshowright;
	}



	public CurrencyAdapter(Activity mActivity, List<EarnMoreBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}
	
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
		item.tv_distance.setText(mList.get(position).distancestr);
		item.item_earn_more_content.setText(mList.get(position).description);
		// The text is set before the check below, so a null zan shows as "null 赞" and the label
		// stays visible.
		item.item_earn_more_zan.setText(mList.get(position).zan+" 赞");
		// A zan of "-1" hides the label. INVISIBLE keeps the label's space, so the row layout does
		// not shift.
		if(mList.get(position).zan!=null && mList.get(position).zan.equals("-1")){
			item.item_earn_more_zan.setVisibility(View.INVISIBLE);
		}else{
			// This is reset explicitly because a recycled row may have been hidden for an earlier
			// item.
			item.item_earn_more_zan.setVisibility(View.VISIBLE);
		}
		mImageLoader.displayImage(mList.get(position).picurl, item.item_earn_more_img,myImageLoader.options);
		if(isshowright){
			item.item_earn_more_right.setVisibility(View.VISIBLE);
		}else{
			item.item_earn_more_right.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_earn_more_img)
		ImageView item_earn_more_img;
		
		@ViewInject(R.id.item_earn_more_title)//标题
		TextView item_earn_more_title;
		
		@ViewInject(R.id.item_earn_more_content)
		TextView item_earn_more_content;
		
		@ViewInject(R.id.item_earn_more_zan)//点赞
		TextView item_earn_more_zan;
		
		@ViewInject(R.id.tv_distance)//距离
		TextView tv_distance;
		
		@ViewInject(R.id.item_earn_more_right)
		ImageView item_earn_more_right;
	}
}
