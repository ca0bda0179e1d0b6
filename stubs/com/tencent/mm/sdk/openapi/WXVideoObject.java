/*
 * Stand-in for the WeChat SDK (not served by any registry): a shared video.
 */
package com.tencent.mm.sdk.openapi;

public class WXVideoObject {

	public String videoUrl;
}
