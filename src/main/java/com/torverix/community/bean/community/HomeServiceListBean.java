/*
 * Holds one list item as nine string fields, carrying both distance and distancestr.
 */
package com.torverix.community.bean.community;

public class HomeServiceListBean {

	public String id;
	public String title;
	public String distancestr;
	public String distance;
	public String picurl;
	public String address;
	public String jing;
	public String wei;
	public String zan;

}
