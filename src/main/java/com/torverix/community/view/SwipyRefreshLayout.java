package com.torverix.community.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torverix.community.refreshview.SwipyRefreshLayoutDirection;

/**
 * 下拉刷新、上拉加载的布局，包一个可滚动的子控件（ListView 或 GridView）。
 * It is the orangegangsters SwipyRefreshLayout, spoken to in the app's own
 * refreshview.SwipyRefreshLayoutDirection: with BOTH a pull at the top reports TOP and a pull at
 * the bottom reports BOTTOM. In XML the direction is the library's app:srl_direction attribute
 * (top, bottom, both; top when absent).
 */
public class SwipyRefreshLayout extends
		com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout {

	/**
	 * 刷新回调，direction 为被拉动的一边
	 */
	public interface OnRefreshListener {
		void onRefresh(SwipyRefreshLayoutDirection direction);
	}

	public SwipyRefreshLayout(Context context) {
		super(context);
	}

	public SwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		// null clears the library's listener instead of wrapping a null listener that would fail
		// on refresh.
		if (listener == null) {
			super.setOnRefreshListener(null);
			return;
		}
		super.setOnRefreshListener(
				new com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(
							com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection direction) {
						// Mapped by constant name, so the app's enum must keep the library's names
						// (TOP, BOTTOM, BOTH). A name it lacks throws IllegalArgumentException.
						listener.onRefresh(SwipyRefreshLayoutDirection.valueOf(direction.name()));
					}
				});
	}

	public void setDirection(SwipyRefreshLayoutDirection direction) {
		// The same name mapping in the other direction.
		super.setDirection(
				com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
						.valueOf(direction.name()));
	}
}
