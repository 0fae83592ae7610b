/*
 * Callback reporting a loaded model or the exception that stopped it.
 */
package com.bokecc.dance.interfacepack;

import com.bokecc.dance.models.BaseModel;

public interface ResultCallback {
	void onSuccess(BaseModel model);
	void onFailure(Exception ex);
}
