package com.torverix.community.bean.other;

/**
 * Search hit carrying its own coordinates as strings.
 */
public class SearchCyResultsBean {
	public String id;// 商家分类id
	public String classname;// 分类
	public String jing; // 经度
	public String wei;// 纬度
}
