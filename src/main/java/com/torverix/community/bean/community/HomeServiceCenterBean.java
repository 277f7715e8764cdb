/*
 * Wraps only a list of HomeServiceListBean entries, under the name list.
 */
package com.torverix.community.bean.community;

import java.util.List;

public class HomeServiceCenterBean {
	public List<HomeServiceListBean> list;
}
