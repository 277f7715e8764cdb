/*
 * Maps the integer codes 0, 1 and 2 to the three refresh directions, and getFromInt returns BOTH
 * for any code that matches none of them.
 */
package com.torverix.community.refreshview;

/**
 * 刷新方向（向上、向下、两者可用）
 * 
 */
public enum SwipyRefreshLayoutDirection {

	TOP(0), BOTTOM(1), BOTH(2);

	private int mValue;

	SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection policy : SwipyRefreshLayoutDirection
				.values()) {
			if (policy.mValue == value) {
				return policy;
			}
		}
		return BOTH;
	}

}
