/*
 * Holds one notice entry as id, title, posttime and h5 strings.
 */
package com.torverix.community.bean.community;

public class NoticeBean {
	public String id;
	public String title;
	public String posttime;
	public String h5;

}
