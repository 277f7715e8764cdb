/*
 * Holds the user's profile, points and balances as strings. It is Serializable and is cached
 * through AppDataManager, which NickNameEditActivity reads before a name change and writes back
 * afterwards.
 */
package com.torverix.community.bean.other;

import java.io.Serializable;

/**
 * 用户所有信息集合
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as null. NickNameEditActivity sends this value as the user id in the nickname change
	 * request.
	 */
	public String id = null;// 用户id
	public String username; // 用户名
	public String mobile;// 手机号
	public String cnname;// 性别 0 为女 1 为男
	public String face; // 头像
	public String integral;// 可用总积分
	public String expval;// 可用经验值
	public String money;// 可提现金额
	public String sum;// 累计赚取
	public String sign;// 签到集合
	public String signday;// 累计签到天数
	

	@Override
	public String toString() {
		return "UserBean [id=" + id + ", username=" + username + ", mobile="
				+ mobile + ", cnname=" + cnname + ", face=" + face
				+ ", integral=" + integral + ", expval=" + expval + ", money="
				+ money + ", sum=" + sum + ", sign=" + sign + ", signday" +signday+ "]";
	}

}
