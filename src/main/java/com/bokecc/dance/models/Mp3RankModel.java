/*
 * Holds a list of Mp3Rank entries and converts it to and from JSON through the shared JsonHelper.
 * Both directions return null on empty or null input without calling the helper.
 */
package com.bokecc.dance.models;

import android.text.TextUtils;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.Mp3Rank;

import java.util.ArrayList;

public class Mp3RankModel extends BaseModel {
	public java.util.ArrayList<Mp3Rank> datas;

	public static Mp3RankModel fromjson(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JsonHelper.getInstance().fromJson(json, Mp3RankModel.class);
	}

	public static String toJson(Mp3RankModel datas) {
		if (datas == null) {
			return null;
		}
		return JsonHelper.getInstance().toJson(datas);
	}

}
