/*
 * Overrides getNew so that a fresh JSONBean, not a plain BaseBean, is returned.
 */
package com.torverix.community.bean;

public class JSONBean extends BaseBean {

	@Override
	public BaseBean getNew(){
		return new JSONBean();
	}
}
