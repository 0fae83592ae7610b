/*
 * Callback reporting an error code and message.
 */
package com.bokecc.dance.interfacepack;

public interface ErrorCallback {
	void onError(int code, String msg);
}
