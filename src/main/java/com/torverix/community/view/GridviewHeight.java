package com.torverix.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to the full height of all its rows, so it can sit inside a ViewPager or
 * ScrollView without scrolling on its own.
 */
public class GridviewHeight extends GridView {

	public GridviewHeight(Context context) {
		super(context);
	}

	public GridviewHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridviewHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size makes the grid lay out every row instead of one screenful.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
