/*
 * Holds one advert entry: an image string and its link details. toString prints both, with the
 * link printed through LinkInfoBean's own toString.
 */
package com.cynelia.rwb.net.bean;

public class AdData {
	
	/**
	 * Both fields stay null until set.
	 */
	private String image = null;
	private LinkInfoBean link_info = null;
	
	
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public LinkInfoBean getLink_info() {
		return link_info;
	}
	public void setLink_info(LinkInfoBean link_info) {
		this.link_info = link_info;
	}
	
	@Override
	public String toString() {
		return "AdData [image=" + image + ", link_info=" + link_info + "]";
	}

}
