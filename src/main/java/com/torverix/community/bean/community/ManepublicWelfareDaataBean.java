/*
 * Holds one list item as id, title, description, picurl and zan strings.
 */
package com.torverix.community.bean.community;

public class ManepublicWelfareDaataBean {
	public String id;
	public String title;
	public String description;
	public String picurl;
	public String zan;
}
