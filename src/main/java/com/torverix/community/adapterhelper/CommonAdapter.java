/*
 * Adapts a list to rows of one layout: getView gets a ViewHolder for the row, new or recycled,
 * hands it and the item to the subclass's convert, and returns the holder's row view.
 */
package com.torverix.community.adapterhelper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用同一个布局，子类只需在 convert 中把数据填进 ViewHolder。
 * The list is the caller's own instance, so the caller changes it and calls
 * notifyDataSetChanged().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow the list order, not the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	/**
	 * Called for new and recycled rows alike, so it must set every view of the row each time.
	 */
	public abstract void convert(ViewHolder helper, T item);
}
