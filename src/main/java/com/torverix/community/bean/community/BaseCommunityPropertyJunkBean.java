/*
 * Pairs Result and Message strings with a list of CommunityPropertyJunkBean items in data.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 小区物业，二手旧物转让列表bean
 *
 */
public class BaseCommunityPropertyJunkBean {
	public String Result;
	
	public String Message;
	
	public List<CommunityPropertyJunkBean> data;
	
}
