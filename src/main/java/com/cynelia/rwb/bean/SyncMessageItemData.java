/*
 * Mutable record for one synced message: text, id, an ImageBean, a server type and timestamp, and
 * four SyncMessageItemUserInfo records. Every field starts null and the setters store values
 * unchecked, so a caller reading any of them must allow for null.
 */
package com.cynelia.rwb.bean;

public class SyncMessageItemData {

	private ImageBean chat_image = null;

	private String chat_message = null;

	private String message_id = null;

	/**
	 * Held as a String, unlike the int chat_message_type in LocalMessage, so moving a value across
	 * needs an explicit parse that can fail on non-numeric text.
	 */
	private String server_chat_message_type = null;

	/**
	 * Also kept as text; ordering by this field as strings matches numeric order only when all
	 * values have the same length, for example "99" sorts after "100".
	 */
	private String server_timestamp = null;

	/**
	 * recive_user_info, owner_info, dist_info and send_user_info share one type, so only the field
	 * a value sits in tells which role that user record plays.
	 */
	private SyncMessageItemUserInfo recive_user_info = null;

	private SyncMessageItemUserInfo owner_info = null;

	private SyncMessageItemUserInfo dist_info = null;

	private SyncMessageItemUserInfo send_user_info = null;

	public ImageBean getChat_image() {
		return chat_image;
	}

	public void setChat_image(ImageBean chat_image) {
		this.chat_image = chat_image;
	}

	public String getChat_message() {
		return chat_message;
	}

	public void setChat_message(String chat_message) {
		this.chat_message = chat_message;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getServer_chat_message_type() {
		return server_chat_message_type;
	}

	public void setServer_chat_message_type(String server_chat_message_type) {
		this.server_chat_message_type = server_chat_message_type;
	}

	public String getServer_timestamp() {
		return server_timestamp;
	}

	public void setServer_timestamp(String server_timestamp) {
		this.server_timestamp = server_timestamp;
	}

	public SyncMessageItemUserInfo getRecive_user_info() {
		return recive_user_info;
	}

	public void setRecive_user_info(SyncMessageItemUserInfo recive_user_info) {
		this.recive_user_info = recive_user_info;
	}

	public SyncMessageItemUserInfo getOwner_info() {
		return owner_info;
	}

	public void setOwner_info(SyncMessageItemUserInfo owner_info) {
		this.owner_info = owner_info;
	}

	public SyncMessageItemUserInfo getDist_info() {
		return dist_info;
	}

	public void setDist_info(SyncMessageItemUserInfo dist_info) {
		this.dist_info = dist_info;
	}

	public SyncMessageItemUserInfo getSend_user_info() {
		return send_user_info;
	}

	public void setSend_user_info(SyncMessageItemUserInfo send_user_info) {
		this.send_user_info = send_user_info;
	}

	@Override
	public String toString() {
		return "SyncMessageItemData [chat_image=" + chat_image
				+ ", chat_message=" + chat_message + ", message_id="
				+ message_id + ", server_chat_message_type="
				+ server_chat_message_type + ", server_timestamp="
				+ server_timestamp + ", recive_user_info=" + recive_user_info
				+ ", owner_info=" + owner_info + ", dist_info=" + dist_info
				+ ", send_user_info=" + send_user_info + "]";
	}

}
