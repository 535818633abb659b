/*
 * Holds the ad-image reply in two parts: a Status block with a success flag, error code and
 * description, and a payload of type AdData. Both start null until set.
 */
package com.cynelia.rwb.net.bean;

/**
 * 广告图返回结果
 */
public class AdResult {

	private Status status = null;
	private AdData data = null;

	public Status getStatus() {
		return status;
	}
	public void setStatus(Status status) {
		this.status = status;
	}
	public AdData getData() {
		return data;
	}
	public void setData(AdData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "AdResult [status=" + status + ", data=" + data + "]";
	}

	/**
	 * Static, so it can be created and filled without an enclosing AdResult instance; all three of
	 * its values stay raw strings.
	 */
	public static class Status {

		private String succeed = null;
		private String error_code = null;
		private String error_desc = null;

		public String getSucceed() {
			return succeed;
		}
		public void setSucceed(String succeed) {
			this.succeed = succeed;
		}
		public String getError_code() {
			return error_code;
		}
		public void setError_code(String error_code) {
			this.error_code = error_code;
		}
		public String getError_desc() {
			return error_desc;
		}
		public void setError_desc(String error_desc) {
			this.error_desc = error_desc;
		}

		@Override
		public String toString() {
			return "Status [succeed=" + succeed + ", error_code=" + error_code
					+ ", error_desc=" + error_desc + "]";
		}
	}

}
