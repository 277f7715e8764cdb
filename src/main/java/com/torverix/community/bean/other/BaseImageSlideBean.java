/*
 * Reply envelope with Message and Result strings and a list of ImageSlideBean entries.
 */
package com.torverix.community.bean.other;

import java.util.List;

public class BaseImageSlideBean {
	public String Message;
	public String Result;
	public List<ImageSlideBean> data;
}
