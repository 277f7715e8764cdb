/*
 * Holds one recommended entry as id, classname and description strings.
 */
package com.torverix.community.bean.community;

/**
 * 
 * 小区 推荐列表BaseBean
 * 
 *
 */
public class CommunityRecommendBean {

	public String id;

	public String classname;

	public String description;
}
