/*
 * Pairs Result and Message strings with a plain string in data, not a nested bean.
 */
package com.torverix.community.bean.community;

/**
 * 
 * 小区 三 金卡会员
 * 
 * 
 *
 */
public class BasePayBean {

	public String Result;
	
	public String Message;
	
	public String data;
}
