/*
 * Reply envelope whose data is one bottom banner with an id, a picture and a link, held in a
 * serializable inner class.
 */
package com.torverix.community.bean.other;

import java.io.Serializable;

public class IndexBottomBannerBean {
	public String Message;
	public String Result;
	public Data data;

	public class Data implements Serializable {
		public String id;
		public String picurl;
		public String bannerurl;
	}
}
