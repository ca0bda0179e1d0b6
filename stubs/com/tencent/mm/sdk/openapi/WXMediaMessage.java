/*
 * Stand-in for the WeChat SDK (not served by any registry): a shared message.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXVideoObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;
}
