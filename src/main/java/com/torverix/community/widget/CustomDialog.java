/*
 * Builds a centred modal dialog with a title, a message and one or two text buttons. It uses the
 * two-button layout only when both a negative label and a negative listener are given. Each button
 * forwards its click to the caller's DialogInterface listener along with this dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog never dismisses itself, so the listeners must do
 * that. The window is sized to two thirds of the screen width.
 */
package com.torverix.community.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torverix.community.R;

public class CustomDialog extends Dialog {
	private TextView titleView;
	private TextView messageView;
	private TextView positiveView;
	private TextView negativeView;

	
	/**
	 * Holds this dialog so the button click listeners can hand it to the caller's listeners.
	 */
	private CustomDialog dialog=null;

	public CustomDialog(Context context, String title, String message,
			String positiveButtonText,
			final DialogInterface.OnClickListener positiveListener,
			@Nullable String negativeButtonText,
			@Nullable final DialogInterface.OnClickListener negativeListener) {
		super(context, R.style.custom_dialog_theme);
		dialog=this ;
		View view;
		if (negativeButtonText != null && negativeListener != null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.custom_dialog_two_btns, null);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.custom_dialog_one_btn, null);
		}

		titleView = (TextView) view.findViewById(R.id.tv_dialog_title);
		messageView = (TextView) view.findViewById(R.id.tv_dialog_message);
		positiveView = (TextView) view.findViewById(R.id.tv_ok);
		negativeView = (TextView) view.findViewById(R.id.tv_cancel);

		// Each view is null-checked before use, so a layout without a given id simply skips that
		// part.
		if (titleView != null) {
			titleView.setText(title);
		}
		// A null or empty title hides the title view entirely.
		if(TextUtils.isEmpty(title))
		{
			titleView.setVisibility(View.GONE);
		}
		if (messageView != null) {
			messageView.setText(message);
		}
		if (positiveView != null) {
			positiveView.setText(positiveButtonText);

			positiveView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
		}
		if (negativeView != null) {
			negativeView.setText(negativeButtonText);

			negativeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}

		setContentView(view);
		// Touches outside the dialog don't cancel it; the back key is left at the Dialog default.
		setCanceledOnTouchOutside(false);

		Window dialogWindow = getWindow();
		WindowManager windowManager = dialogWindow.getWindowManager();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// For example, a 1080-pixel-wide screen gives a 720-pixel-wide dialog, while the height
		// wraps the content.
		int width = displayMetrics.widthPixels * 2 / 3;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = width;
		params.height = height;
		dialogWindow.setAttributes(params);
		dialogWindow.setGravity(Gravity.CENTER);
	}
}
