/*
 * Pairs Result and Message strings with a list of JunkDetailBean items in data.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class BaseJunkDetailBean {
	public String Result;
	
	public String Message;
	public List<JunkDetailBean>data;
}
