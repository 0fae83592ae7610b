/*
 * Callback reporting whether the user confirmed or cancelled an action.
 */
package com.bokecc.dance.interfacepack;

public interface ActionCallback {
	void onConfirm();
	void onCancel();
}
