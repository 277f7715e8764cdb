/*
 * Builds the rows of a search results list from SearchBean items and opens a detail screen when a
 * row is tapped. getView reuses a row view when the list supplies one; it fills in the title,
 * description and picture, and shows or hides the right-hand icon according to isshowright. A tap
 * on the row's container calls itemClick. itemClick picks the target activity first by parentid
 * and, for any other parentid, by classid, then passes the title and id as extras. Call
 * setIsshowright before rows are drawn, because it only affects rows bound afterwards.
 */
package com.torverix.community.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.MyBaseAdapter;
import com.torverix.community.base.MyImageLoader;
import com.torverix.community.bean.SearchBean;
import com.torverix.community.business.community.CPDeatilActivity;
import com.torverix.community.business.community.CPHousingRentalDetailActivity;
import com.torverix.community.business.community.CPMakeMoneyDetailActivity;
import com.torverix.community.business.community.CPManePublicWelfareDetailActivity;

import java.util.List;

public class MySearchAdapter extends MyBaseAdapter<SearchBean> {

	/**
	 * Built once per adapter with R.drawable.kong, and its options are handed to every
	 * displayImage call for row pictures.
	 */
	private MyImageLoader myImageLoader = null;

	/**
	 * Rows already on screen keep their old icon visibility until getView binds them again.
	 */
	public void setIsshowright(boolean isshowright) {
		this.isshowright = isshowright;
	}

	/**
	 * Defaults to true, so the right-hand icon shows unless the caller turns it off.
	 */
	private boolean isshowright = true;

	public MySearchAdapter(Activity mActivity, List<SearchBean> mList) {
		super(mActivity, mList);
		myImageLoader = new MyImageLoader(R.drawable.kong);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Item item = null;
		// A null convertView means there is no row to reuse, so one is inflated and its Item
		// holder is stored as the tag; a reused row brings its holder back through getTag.
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_currency, null);
			// Fills the holder's fields by matching each @ViewInject id against the inflated
			// layout.
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		item.item_earn_more_title.setText(mList.get(position).title);
		item.item_earn_more_content.setText(mList.get(position).description);
		mImageLoader.displayImage(mList.get(position).picurl,
				item.item_earn_more_img, myImageLoader.options);

		// Both branches are needed because a reused row keeps whatever visibility it had for its
		// earlier position.
		if (isshowright) {
			item.item_earn_more_right.setVisibility(View.VISIBLE);
		} else {
			item.item_earn_more_right.setVisibility(View.GONE);
		}
		// A new listener is set on every bind and replaces the old one, so a reused row always
		// opens the item at its current position.
		item.item_search_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemClick(position);
			}
		});
		return convertView;
	}

	private class Item {
		@ViewInject(R.id.item_earn_more_title)
		TextView item_earn_more_title;
		@ViewInject(R.id.item_earn_more_content)
		TextView item_earn_more_content;
		@ViewInject(R.id.item_earn_more_right)
		ImageView item_earn_more_right;
		@ViewInject(R.id.item_earn_more_img)
		ImageView item_earn_more_img;
		@ViewInject(R.id.tv_distance)
		TextView tv_distance;
		@ViewInject(R.id.item_search_rel)
		RelativeLayout item_search_rel;
	}

	/**
	 * Chooses the activity from parentid, with classid as a second choice, and starts it. For
	 * example, parentid 6 opens CPMakeMoneyDetailActivity with extras "title", "id" and "url",
	 * where "url" comes from the h5 field. The numeric id is turned into a String with + "". For
	 * the CPDeatilActivity cases, "typeid" holds a string resource id, which is an int and not the
	 * text itself.
	 */
	private void itemClick(int position) {
		Intent intent = new Intent();
		// parentid values 5 to 9 are matched directly, and every other value falls through to the
		// classid switch.
		int pid = mList.get(position).parentid;
		switch (pid) {
			case 5:
				intent.setClass(mActivity, CPDeatilActivity.class)
						.putExtra("titleid", mList.get(position).title)
						.putExtra("id", mList.get(position).id + "")
						.putExtra("typeid", R.string.cp_title_surroundingbusinesses);
				break;
			case 6:
				intent.setClass(mActivity, CPMakeMoneyDetailActivity.class)
						.putExtra("title", mList.get(position).title)
						.putExtra("id", mList.get(position).id + "")
						.putExtra("url", mList.get(position).h5);
				break;
			case 7:
				intent.setClass(mActivity, CPDeatilActivity.class)
						.putExtra("titleid", mList.get(position).title)
						.putExtra("id", mList.get(position).id + "")
						.putExtra("typeid", R.string.cp_title_finance);
				break;
			case 8:
				intent.setClass(mActivity, CPDeatilActivity.class)
						.putExtra("titleid", mList.get(position).title)
						.putExtra("id", mList.get(position).id + "")
						.putExtra("typeid", R.string.cp_title_homeservices);
				break;
			case 9:
				intent.setClass(mActivity, CPManePublicWelfareDetailActivity.class)
						.putExtra("titleid", mList.get(position).title)
						.putExtra("id", mList.get(position).id + "");
				break;
			default:
				// Covers classid 12 to 16, 18, 19, 33 and 36; 33 goes to the rental screen with a
				// "title" key.
				switch (mList.get(position).classid) {

					case 13:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_education);
						break;
					case 14:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_renovation);
						break;
					case 15:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_unlock);
						break;
					case 12:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_bodybuilding);
						break;
					case 16:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_pet);
						break;
					case 18:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_houserent);
						break;
					case 19:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_insurance);
						break;
					case 33:
						intent.setClass(mActivity, CPHousingRentalDetailActivity.class)
								.putExtra("title", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "");
						break;
					case 36:
						intent.setClass(mActivity, CPDeatilActivity.class)
								.putExtra("titleid", mList.get(position).title)
								.putExtra("id", mList.get(position).id + "")
								.putExtra("typeid", R.string.cp_title_nearbyscenic);
						break;
					// A classid with no case returns early, so a tap on that row starts no
					// activity.
					default:
						return;
				}
				break;
		}
		// Reached only after one of the cases has set a target class on the intent.
		mActivity.startActivity(intent);
	}
}
