/*
 * Holds the region client configuration item: a key, a value and the list of RegionBean entries it
 * carries.
 */
package com.cynelia.rwb.net.bean;

import java.util.List;

/**
 * 客户端配置项 region
 */
public class RegionConfigBean {

	private String key = null;
	private String value = null;
	/**
	 * Null until set, so callers of getData must handle null as well as an empty list.
	 */
	private List<RegionBean> data = null;

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public List<RegionBean> getData() {
		return data;
	}
	public void setData(List<RegionBean> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "RegionConfigBean [key=" + key + ", value=" + value + ", data="
				+ data + "]";
	}

}
