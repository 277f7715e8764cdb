/*
 * Pairs Result and Message strings with a single BodyBuidingDetailBean in data.
 */
package com.torverix.community.bean.community;

public class BaseBodyBuidingDetailBean {
	public String Result;
	public String Message;
	public BodyBuidingDetailBean data;
}
