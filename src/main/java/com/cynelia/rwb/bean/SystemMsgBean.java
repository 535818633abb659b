/*
 * Holds one system message as delivered: id, title, content, date and an open flag, all as
 * unparsed strings, plus an optional ImageBean.
 */
package com.cynelia.rwb.bean;

/**
 * 系统消息
 */
public class SystemMsgBean {

	/**
	 * A string, not a boolean, so callers compare its text; nothing here converts or validates it.
	 */
	private String is_open = null;

	private String message_content = null;

	/**
	 * Stored as text without parsing, so ordering or formatting by date is left to the caller.
	 */
	private String message_date = null;

	private String message_id = null;

	private String message_title = null;

	/**
	 * May stay null when a message has no image; toString then prints image=null instead of
	 * calling ImageBean.toString.
	 */
	private ImageBean image = null;

	public String getIs_open() {
		return is_open;
	}

	public void setIs_open(String is_open) {
		this.is_open = is_open;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getMessage_date() {
		return message_date;
	}

	public void setMessage_date(String message_date) {
		this.message_date = message_date;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMessage_title() {
		return message_title;
	}

	public void setMessage_title(String message_title) {
		this.message_title = message_title;
	}

	public ImageBean getImage() {
		return image;
	}

	public void setImage(ImageBean image) {
		this.image = image;
	}

	@Override
	public String toString() {
		return "SystemMsgBean [is_open=" + is_open + ", message_content="
				+ message_content + ", message_date=" + message_date
				+ ", message_id=" + message_id + ", message_title="
				+ message_title + ", image=" + image + "]";
	}

}
