/*
 * Declares commands addressed to a device by host IP; two return strings directly, and two report
 * through a listener.
 */
package com.dorvitra.dmc.processor.interfaces;

public interface ApiProcessor {

	void resumewifi(String hostIp);

	void resetAp(String hostIp);

	void remoteControl(String hostIp, String key);

	void wirelessSetting(String hostIp, String ssid, String passphrase,
			final IApiProcessorListener listener);

	void restartWifi(String hostIp, IApiProcessorListener listener);

	String getWifiList(String address);

	void setLanguage(String hostIp, String lang);

	String getDeviceName(String hostIp);

	/**
	 * Callback type taken by wirelessSetting and restartWifi; onFail receives the exception on
	 * failure.
	 */
	interface IApiProcessorListener {
		void onStartPorcess();

		void onPostComplete(String msg);

		void onGetDirectLinkComplete(String directLink);

		void onFail(Exception e);
	}
}
