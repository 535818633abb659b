/*
 * Mutable record for one message: its id, text, two image strings, an int type and a date_added
 * string, all stored through setters that check nothing.
 */
package com.cynelia.rwb.bean;

public class LocalMessage {

	private String message_id = null;

	private String chat_message = null;

	private String chat_image_thumb = null;

	private String chat_image_image = null;

	/**
	 * Defaults to 1, so a message whose type is never set reads as type 1 rather than 0.
	 */
	private int chat_message_type = 1;
	
	/**
	 * Stored as an untyped String; no parsing or format check happens here.
	 */
	private String date_added = null;

	public String getDate_added() {
		return date_added;
	}

	public void setDate_added(String date_added) {
		this.date_added = date_added;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getChat_message() {
		return chat_message;
	}

	public void setChat_message(String chat_message) {
		this.chat_message = chat_message;
	}

	public String getChat_image_thumb() {
		return chat_image_thumb;
	}

	public void setChat_image_thumb(String chat_image_thumb) {
		this.chat_image_thumb = chat_image_thumb;
	}

	public String getChat_image_image() {
		return chat_image_image;
	}

	public void setChat_image_image(String chat_image_image) {
		this.chat_image_image = chat_image_image;
	}

	public int getChat_message_type() {
		return chat_message_type;
	}

	public void setChat_message_type(int chat_message_type) {
		this.chat_message_type = chat_message_type;
	}

	/**
	 * date_added is left out of this text, so two messages that differ only in date print
	 * identically.
	 */
	@Override
	public String toString() {
		return "LocalMessage [message_id=" + message_id + ", chat_message="
				+ chat_message + ", chat_image_thumb=" + chat_image_thumb
				+ ", chat_image_image=" + chat_image_image
				+ ", chat_message_type=" + chat_message_type + "]";
	}

}
