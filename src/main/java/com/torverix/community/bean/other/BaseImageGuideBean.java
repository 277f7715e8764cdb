/*
 * Reply envelope with Message and Result strings and one ImageGuideBean payload.
 */
package com.torverix.community.bean.other;

public class BaseImageGuideBean {
	public String Message;
	public String Result;
	public ImageGuideBean data;
}
