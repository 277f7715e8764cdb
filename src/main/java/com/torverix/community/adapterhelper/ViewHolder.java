/*
 * Caches a row's view and its child views so an adapter looks each id up once per row. A new
 * holder inflates the layout and stores itself in the row's tag; get reads it back from a recycled
 * row. The setters return the holder so calls can be chained.
 */
package com.torverix.community.adapterhelper;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torverix.community.R;
import com.torverix.community.base.MyImageLoader;

/**
 * 通用 ViewHolder：一行的 convertView 及其子控件缓存（按 id 存在 SparseArray 里），
 * 行视图用 tag 保存本对象以便复用。
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private View mConvertView;
	/** 网络图片的占位图选项（空白图） */
	private MyImageLoader myImageLoader;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		// Inflated against the parent for its layout params but not attached; the list adds the
		// row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * 拿到一个 ViewHolder 对象：convertView 为空时新建，否则取回它保存的那个。
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent,
			int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Works only for rows this class created, as only they carry a ViewHolder tag.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 通过控件的 id 获取控件，没有则加入 views
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with a ClassCastException at
		// the caller's assignment.
		return (V) view;
	}

	/**
	 * 为 TextView 设置字符串
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 为 ImageView 设置网络图片，加载中、地址为空或失败时显示空白占位图
	 */
	public ViewHolder setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		// The options are built on first use and then shared by every image of this row.
		if (myImageLoader == null) {
			myImageLoader = new MyImageLoader(R.drawable.kong);
		}
		ImageLoader.getInstance().displayImage(url, view, myImageLoader.options);
		return this;
	}
}
