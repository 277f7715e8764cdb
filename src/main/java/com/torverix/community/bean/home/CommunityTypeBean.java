/*
 * Holds a merchant category id, title, distance and user coordinates. The id starts empty and the
 * coordinates start with fixed defaults, so none of them is null before being assigned.
 */
package com.torverix.community.bean.home;

public class CommunityTypeBean {
	public String id = "";// 商家分类id
	public String jing ="116.397228";// 用户经度，由经纬度列表传递而来
	public String wei ="39.916978";// 用户纬度，由经纬度列表传递而来
	public String classname;// 标题
	public int distance;// 距离

	@Override
	public String toString() {
		return "CommunityTypeBean [id=" + id + ", jing=" + jing + ", wei="
				+ wei + ", classname=" + classname + ", distance=" + distance
				+ "]";
	}
}
