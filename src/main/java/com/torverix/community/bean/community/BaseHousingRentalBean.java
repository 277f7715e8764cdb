/*
 * Pairs Result and Message strings with one HousingRentalBean, and prints all three fields through
 * toString.
 */
package com.torverix.community.bean.community;

public class BaseHousingRentalBean {

	public String Result;

	public String Message;

	public HousingRentalBean data;

	/**
	 * data prints through its own toString, which HousingRentalBean does not override, so it shows
	 * the default class-name-and-hash form, or null when unset.
	 */
	@Override
	public String toString() {
		return "BaseHousingRentalBean [Result=" + Result + ", Message=" + Message + ", data=" + data + "]";
	}

}
