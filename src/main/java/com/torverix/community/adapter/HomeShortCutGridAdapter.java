/*
 * Splits a full shortcut list into one grid page per adapter. The constructor copies at most nine
 * entries for the given page into a private list, and getCount, getItem and getView read only that
 * list. Icons come from local resource ids, and the views are cached in a ViewHolder stored in the
 * view tag.
 */
package com.torverix.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torverix.community.R;
import com.torverix.community.bean.home.HomeShortCutGvBean;

import java.util.ArrayList;
import java.util.List;

public class HomeShortCutGridAdapter extends BaseAdapter {
	
	/**
	 * Shortcuts per page. Page n covers source indexes n*9 through n*9+8.
	 */
	public static final int ITEM_PAGE_SIZE = 9 ;
	
	private Context mContext ;
	private List<HomeShortCutGvBean> mAfterHomeShortCutGvList ;
	
	public HomeShortCutGridAdapter(Context context , List<HomeShortCutGvBean> mBeforeHomeShortCutGvList , int page) {
		
		mContext = context ;
		// The page's entries are copied into a new list here, so later additions to or removals
		// from the source list do not change this adapter.
		mAfterHomeShortCutGvList = new ArrayList<HomeShortCutGvBean>();
		
		
		// 每个adapter显示9个Item的子数据
		int i = page * ITEM_PAGE_SIZE ;
		// Example: page 2 over a 20-item source starts at 18 with end 27; the loop stops at size
		// 20, so the page holds 2 entries. A page past the end of the source stays empty, and
		// getCount returns 0.
		int end = i + ITEM_PAGE_SIZE;
		while(i<mBeforeHomeShortCutGvList.size() && i< end ){
			
			mAfterHomeShortCutGvList.add(mBeforeHomeShortCutGvList.get(i));
			i++ ;
		}

	}
	
	/**
	 * <p>
	 * Title: getGridListData
	 * </p>
	 * <p>
	 * Description: 获取当前页面需要加载的数据
	 * </p>
	 */
	public List<HomeShortCutGvBean> getGridListData() {
		// Returns the adapter's own list rather than a copy, so changes made through it change
		// what getCount and getView see.
		return mAfterHomeShortCutGvList;
	}
	
	@Override
	public int getCount() {
		return mAfterHomeShortCutGvList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mAfterHomeShortCutGvList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// This id is the position within the page, not the index in the source list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with attachToRoot false lets the layout params from the XML take
			// effect without adding the view to the grid here.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_grid_list, parent, false);
			holder = new ViewHolder();
			
			holder.homeGridIcon = (ImageView) convertView.findViewById(R.id.homeGridIcon);
			holder.homeGridName = (TextView) convertView.findViewById(R.id.homeGridName);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		HomeShortCutGvBean mHomeShortCutGvBean = mAfterHomeShortCutGvList.get(position);
		holder.homeGridIcon.setImageResource(mHomeShortCutGvBean.iconResId);
		holder.homeGridName.setText(mHomeShortCutGvBean.name);

		return convertView;
	}
	
	static class ViewHolder {
		private ImageView homeGridIcon;
		private TextView homeGridName;	
	}
}
