/*
 * Holds one detail record as id, title, posttime, picurl and content strings.
 */
package com.torverix.community.bean.community;

public class ManePublicWelfareDetailBean {

	public String id;
	public String title;
	public String posttime;
	public String picurl;
	public String content;
}
