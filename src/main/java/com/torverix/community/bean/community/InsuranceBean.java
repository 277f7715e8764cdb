/*
 * Groups a banner list of InsuranceSlideBean with a content list of InsuranceDataBean.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class InsuranceBean {

	public List<InsuranceSlideBean> banner;
	public List<InsuranceDataBean> list;

}
