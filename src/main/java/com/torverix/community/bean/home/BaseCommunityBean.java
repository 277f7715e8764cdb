/*
 * Reply envelope with Message and Result strings and a list of CommunityTypeBean entries.
 */
package com.torverix.community.bean.home;

import java.util.List;

public class BaseCommunityBean {
	public String Message;
	public String Result;
	public List<CommunityTypeBean> data;
}
