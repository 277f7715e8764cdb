/*
 * Holds one detail record as String fields plus picarr, a list of strings; because every scalar
 * field is a String, any arithmetic needs parsing first.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class BodyBuidingDetailBean {

	public String description;
	public String title;
	public String address;
	public String wei;
	public String zhuangxiu;
	public String jing;
	public String yuejg;
	public String zfdz;
	public String content;
	public String businessmobile;
	/**
	 * Null until assigned, so readers must check it before iterating.
	 */
	public List<String> picarr;
	public String zan;
	public String userzan;
	public String userCollection;
	public String fwmj;

}
