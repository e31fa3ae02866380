// Stand-in for the 91 platform SDK (a sign-in service): the end of a sign-in.
package com.nd.commplatform;

public class NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		void finishLoginProcess(int code);
	}
}
