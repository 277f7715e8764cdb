package com.torverix.community.bean.other;

/**
 * One slide entry; classid links it to a category.
 */
public class ImageSlideBean {
	public String id;// 商家分类id
	public String classid;// 分类
	public String title; // 标题
	public String picurl;// 图片
	public String bannerurl;// 链接地址

}
