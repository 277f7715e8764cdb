/*
 * Groups a banner list of BuisnessSlideBean with a content list of BuisnessDataBean.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class BuisnessBean {
	
	public List<BuisnessSlideBean> banner;
	public List<BuisnessDataBean> list;

}
