/*
 * Reply envelope with Message and Result strings and a list of SearchCyResultsBean entries.
 */
package com.torverix.community.bean.other;

import java.util.List;

public class BaseSearchCyResultsBean {
	public String Message;
	public String Result;
	public List<SearchCyResultsBean> data;
}
