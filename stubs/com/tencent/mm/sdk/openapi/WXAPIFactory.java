// Stands in for the old WeChat SDK's WXAPIFactory (not served on Maven Central). Its IWXAPI finds
// WeChat as the installed package com.tencent.mm (none under Robolectric: not installed, nothing
// sent) and shares a web page by handing WeChat an ACTION_SEND intent with its title and address.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				if (!isWXAppInstalled()) {
					return false;
				}
				Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, req.message.title)
						.putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.webpageUrl)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
