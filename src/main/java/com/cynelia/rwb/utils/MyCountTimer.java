/*
 * Counts down 60 seconds in 1-second ticks on a button, disabling it and showing the seconds left.
 * When finished, it restores the text captured at construction and enables the button again.
 */
package com.cynelia.rwb.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码倒计时：倒计时中按钮不可点，结束后恢复
 */
public class MyCountTimer extends CountDownTimer {

	private Button button = null;
	private CharSequence text = null;

	public MyCountTimer(Button button) {
		super(60 * 1000, 1000);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division truncates, so 59,400 ms left shows as 59.
		button.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
