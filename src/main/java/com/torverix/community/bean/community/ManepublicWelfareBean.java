/*
 * Groups a banner list of ManepublicWelfareBannerBean with a content list of
 * ManepublicWelfareDaataBean.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class ManepublicWelfareBean {
	
	public List<ManepublicWelfareBannerBean> banner;
	public List<ManepublicWelfareDaataBean> list;
}
