/*
 * Holds one entry as id, title, picurl and description strings.
 */
package com.torverix.community.bean.community;

public class NearbyScenicBean {

	public String id;
	public String title;
	public String picurl;
	public String description;
	
}
