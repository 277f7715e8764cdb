/*
 * Pairs Result and Message strings with a list of FinanceListBean entries.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 金融中心Bean
 *
 */
public class BaseFinanceListBean {
	public String Result;

	public String Message;

	public List<FinanceListBean> data;
	
}
