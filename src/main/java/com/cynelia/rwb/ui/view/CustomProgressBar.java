/*
 * Horizontal progress bar with a fixed range of 0 to 100, usable from code or from layout XML.
 */
package com.cynelia.rwb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 同步消息的横向进度条（0-100）
 */
public class CustomProgressBar extends ProgressBar {

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style attribute makes it a bar rather than the default spinner.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
	}
}
