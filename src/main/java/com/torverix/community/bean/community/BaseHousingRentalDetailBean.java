/*
 * Pairs Result and Message strings with a single HousingRentalDetailBean in data.
 */
package com.torverix.community.bean.community;

public class BaseHousingRentalDetailBean {

	public String Result;
	
	public String Message;
	
	public HousingRentalDetailBean data;
	
}
