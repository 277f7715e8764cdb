/*
 * Holds one type entry as id, classname, description and picurl strings.
 */
package com.torverix.community.bean.community;

public class HomeServiceGVBean {

	public String id;

	public String classname;

	public String description;

	public String picurl;

}
