package com.bokecc.basic.location;

import java.io.Serializable;

/**
 * Holds the last location fix written by LocationProvider; errorcode 0 means the other fields come
 * from a successful fix.
 */
public class LocationData implements Serializable {
	/**
	 * 城市名称
	 */
	public String city;
	/**
	 * 省份
	 */
	public String addr;
	/**
	 * 纬度
	 */
	public double lat;
	/**
	 * 经度
	 */
	public double lon;

	/**
	 * 区
	 */
	public String district;
	/**
	 * 街道
	 */
	public String street;
	/**
	 * 兴趣点
	 */
	public String aoiname;

	/**
	 * poi信息
	 */
	public String poiname;

	/**
	 * 地址
	 */
	public String address;

	/**
	 * 国家
	 */
	public String country;

	/**
	 * 道路名称
	 */
	public String road;

	/**
	 * 城市代码
	 */
	public String city_code;

	/**
	 * 门牌号
	 */
	public String street_num;

	public int errorcode;
}
