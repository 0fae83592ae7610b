/*
 * Tag bean carrying a keyword with its module, rank, recommendation, strategy, type, URL and
 * popularity strings. It can be built empty and filled by setters, or copied from a SearchHotModel
 * so hot-search words can be shown as tags.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class TagBaseModel implements Serializable{
	private String keyword;
	private String mod_id;
	private String rank;
	private String recsid;
	private String strategyid;
	private String type;
	private String url;
	private String popularity;

 	/**
 	 * Leaves every field null; values come only through the setters.
 	 */
 	public TagBaseModel() {

	}

	/**
	 * Reads eight values from searchHotModel, which must be non-null. iconTitle and isResWord are
	 * not carried over, so a tag built this way loses the badge title and the reserved-word flag.
	 */
	public TagBaseModel(SearchHotModel searchHotModel) {
 		// The source calls this field "word"; here it becomes keyword. It is the only field whose
 		// name changes in the copy.
 		this.keyword = searchHotModel.getWord();
		this.mod_id = searchHotModel.getMod_id();
		this.rank = searchHotModel.getRank();
		this.strategyid = searchHotModel.getStrategyid();
		this.recsid = searchHotModel.getRecsid();
		this.type = searchHotModel.getType();
		this.url = searchHotModel.getUrl();
		this.popularity = searchHotModel.getPopularity();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getMod_id() {
		return mod_id;
	}

	public void setMod_id(String mod_id) {
		this.mod_id = mod_id;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getRecsid() {
		return recsid;
	}

	public void setRecsid(String recsid) {
		this.recsid = recsid;
	}

	public String getStrategyid() {
		return strategyid;
	}

	public void setStrategyid(String strategyid) {
		this.strategyid = strategyid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPopularity() {
		return popularity;
	}

	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}
}
