/*
 * Builds a custom title bar by inflating a layout into this RelativeLayout and setting up the back
 * button, title text and logo from XML attributes. Callers can change these at runtime. setMenus
 * splits menus between an inline action view and an overflow popup opened by the more button.
 * Background and alpha calls go to the inner title layout, and both buttons route their clicks to
 * onClick.
 */
package com.torverix.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torverix.community.R;

import java.util.ArrayList;

public class FTitleBar extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private View rootView;
	private FrameLayout titleLayout;
	private ImageButton ibBack;
	private TextView tvTitle;
	private ImageView ivLogo;
	private LinearLayout menuLayout;
	private ImageButton ibMore;
	private FPopupMenuWindow popupMenuWindow;
	/**
	 * Holds the overflow menus that are not shown as actions; setMenus refills it on each call and
	 * hands it to the popup.
	 */
	private ArrayList<FMenu> menuArrayList = new ArrayList<FMenu>();

	public FTitleBar(Context context) {
		this(context, null);
	}

	public FTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		// Passing this as root attaches the inflated layout directly, so the findViewById lookups
		// below search inside it.
		rootView = LayoutInflater.from(context).inflate(R.layout.widget_ftitlebar, this);
		titleLayout = (FrameLayout) findViewById(R.id.titleLayout);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivLogo = (ImageView) findViewById(R.id.ivLogo);
		menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		ibMore = (ImageButton) findViewById(R.id.ibMore);

		// styleable indices: 0 show back, 1 back icon, 2 title, 3 logo
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FTitleBar);
		boolean ifShowBackBtn = ta.getBoolean(R.styleable.FTitleBar_backShow, true);
		if (ifShowBackBtn) {
			ibBack.setVisibility(View.VISIBLE);
		} else {
			ibBack.setVisibility(View.GONE);
		}
		// Defaults to the built-in back icon; a resolved id of 0 or less hides the button even
		// when backShow is true.
		int backIconResId = ta.getResourceId(R.styleable.FTitleBar_backSrc, R.drawable.go_back_icon);
		if (backIconResId > 0) {
			ibBack.setImageResource(backIconResId);
		} else {
			ibBack.setVisibility(View.GONE);
		}
		String title = ta.getString(R.styleable.FTitleBar_barTitle);
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
		}
		// -1 means no logo attribute was given, so the logo stays hidden.
		int logoResId = ta.getResourceId(R.styleable.FTitleBar_barTitleLogo, -1);
		if (logoResId != -1) {
			ivLogo.setImageResource(logoResId);
			ivLogo.setVisibility(VISIBLE);
		} else {
			ivLogo.setVisibility(GONE);
		}
		ibBack.setOnClickListener(this);
		ibMore.setOnClickListener(this);
		// Releases the TypedArray; it must not be read after this call.
		ta.recycle();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTitle(int titleId) {
		setTitle(getResources().getString(titleId));
	}

	public void setLogo(int logoId) {
		if (logoId != -1) {
			ivLogo.setImageResource(logoId);
			ivLogo.setVisibility(VISIBLE);
		} else {
			ivLogo.setVisibility(GONE);
		}
	}

	public void setBackIcon(int resId) {
		ibBack.setImageResource(resId);
	}

	public ImageButton getBackBtn() {
		return ibBack;
	}

	public void showBackIcon(boolean isShow) {
		if (isShow) {
			ibBack.setVisibility(VISIBLE);
		} else {
			ibBack.setVisibility(GONE);
		}
	}

	/**
	 * The background and alpha overrides target titleLayout rather than this view, so they style
	 * only the inner bar.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		titleLayout.setBackgroundResource(resid);
	}

	@Override
	public void setBackgroundColor(int color) {
		titleLayout.setBackgroundColor(color);
	}

	public void setTransparent() {
		titleLayout.setAlpha(0);
	}

	@Override
	public void setAlpha(float alpha) {
		titleLayout.setAlpha(alpha);
	}

	public void setNonTransparent() {
		titleLayout.setAlpha(1);
	}

	/**
	 * Example: menus A (action), B, C (action) leave C as the single inline view, because each
	 * action call clears menuLayout, and put B in the popup with the more button visible. A null
	 * list, or a list of only actions, hides the more button and drops the popup.
	 */
	public void setMenus(ArrayList<FMenu> menus) {
		if (menus != null) {
			menuArrayList.clear();
			for (FMenu menu : menus) {
				if (menu.isShowAsAction()) {
					addMenuAsAction(menu);
				} else {
					menuArrayList.add(menu);
				}
			}
			if (menuArrayList.size() > 0) {
				ibMore.setVisibility(View.VISIBLE);
				// The popup is created lazily and reused across calls while overflow items exist.
				if (popupMenuWindow == null) {
					popupMenuWindow = new FPopupMenuWindow(context);
				}
				popupMenuWindow.setMenuArrayList(menuArrayList);
				ibMore.setOnClickListener(this);
			} else {
				ibMore.setVisibility(View.GONE);
				popupMenuWindow = null;
			}
		} else {
			ibMore.setVisibility(View.GONE);
			popupMenuWindow = null;
		}
	}

	private void addMenuAsAction(FMenu menu) {
		if (menu != null) {
			// Clearing first leaves only this menu's view inline; setMenus rebuilds the popup
			// fields reset here after its loop if overflow items remain.
			menuLayout.removeAllViews();
			ibMore.setVisibility(View.GONE);
			popupMenuWindow = null;
			FActionView actionView = new FActionView(getContext(), menu);
			menuLayout.addView(actionView);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back branch requires the constructing context to be an Activity, otherwise the cast
		// throws.
		if (id == R.id.ibBack) {
			((Activity) context).onBackPressed();
		} else if (id == R.id.ibMore) {
			if (popupMenuWindow != null) {
				// Anchors the popup below the whole title bar; nothing happens when there are no
				// overflow menus.
				popupMenuWindow.showAsDropDown(this);
			}
		}
	}
}
