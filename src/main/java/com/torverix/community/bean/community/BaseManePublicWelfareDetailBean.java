/*
 * Pairs Result and Message strings with one ManePublicWelfareDetailBean in data.
 */
package com.torverix.community.bean.community;

public class BaseManePublicWelfareDetailBean {
	public String Result;
	public String Message;
	public ManePublicWelfareDetailBean data;
}
