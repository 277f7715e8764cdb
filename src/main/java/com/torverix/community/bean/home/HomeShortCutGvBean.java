package com.torverix.community.bean.home;

/**
 * One cell of the home shortcut grid: its label, the id sent to the opened screen and its icon.
 */
public class HomeShortCutGvBean {

	/** 排序号 (1..14), not read by the grid. */
	public int sortId;
	public String name;
	public String id;
	public int iconResId;

	/**
	 * name and id are both String, so swapping them compiles without error.
	 */
	public HomeShortCutGvBean(int sortId, String name, String id, int iconResId) {
		this.sortId = sortId;
		this.name = name;
		this.id = id;
		this.iconResId = iconResId;
	}
}
