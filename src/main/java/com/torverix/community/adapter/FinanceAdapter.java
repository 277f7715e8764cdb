/*
 * Binds finance categories (FinanceListBean) to list rows: each row shows the category's classname
 * and loads its picurl through the shared ImageLoader from MyBaseAdapter, with the kong drawable
 * standing in for the picture. Rows are recycled through an Item holder kept in the row view's
 * tag.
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
import com.torverix.community.bean.community.FinanceListBean;

import java.util.List;

/**--------------------------------------------
* 类说明：金融中心分类列表
---------------------------------------------*/
public class FinanceAdapter extends MyBaseAdapter<FinanceListBean> {
	private MyImageLoader myImageLoader = null;

	public FinanceAdapter(Activity mActivity, List<FinanceListBean> mList) {
		super(mActivity, mList);
		// One set of display options is built per adapter and reused for every row.
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}

	/**
	 * One row per finance category: its picture and class name.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item mItem = null;
		// A fresh row is inflated and its fields injected once; a reused row already carries its
		// Item.
		if (convertView == null) {
			mItem = new Item();
			convertView = inflater.inflate(R.layout.item_finance, null);
			ViewUtils.inject(mItem, convertView);
			convertView.setTag(mItem);
		} else {
			mItem = (Item) convertView.getTag();
		}
		mItem.item_finance_title.setText(mList.get(position).classname);
		mImageLoader.displayImage(mList.get(position).picurl, mItem.item_finance_img,
				myImageLoader.options);
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_finance_title)
		TextView item_finance_title;

		@ViewInject(R.id.item_finance_img)
		ImageView item_finance_img;
	}
}
