/*
 * Holds one slide as id, title and picurl strings.
 */
package com.torverix.community.bean.community;

public class HomeServiceSlideBean {
	public String id;
	public String title;
	public String picurl;
}
