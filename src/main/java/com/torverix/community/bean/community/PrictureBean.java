/*
 * Pairs a picpath string with an isAddButton flag, which is false until set.
 */
package com.torverix.community.bean.community;

public class PrictureBean {

	public String picpath;
	public boolean isAddButton;
}
