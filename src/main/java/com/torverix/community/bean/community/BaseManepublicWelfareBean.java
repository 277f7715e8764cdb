/*
 * Pairs Result and Message strings with one ManepublicWelfareBean that holds banner and list.
 */
package com.torverix.community.bean.community;

public class BaseManepublicWelfareBean {

	public String Result;
	
	public String Message;
	
	public ManepublicWelfareBean data;
}
