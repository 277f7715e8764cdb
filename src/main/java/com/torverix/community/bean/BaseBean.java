/*
 * getNew builds a fresh instance, and subclasses such as JSONBean override it to return their own
 * type.
 */
package com.torverix.community.bean;

public class BaseBean{
	public BaseBean getNew(){
		return new BaseBean();
	}
}
