/*
 * Extends the SDK Recommend type only to add a JSON parsing shortcut through JsonHelper.
 */
package com.bokecc.dance.models;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;

public class Recommend extends com.ixdatia.datasdk.model.Recommend {

	public static Recommend fromJson(String json) {
		return JsonHelper.getInstance().fromJson(json, Recommend.class);
	}

}
