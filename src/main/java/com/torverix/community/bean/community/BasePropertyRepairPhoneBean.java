/*
 * Holds Messgae and Result strings plus an inner-class object that carries a single mobile string.
 */
package com.torverix.community.bean.community;

public class BasePropertyRepairPhoneBean {
	
	public String Messgae;
	public String Result;
	public PropertyRepairPhoneBean data;

	public class  PropertyRepairPhoneBean{
		
		public String mobile;
	}
}
