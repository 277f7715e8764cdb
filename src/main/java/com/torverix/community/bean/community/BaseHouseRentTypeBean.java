/*
 * Pairs Result and Message strings with a list of HouseRentTypeBean entries.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 *  房屋租赁Bean
 */
public class BaseHouseRentTypeBean {
public String Result;
	

	public String Message;
	
	public List<HouseRentTypeBean> data;
}
