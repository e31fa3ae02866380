// Stand-in for the Tencent QQ SDK (a sign-in service): the open API can't be reached.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
	public NetworkUnavailableException(String message) {
		super(message);
	}
}
