/*
 * Holds one house type as an id string and a classname string.
 */
package com.torverix.community.bean.community;

/**
 *  房屋类型
 */
public class HouseRentTypeBean {
	public String id;

	public String classname;

}
