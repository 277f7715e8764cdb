/*
 * Reply envelope with Message and Result strings and one UserBean payload.
 */
package com.torverix.community.bean.other;

public class BaseUserBean {
	public String Message;
	public String Result;
	public UserBean data;
}
