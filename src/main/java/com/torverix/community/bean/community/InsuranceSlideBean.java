/*
 * Holds one banner slide as id, picurl and bannerurl strings.
 */
package com.torverix.community.bean.community;

public class InsuranceSlideBean {

	public String id;

	public String picurl;

	public String bannerurl;

}
