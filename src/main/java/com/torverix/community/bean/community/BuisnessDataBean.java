/*
 * Holds one business list item as six public string fields.
 */
package com.torverix.community.bean.community;

public class BuisnessDataBean {

	public String description;
	public String distancestr;
	public String id;
	public String title;
	public String picurl;
	public String zan;
}
