/*
 * Holds the three guide picture fields as separate strings rather than as a list.
 */
package com.torverix.community.bean.other;

public class ImageGuideBean {
	public String picurl1;// 引导图片
	public String picurl2;// 引导图片
	public String picurl3;// 引导图片
}
