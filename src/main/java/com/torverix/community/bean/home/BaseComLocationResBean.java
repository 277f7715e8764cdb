/*
 * Reply envelope with Message and Result strings and one ComLocationResBean payload.
 */
package com.torverix.community.bean.home;

public class BaseComLocationResBean {
	public String Message;
	public String Result;
	public ComLocationResBean data;
}
