// Stand-in for the 91 platform SDK (a sign-in service): an answer with a result code.
package com.nd.commplatform;

public abstract class NdCallbackListener<T> {
	public abstract void callback(int code, T result);
}
