package com.torverix.community.bean;

/**
 * Start-page image reply, read by fastjson: result 0 means data holds the image url.
 */
public class SplashJson {

	/**
	 * Any other result means data is not an image url. fastjson fills these fields through the
	 * setters.
	 */
	private int result;
	private String data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
