/*
 * Holds one rental list item as twelve public string fields; because all of them are strings,
 * sorting or totals need parsing first.
 */
package com.torverix.community.bean.community;

public class HousingRentalDataBean {
	public String id;
	public String title;
	public String distance;
	public String picurl;
	public String address;
	public String jing;
	public String wei;
	public String zan;
	public String fwmj;
	public String zfdz;
	public String yuejg;
	public String posttime;
}
