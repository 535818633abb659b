// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.ImageMessageBody): an image body that refers to remote URLs.
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
	private String remoteUrl;
	private String thumbnailUrl;

	public ImageMessageBody() {
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public String toString() {
		return "image:" + remoteUrl;
	}
}
