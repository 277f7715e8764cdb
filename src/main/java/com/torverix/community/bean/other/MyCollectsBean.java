package com.torverix.community.bean.other;

/**
 * One saved item; id identifies the saved record, while classid is the category.
 */
public class MyCollectsBean {
	public String id;// 收藏id
	public String classid;// 商家分类id
	public String title; // 标题
	public String picurl;// 图片
	public String description;// 描述
	public String classname;// 分类名

}
