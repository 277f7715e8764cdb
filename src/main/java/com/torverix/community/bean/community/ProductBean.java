/*
 * Holds one product detail as String fields and picarr, a list of strings; id is declared last,
 * and every field is null until assigned.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class ProductBean {
	
	public String description;
	public String title;
	public String address;
	public String wei;
	public String businessmobile;
	public String jing;
	public String content;
	public List<String> picarr;
	public String zan;
	public String userzan;
	public String userCollection;
	/**
	 * 商品编号
	 */
	public String id;
}
