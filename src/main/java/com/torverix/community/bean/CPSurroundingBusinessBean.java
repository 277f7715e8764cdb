/*
 * Holds one category entry as an id string and a classname string.
 */
package com.torverix.community.bean;

/**
 * 周边商铺分类
 *
 */
public class CPSurroundingBusinessBean {
	public String id;
	public String classname;

}
