/*
 * Reply envelope with Message and Result strings and one VersionBean payload.
 */
package com.torverix.community.bean.other;

public class BaseVersionBean {
	public String Message;
	public String Result;
	public VersionBean data;
}
