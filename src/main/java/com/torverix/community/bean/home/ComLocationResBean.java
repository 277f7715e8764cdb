/*
 * Groups one merchant category with its list of banners, each holding a title, picture and link,
 * and both classes print all their fields in toString.
 */
package com.torverix.community.bean.home;

import java.util.List;

public class ComLocationResBean {
	public CommunityTypeBean type;// 商家分类
	public List<BannerBean> banner;


	@Override
	public String toString() {
		return "ComLocationResBean [type=" + type + ", banner=" + banner + "]";
	}

	/**
	 * A non-static inner class, so each BannerBean instance belongs to an enclosing
	 * ComLocationResBean instance.
	 */
	public class BannerBean {
		public String title;// bannner标题
		public String picurl;// bannner图片
		public String bannerurl;// bannner链接

		@Override
		public String toString() {
			return "BannerBean [title=" + title + ", picurl=" + picurl
					+ ", bannerurl=" + bannerurl + "]";
		}
	}
}
