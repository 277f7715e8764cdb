/*
 * Holds one banner slide as five public string fields.
 */
package com.torverix.community.bean.community;

public class BuisnessSlideBean {
	
	public String bannerurl;
	public String distance;
	public String id;
	public String title;
	public String picurl;

}
