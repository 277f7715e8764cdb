/*
 * Pairs Result and Message strings with a list of SearchBean entries in data.
 */
package com.torverix.community.bean;

import java.util.List;

public class BaseSearchBean {

	public String Result;

	public String Message;

	public List<SearchBean> data;
}
