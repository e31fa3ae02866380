// Stand-in for the Tencent QQ SDK (a sign-in service): the answer of the sign-in screen.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
