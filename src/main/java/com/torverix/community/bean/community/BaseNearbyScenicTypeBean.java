/*
 * Pairs Result and Message strings with a list of category entries, each an id and a classname.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 *  小区 - 周边景点、酒店、学校、医院 等分类Bean
 * 
 *
 */
public class BaseNearbyScenicTypeBean {

	public String Result;

	public String Message;

	public List<NearbyScenicTypeBean> data;

	/**
	 * This is an inner class, not a static one, so creating an instance needs an enclosing
	 * BaseNearbyScenicTypeBean.
	 */
	public class NearbyScenicTypeBean {
		public String id;
		public String classname;
	}
}
