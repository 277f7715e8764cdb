/*
 * Serializable record of one sign-in, holding its id and the sign-in time as a string.
 */
package com.torverix.community.bean.other;

import java.io.Serializable;

/**
 * 签到信息
 */
public class SignInInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;// 签到id
	public String signInDate;// 签到时间

}
