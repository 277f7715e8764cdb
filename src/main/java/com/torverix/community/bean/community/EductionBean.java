/*
 * Groups a banner list of ImageSlideBean with a content list of EductionDataBean.
 */
package com.torverix.community.bean.community;

import com.torverix.community.bean.other.ImageSlideBean;

import java.util.List;

public class EductionBean {
	
	public List<ImageSlideBean> banner;
	public List<EductionDataBean> list;		
	
}
