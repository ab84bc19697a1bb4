/*
 * Serves configuration strings from a native library that is loaded once when the class
 * initializes. Every getter is native, so callers go through the instance that getInstance creates
 * on its first call.
 */
package com.belrimex.eatinczmerchant.constant;

public class ConfigUtil {
	static {
		// Runs before any native method can be called. If the library cannot be loaded, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("constants");
	}

	private static ConfigUtil instance;

	public static ConfigUtil getInstance() {
		// The first call creates the instance, and later calls return that same object.
		if (instance == null)
			instance = new ConfigUtil();
		return instance;
	}

	/**
	 * 获取接口url
	 */
	public native String getHttpUrl(int httptype);
	/**
	 * 获取支付接口url
	 */
	public native String getPayHttpUrl(int httptype);
	/**
	 * 获取短信接口
     */
	public native String getAppMessageServlet(int httptype);
	public native String  getWelfareListUrl(int httptype);
	/**
	 * 微信分享域名
	 */
	public native String getGifShare();

	public native String getNameSpace();
	public native String getDesKey();
	public native String getGifShareWeekly();
	public native String getLauncherImageUrl(int red);
	public native String getBuglyAppID();
	public native String getTelecomAppID();
	public native String getTelecomAppSecret();
	public native String getWeChatAppID();
	public native String getMsgCenterUrl(int red);
	public native String getCloudAgreement();

}
