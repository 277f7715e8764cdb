/*
 * Reply envelope with Message and Result strings and a list of ForRecommendBean entries.
 */
package com.torverix.community.bean.home;

import java.util.List;

public class BaseForRecommendBean {
	public String Message;
	public String Result;
	public List<ForRecommendBean> data;
}
