/*
 * Holds the two addresses of one image, the full-size source and the thumbnail, as unparsed
 * strings.
 */
package com.cynelia.rwb.bean;

/**
 * 图片地址：原图和缩略图
 */
public class ImageBean {

	private String source = null;

	private String thumb = null;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	@Override
	public String toString() {
		return "ImageBean [source=" + source + ", thumb=" + thumb + "]";
	}

}
