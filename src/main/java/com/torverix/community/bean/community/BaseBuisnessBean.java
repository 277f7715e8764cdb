/*
 * Pairs Result and Message strings with one BuisnessBean that holds a banner list and a content
 * list.
 */
package com.torverix.community.bean.community;

public class BaseBuisnessBean {
	
	public String Result;
	public String Message;
	public BuisnessBean data;

}
