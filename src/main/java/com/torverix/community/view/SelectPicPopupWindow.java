package com.torverix.community.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.torverix.community.R;

/**
 * 选择图片的底部弹窗：拍照、从相册选择、取消。
 * The two choices go straight to the caller's listener, which switches on R.id.btn_take_photo and
 * R.id.btn_pick_photo; cancel and a touch above the panel only dismiss.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_take_photo;
	private Button btn_pick_photo;
	private Button btn_cancel;
	private View mMenuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.popup_select_pic, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_select_pic_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		// Neither of these buttons dismisses the popup here, so the caller's listener has to.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);

		setContentView(mMenuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup covers the screen: the button panel sits at the bottom of a dimmed layer.
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// Half-transparent black above the panel; a background is also what lets the popup
		// handle Back and outside touches.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// A touch above the button panel dismisses the popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top is read at touch time, so it follows the height the panel was
				// actually laid out with.
				int height = mMenuView.findViewById(R.id.pop_select_pic_layout).getTop();
				int y = (int) event.getY();
				// Dismisses only on release and only above the panel. Touches on the panel itself
				// keep the popup.
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				// Consumes the whole gesture. ACTION_DOWN must return true for the later ACTION_UP
				// to reach this listener.
				return true;
			}
		});
	}
}
