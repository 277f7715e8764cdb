/*
 * Holds a recommended item's id, title, description, picture and category. toString ends each
 * entry with a newline, so a printed list shows one item per line.
 */
package com.torverix.community.bean.home;

public class ForRecommendBean {
	public String id;// 商家分类id
	public String title;// 标题
	public String description;// 描述
	public String picurl; // 图片
	public String classname; // 分类

	@Override
	public String toString() {
		return "ForRecommendBean [id=" + id + ", title=" + title
				+ ", description=" + description + ", picurl=" + picurl
				+ ", classname=" + classname + "]"+"\n";
	}
}
