/*
 * Holds one transfer listing item with id, title, picurl, transferprice and posttime strings.
 */
package com.torverix.community.bean.community;

/**
 * 小区物业、二手旧物转让BaseBean
 *
 */
public class CommunityPropertyJunkBean {

	public String id;
	
	public String title;
	
	public String picurl;
	
	public String transferprice;
	
	public String posttime;
}
