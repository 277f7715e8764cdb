/*
 * Reply envelope with Message and Result strings and a list of EarnBean entries.
 */
package com.torverix.community.bean.earn;

import java.util.List;

public class BaseEarnBean {
	public String Message;
	public String Result;
	public List<EarnBean> data;
}
