/*
 * Holds one entry as id, classname and picurl strings.
 */
package com.torverix.community.bean.community;

/**
 * 金融中心获取列表
 *
 */
public class FinanceListBean {

	public String id;
	
	public String classname;
	
	public String picurl;
	
}
