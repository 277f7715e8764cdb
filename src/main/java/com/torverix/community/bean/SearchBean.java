/*
 * Holds one search hit as string fields plus int id, parentid and classid, which are 0 until set.
 */
package com.torverix.community.bean;

public class SearchBean {

	public String description;
	public int id;
	public String title;
	public String picurl;
	public int parentid;
	public String h5;
	public int classid;
	public String classname;
}
