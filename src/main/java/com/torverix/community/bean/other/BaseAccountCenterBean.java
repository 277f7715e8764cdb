/*
 * Reply envelope with Message and Result strings and one AccountCenterBean payload.
 */
package com.torverix.community.bean.other;

public class BaseAccountCenterBean {
	public String Message;
	public String Result;
	public AccountCenterBean data;
}
