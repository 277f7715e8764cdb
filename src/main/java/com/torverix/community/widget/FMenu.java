package com.torverix.community.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One title-bar menu: an icon and/or a text with a click listener. Shown as an action in the bar
 * when showAsAction is true, otherwise listed in the overflow popup. Every property starts null or
 * false.
 */
public class FMenu {

	private boolean showAsAction;
	private Drawable menuIcon;
	private String menuText;
	private View.OnClickListener onClickListener;

	public FMenu() {
	}

	public boolean isShowAsAction() {
		return showAsAction;
	}

	public void setShowAsAction(boolean showAsAction) {
		this.showAsAction = showAsAction;
	}

	public Drawable getMenuIcon() {
		return menuIcon;
	}

	/**
	 * Either the icon or the text may stay null, and nothing here requires one of them.
	 */
	public void setMenuIcon(Drawable menuIcon) {
		this.menuIcon = menuIcon;
	}

	public String getMenuText() {
		return menuText;
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	/**
	 * Stored as given, without a null check.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
