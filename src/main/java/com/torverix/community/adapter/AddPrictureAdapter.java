/*
 * Shows picked photos as square tiles, and shows a fixed add-photo image for any entry whose
 * isAddButton flag is set. Photo tiles decode the local file at picpath at reduced sampling and
 * show a delete button tagged with the row position. Tapping that button hands the position to
 * showDeleteDlg, but only when the host activity is CommunityPropertyJunkReleaseActivity. The tile
 * size comes from viewWidth, so setViewWidth must supply a positive value before rows are built.
 */
package com.torverix.community.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.torverix.community.R;
import com.torverix.community.base.MyBaseAdapter;
import com.torverix.community.bean.community.PrictureBean;
import com.torverix.community.business.community.CommunityPropertyJunkReleaseActivity;

import java.util.List;

public class AddPrictureAdapter extends MyBaseAdapter<PrictureBean> implements View.OnClickListener{
	
	/**
	 * Side length in pixels of each square tile. It sets the layout params of newly inflated rows
	 * and is also the divisor when choosing the decode sample size.
	 */
	private int viewWidth;
	public void setViewWidth(int viewWidth) {
		this.viewWidth = viewWidth;
	}
	
	public AddPrictureAdapter(Activity mActivity, List<PrictureBean> mList) {
		super(mActivity, mList);
	}
	
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = null;
		if (convertView == null) {
			item = new Item();
			convertView = inflater.inflate(R.layout.item_addpricture, null);
			ViewUtils.inject(item, convertView);
			convertView.setTag(item);
			
			// These params are applied only when a row is inflated, so recycled rows keep the size
			// they were created with.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewWidth);
			item.btnDelete = convertView.findViewById(R.id.btn_delete);
			item.btnDelete.setOnClickListener(this);
			item.addpricture_img.setLayoutParams(params);
		} else {
			item = (Item) convertView.getTag();
		}
		if (mList.get(position).isAddButton) {
			 Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.add_photo_bg);
			 item.addpricture_img.setImageBitmap(bitmap);
			 item.btnDelete.setVisibility(View.GONE);
			 
        } else {
        	item.btnDelete.setVisibility(View.VISIBLE);
        	PrictureBean pricture = mList.get(position);
    		// Sampled down to about the tile's size rather than decoded at the photo's full size.
    		BitmapFactory.Options opts = new BitmapFactory.Options();
    		opts.inJustDecodeBounds = true;
    		BitmapFactory.decodeFile(pricture.picpath, opts);
    		// Example: a 3000x2000 photo with viewWidth 300 gives 3000/300 = 10, and the decoder
    		// may round that down to a power of two. A photo smaller than the tile gives 0, which
    		// is clamped to 1 so the photo decodes at full size.
    		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / viewWidth);
    		opts.inJustDecodeBounds = false;
    		Bitmap bitmap = BitmapFactory.decodeFile(pricture.picpath, opts);
            item.addpricture_img.setImageBitmap(bitmap);
            // The tag is set on every bind, so a recycled button reports its current row rather
            // than the row it was inflated for.
            item.btnDelete.setTag(position);
        }
		return convertView;
	}
	
	private class Item {
		@ViewInject(R.id.addpricture_img)
		ImageView addpricture_img;

		View btnDelete;
	}
	
	/**
	 * Fits the image bounds inside a viewWidth square and keeps the aspect ratio, returning width
	 * first and height second. Example: 400x200 with viewWidth 100 gives {100, 50}, and a square
	 * image gives {100, 100}.
	 */
	private int[] getBitmapSize(String path) {
		int[] size = new int[2];
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, newOpts);
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		if (w > h) {
			size[0] = viewWidth;
			size[1] = viewWidth * h / w;
		} else if (w < h) {
			size[1] = viewWidth;
			size[0] = viewWidth * w / h;
		} else {
			size[0] = viewWidth;
			size[1] = viewWidth;
		}
		return size;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			int position=(Integer) v.getTag();
			// If the host is any other activity, the tap does nothing.
			if(mActivity instanceof CommunityPropertyJunkReleaseActivity){
				((CommunityPropertyJunkReleaseActivity)mActivity).showDeleteDlg(position);
			}
			break;
		}
	}
}
