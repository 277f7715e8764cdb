/*
 * Holds one area entry as an id string and a classname string.
 */
package com.torverix.community.bean.community;

public class BuisnessAreaBean {

	public String id;
	public String classname;

}
