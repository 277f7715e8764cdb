package com.torverix.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torverix.community.view.GridviewHeight;

import java.util.List;

/**
 * 首页快捷入口：每页一个 GridviewHeight 的 ViewPager 适配器
 */
public class GridViewPagerAdapter extends PagerAdapter {

	private List<GridviewHeight> gridViews;

	public GridViewPagerAdapter(Context context, List<GridviewHeight> gridViews) {
		this.gridViews = gridViews;
	}

	@Override
	public int getCount() {
		return gridViews == null ? 0 : gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridviewHeight gridView = gridViews.get(position);
		container.addView(gridView);
		return gridView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
