// Stand-in for the WeChat SDK (a sign-in and billing service): a shared web page.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;

	@Override
	public void toBundle(Bundle bundle) {
		bundle.putString("wx_webpageUrl", webpageUrl);
	}
}
