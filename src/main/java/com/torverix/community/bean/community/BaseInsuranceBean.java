/*
 * Pairs Result and Message strings with one InsuranceBean that holds a banner list and a content
 * list.
 */
package com.torverix.community.bean.community;

public class BaseInsuranceBean {
	public String Result;
	
	public String Message;
	
	public InsuranceBean data;
	
}
