package com.torverix.community.bean.earn;

/**
 * One task entry in the earn detail list; all values arrive as strings, including price and flag.
 */
public class EarnMoreBean {
	public String id;// 商家分类id
	public String title; // 标题
	public String price;// 价格
	public String picurl;// 图片
	public String description;// 描述
	public String distancestr;//距离
	public String h5;
	public String zan;//已赚多少钱
	public String flag;//是否已领取该任务
}
