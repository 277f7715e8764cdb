/*
 * Pairs Result and Message strings with one HomeServiceCenterBean, which wraps the list.
 */
package com.torverix.community.bean.community;

public class BaseHomeServerListBean {
	public String Result;
	public String Message;
	public HomeServiceCenterBean data;

}
