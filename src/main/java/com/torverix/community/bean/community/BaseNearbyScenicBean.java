/*
 * Pairs Result and Message strings with a list of NearbyScenicBean entries.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class BaseNearbyScenicBean {

	
	public String Result;
	public String Message;
	public List<NearbyScenicBean> data;
	
}
