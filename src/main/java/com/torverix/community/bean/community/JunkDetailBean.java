/*
 * Holds one transfer detail as string fields, including transferprice and originalprice, plus
 * picarr, a list of strings.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 小区 - 二手旧物转让详情bean
 *
 */
public class JunkDetailBean {
	public String id;
	public String title;
	public String mobile;
	public String transferprice;
	public String originalprice;
	public String content;
	public String hits;
	public String posttime;
	public String picurl;
	/**
	 * Sits alongside the single picurl and stays null until assigned.
	 */
	public List<String> picarr;
}
