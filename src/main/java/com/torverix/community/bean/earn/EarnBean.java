package com.torverix.community.bean.earn;

/**
 * One category entry in the earn list, filled from JSON by field name.
 */
public class EarnBean {
	public String id;// 商家分类id
	public String classname;// 分类名
	public String picurl;// 分类图片
}
