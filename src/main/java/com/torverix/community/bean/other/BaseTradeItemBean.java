/*
 * Reply envelope with Message and Result strings and a list of TradeItem entries.
 */
package com.torverix.community.bean.other;

import java.util.List;

public class BaseTradeItemBean {
	public String Message;
	public String Result;
	public List<TradeItem> data;
}
