// Stands in for the old WeChat SDK's WXWebpageObject (not served on Maven Central): a shared web page.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
