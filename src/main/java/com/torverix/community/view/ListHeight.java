package com.torverix.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures to the full height of all its rows, for lists placed inside a
 * ScrollView.
 */
public class ListHeight extends ListView {

	public ListHeight(Context context) {
		super(context);
	}

	public ListHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest AT_MOST size makes the list lay out every row instead of one screenful.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
