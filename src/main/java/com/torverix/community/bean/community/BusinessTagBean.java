/*
 * Pairs Result and Message strings with a list of inner Data tags, each an id plus a classname.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 小区 商家标签Bean
 *
 */
public class BusinessTagBean {
	public String Result;
	public String Message;
	public List<Data> data;

	public class Data{
		public String id;
		public String classname;
	}
}
