/*
 * Pairs Result and Message strings with a list of CommunityRecommendBean entries in data.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 
 * 小区 推荐列表BaseBean
 * 
 *
 */
public class BaseCommunityRecommendBean {

	public String Result;
	
	public String Message;
	
	public List<CommunityRecommendBean> data;
	
}
