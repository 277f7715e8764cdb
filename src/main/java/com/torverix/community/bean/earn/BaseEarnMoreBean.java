/*
 * Reply envelope with Message and Result strings and a list of EarnMoreBean entries.
 */
package com.torverix.community.bean.earn;

import java.util.List;

public class BaseEarnMoreBean {
	public String Message;
	public String Result;
	public List<EarnMoreBean> data;
}
