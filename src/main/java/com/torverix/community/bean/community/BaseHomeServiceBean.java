/*
 * Pairs Result and Message strings with one HomeServiceDataBean that holds banner and type lists.
 */
package com.torverix.community.bean.community;

/**
 * 家政服务 - 最外层bean 
 *
 */
public class BaseHomeServiceBean {

	public String Result;

	public String Message;
	public HomeServiceDataBean data;
}
