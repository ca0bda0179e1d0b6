/*
 * Stand-in for the WeChat SDK (not served by any registry): the members VideoDetailActivity calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
