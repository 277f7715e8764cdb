/*
 * Pairs Result and Message strings with a list of ProertServiceBean entries.
 */
package com.torverix.community.bean.community;

import java.util.List;

/**
 * 物业服务电话
 *
 */
public class BaseProertServiceBean {

	public String Result;
	public String Message;
	public List<ProertServiceBean> data;
	
}
