package com.torverix.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear button at its right end. The button shows only while the field has focus
 * and holds text; tapping it empties the field. The button is the right compound drawable given in
 * the layout, or the system's clear icon when none is given.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable, in the order left, top, right, bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					android.R.drawable.ic_menu_close_clear_cancel);
			// The system icon is large; it is drawn at the height of one text line.
			int size = getLineHeight();
			mClearDrawable.setBounds(0, 0, size, size);
		} else if (mClearDrawable.getBounds().isEmpty()) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
					mClearDrawable.getIntrinsicHeight());
		}
		// Starts hidden. Gaining focus or typing brings the icon back.
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		// Added, not set: the screens add their own watchers as well.
		addTextChangedListener(this);
	}

	/**
	 * A touch released on the clear button (the area between the text and the right padding)
	 * empties the field.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This checks the drawable currently set, so a tap at that spot while the icon is hidden
		// does nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The area runs from the end of the text to the inner edge of the right padding. For
			// example, width 300, total right padding 60 and right padding 10 give x in (240,
			// 290).
			boolean touchable = x > (getWidth() - getTotalPaddingRight())
					&& x < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event is still passed on, so the same tap also focuses the field and moves the
		// cursor.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] drawables = getCompoundDrawables();
		// The other three drawables are kept as they are.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text set while unfocused leaves the icon hidden.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
