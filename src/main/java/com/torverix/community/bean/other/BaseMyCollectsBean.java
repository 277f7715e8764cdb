/*
 * Reply envelope with Message and Result strings and a list of MyCollectsBean entries.
 */
package com.torverix.community.bean.other;

import java.util.List;

public class BaseMyCollectsBean {
	public String Message;
	public String Result;
	public List<MyCollectsBean> data;
}
