/*
 * Pairs Result and Message strings with one ProductBean in data.
 */
package com.torverix.community.bean.community;

public class BaseProductBean {
	public String Result;
	public String Message;
	public ProductBean data;

}
