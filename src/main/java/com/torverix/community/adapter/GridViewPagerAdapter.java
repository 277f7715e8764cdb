/*
 * Each given GridviewHeight becomes one page, added and removed exactly as ViewPagerAdapter does.
 */
package com.torverix.community.adapter;

import android.content.Context;

import com.torverix.community.view.GridviewHeight;

import java.util.List;

/**
 * 首页快捷入口：每页一个 GridviewHeight 的 ViewPager 适配器
 */
public class GridViewPagerAdapter extends ViewPagerAdapter {

	public GridViewPagerAdapter(Context context, List<GridviewHeight> gridViews) {
		super(gridViews);
	}
}
