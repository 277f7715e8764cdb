/*
 * Bare reply envelope with only Message and Result, for replies that carry no data.
 */
package com.torverix.community.bean.other;

public class UsualBaseBean {
	public String Message;
	public String Result;
}
