package com.torverix.community.bean;

/**
 * A point as longitude and latitude (经度, 纬度); both stay 0 until set.
 */
public class MyLocation {

	public double longitude;
	public double latitude;

	public MyLocation() {
	}

	/**
	 * Longitude comes first, as LocationService and the detail screens pass it.
	 */
	public MyLocation(double longitude, double latitude) {
		// Both arguments are double, so swapping them compiles and silently swaps the axes.
		this.longitude = longitude;
		this.latitude = latitude;
	}

	@Override
	public String toString() {
		return "MyLocation [longitude=" + longitude + ", latitude=" + latitude + "]";
	}
}
