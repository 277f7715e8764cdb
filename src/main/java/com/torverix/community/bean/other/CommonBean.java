/*
 * Reply envelope whose data payload is a plain string rather than an object or a list.
 */
package com.torverix.community.bean.other;

public class CommonBean {
	public String Message;
	public String Result;
	public String data;
}
