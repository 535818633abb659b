/*
 * Gathers the parts of one request (route, token, JSON parameter text, an image value and the
 * device type) as strings that start null. toString prints every field.
 */
package com.cynelia.rwb.net.bean;

/**
 * 请求参数
 */
public class RequestBean {

	private String route = null;
	private String token = null;
	private String jsonText = null;
	private String image = null;
	private String device_type = null;

	public String getRoute() {
		return route;
	}
	public void setRoute(String route) {
		this.route = route;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getJsonText() {
		return jsonText;
	}
	public void setJsonText(String jsonText) {
		this.jsonText = jsonText;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getDevice_type() {
		return device_type;
	}
	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	@Override
	public String toString() {
		return "RequestBean [route=" + route + ", token=" + token
				+ ", jsonText=" + jsonText + ", image=" + image
				+ ", device_type=" + device_type + "]";
	}

}
