// Stand-in for the Tencent QQ SDK (a sign-in service): the open API answered an HTTP error.
package com.tencent.open;

public class HttpStatusException extends Exception {
	public HttpStatusException(String message) {
		super(message);
	}
}
