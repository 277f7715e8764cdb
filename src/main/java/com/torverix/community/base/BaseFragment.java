/*
 * Gives fragments the same full-screen loading dialog as the activities, created on first use,
 * plus a shared image loader. It calls the abstract initViews once the fragment's view exists, so
 * subclasses can look up their views there.
 */
package com.torverix.community.base;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torverix.community.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment {
	Dialog dialog;
	private TextView dialog_tv;
	/**
	 * Shared loader singleton, fetched when the fragment is constructed.
	 */
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	/**
	 * Needs an attached activity, since both the dialog and the inflater are built from
	 * getActivity().
	 */
	public void initPb(String text) {
		dialog = new Dialog(getActivity(), R.style.loading);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_progress,
				null);
		ProgressBar pbar = (ProgressBar) v.findViewById(R.id.progress1);
		pbar.setIndeterminateDrawable(getResources().getDrawable(
				R.anim.loading_data));
		dialog_tv = (TextView) v.findViewById(R.id.loadstr);
		dialog_tv.setText(text);
		dialog.setContentView(v);
		dialog.setCancelable(true);
		LayoutParams params = dialog.getWindow().getAttributes();
		params.height = LayoutParams.MATCH_PARENT;
		params.width = LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.RGBA_8888;
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * The first call creates the dialog and recurses once to show it with the fixed loading
	 * message.
	 */
	public void showPb() {
		if (dialog != null) {
			dialog_tv.setText("正在加载...");
			dialog.show();
		} else {
			initPb("");
			showPb();
		}
	}

	public void showPb(String text) {
		if (dialog != null) {

			dialog_tv.setText(text);
			dialog.show();
		} else {
			initPb("");
			showPb(text);
		}
	}

	public void cancelPb() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Called from onViewCreated after the view is built; subclasses bind their views here.
	 */
	protected abstract void initViews();
}
