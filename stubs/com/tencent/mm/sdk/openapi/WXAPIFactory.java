/*
 * Stand-in for the WeChat SDK (not served by any registry). The API it makes accepts a request as
 * WeChat would when installed and keeps the last one in LAST_REQ, so a run can read what was shared.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static SendMessageToWX.Req LAST_REQ;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (registered == null || req.message == null) {
					return false;
				}
				LAST_REQ = req;
				return true;
			}
		};
	}
}
