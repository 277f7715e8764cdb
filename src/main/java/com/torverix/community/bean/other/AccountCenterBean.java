/*
 * Holds account figures as strings: an id, the earned total, the withdrawable amounts and
 * returngold.
 */
package com.torverix.community.bean.other;

public class AccountCenterBean {
	public String id;
	public String alreday; // 累计收益
	public String money;// 可提现金额
	public String can;// 可提现金额
	public String returngold;

}
