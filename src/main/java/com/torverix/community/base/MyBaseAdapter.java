package com.torverix.community.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base for the list adapters. mList is the caller's own list, not a copy: screens change it and
 * call notifyDataSetChanged. Subclasses write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected Activity mActivity;
	protected List<T> mList;
	protected LayoutInflater inflater;
	/**
	 * The shared loader. WelApplication.onCreate configures it before any activity exists.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();

	public MyBaseAdapter(Activity mActivity, List<T> mList) {
		this.mActivity = mActivity;
		this.mList = mList;
		this.inflater = LayoutInflater.from(mActivity);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}
}
