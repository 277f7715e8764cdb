/*
 * Pairs Result and Message strings with one EductionBean, which splits into banner and list.
 */
package com.torverix.community.bean.community;

public class BaseEductionBean {
	
	public String Result;
	public String Message;
	public EductionBean data;
	
}
