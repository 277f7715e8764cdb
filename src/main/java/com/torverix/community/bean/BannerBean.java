/*
 * Carries three public string fields, id, title and picurl, with no behaviour.
 */
package com.torverix.community.bean;

public class BannerBean {

	public String id;
	public String title;
	public String picurl;
}
