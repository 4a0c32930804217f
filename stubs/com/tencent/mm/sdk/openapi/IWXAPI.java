// Stands in for the old WeChat SDK's IWXAPI (package com.tencent.mm.sdk.openapi, not served on
// Maven Central; the served opensdk has other packages).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
