/*
 * Groups a banner list of HousingRentalSlideBean with a content list of HousingRentalDataBean.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class HousingRentalBean {
	public List<HousingRentalSlideBean> banner;
	public List<HousingRentalDataBean> list;
}
