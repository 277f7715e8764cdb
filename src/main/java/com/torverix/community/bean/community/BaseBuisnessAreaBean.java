/*
 * Pairs Result and Message strings with a list of BuisnessAreaBean entries.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class BaseBuisnessAreaBean {
	public String Result;
	public String Message;
	public List<BuisnessAreaBean> data;

}
