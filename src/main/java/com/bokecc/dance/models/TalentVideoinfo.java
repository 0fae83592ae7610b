/*
 * Serializable video record made of public strings and parsed from JSON by fromJson. It also
 * declares nested wrapper types: one with a msg string, a page size and a Datas block, where Datas
 * pairs a TeachInfoModel with a list of TDVideoModel entries.
 */
package com.bokecc.dance.models;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;
import com.ixdatia.datasdk.model.TeachInfoModel;

import java.io.Serializable;
import java.util.ArrayList;

public class TalentVideoinfo implements Serializable {
	public String title;

	public String id;

	public String hits_total;

	public String siteid;

	public String good_total;

	public String pic;
	
	public String vid;

	public String videourl;

	public String mp3url;
	
	
	private static final long serialVersionUID = -1L;

	public static class TalentVideoinfoRequestData  {
		public String msg;

		public Datas datas;
		
		public int pagesize;
	}

	public static class Datas {
		public TeachInfoModel info;
		public java.util.ArrayList<TDVideoModel> lists;
	}

	public static TalentVideoinfo fromJson(String json) {
		return JsonHelper.getInstance().fromJson(json, TalentVideoinfo.class);
	}

}
