/*
 * Holds one rental detail record as String fields plus picarr, a list of strings; counts such as
 * hits and zan are Strings too, so they need parsing before any arithmetic.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class HousingRentalDetailBean {
	public String description;
	public String title;
	public String address;
	public String jing;
	public String wei;
	public String zhuangxiu;
	public String fwmj;
	public String yuejg;
	public String zfdz;
	public String businessmobile;
	
	public String content;
	
	/**
	 * Null until assigned, so readers must check it before iterating.
	 */
	public List<String> picarr;
	/** 是否被点赞 */
	public String userzan;
	/** 是否被收藏 */
	public String userCollection;
	/** 浏览量 */
	public String hits;
	/** 点赞量 */
	public String zan;
	
	public String posttime;
	
}
