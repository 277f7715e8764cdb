/*
 * Groups a banner list of ImageSlideBean with a type list of HomeServiceGVBean.
 */
package com.torverix.community.bean.community;

import com.torverix.community.bean.other.ImageSlideBean;

import java.util.List;

public class HomeServiceDataBean {
	public List<ImageSlideBean> banner;
	public List<HomeServiceGVBean> type;
}
