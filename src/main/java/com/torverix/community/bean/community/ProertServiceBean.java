/*
 * Holds one service entry as id, title and contactnumber strings.
 */
package com.torverix.community.bean.community;

public class ProertServiceBean {
	public String id;
	public String title;
	public String contactnumber;
	
}
