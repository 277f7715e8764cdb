/*
 * Holds only Result and Message strings, with no data payload.
 */
package com.torverix.community.bean.community;

public class StateBean {
	public String Result;

	public String Message;
}
