/*
 * One trade record with id, user name, time, price and name, all kept as strings.
 */
package com.torverix.community.bean.other;

public class TradeItem {

	public String id;
	public String username;
	public String time;
	public String price;
	public String name;

}
