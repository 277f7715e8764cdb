/*
 * Holds one list item as nine public string fields, including both distance and distancestr.
 */
package com.torverix.community.bean.community;

public class EductionDataBean {

	public String description;
	public String distance;
	public String id;
	public String title;
	public String picurl;
	public String distancestr;
	public String zan;
	public String jing;
	public String wei;
}
