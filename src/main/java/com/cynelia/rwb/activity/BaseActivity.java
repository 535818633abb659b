/*
 * Base screen for the app that adds a shared loading dialog, header-bar widget fields and
 * usage-statistics reporting to the chat library's base activity. Subclasses supply initView,
 * initData and initListener; the subclasses here call them in that order from onCreate, right
 * after setContentView. They fill the header fields in initView and create loadingDialog in
 * initData. Until loadingDialog is assigned, loadingDialogShow and loadingDialogDismiss do
 * nothing.
 */
package com.cynelia.rwb.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends  com.cynelia.rwb.activity.easemob.activity.BaseActivity{
	
	
	/**
	 * 加载对话框
	 */
	protected LoadingProgressDialog loadingDialog = null;
	
	
	/**
	 * 左边图片按钮
	 */
	protected ImageButton leftImgBtn = null;
	/**
	 * 右边图片按钮
	 */
	protected ImageButton rightImgBtn = null;
	
	/**
	 * 左边btn
	 */
	protected Button leftBtn = null;	
	
	/**
	 * 右边Btn
	 */
	protected Button rightBtn = null;
	
	
	/**
	 * 标题
	 */
	protected TextView titleTextView = null;
	
	
	
	/**
	 * 初始化视图控件
	 */
	public abstract void initView();
	
    /**
    * 初始化数据
    */
    public abstract void initData();
    
    /**
    * 注册监听事件
    */
    public abstract void initListener();
    
    
    
    /**
     * Shows the dialog only when it is not already visible, so repeated calls while a request runs
     * do not show it again.
     */
    public void loadingDialogShow(){
    	if(loadingDialog != null && !loadingDialog.isShowing()){
    		loadingDialog.show();
    	}
    }
    
    
    /**
     * Safe to call whether or not the dialog was shown: it does nothing when loadingDialog is null
     * or hidden.
     */
    public void loadingDialogDismiss(){
    	if(loadingDialog != null && loadingDialog.isShowing()){
    		loadingDialog.dismiss();
    	}
    }
    
    
    
    
    /**
     * Inner class, so each instance keeps a reference to its activity; its views exist only after
     * Dialog runs onCreate, which happens when it is first shown.
     */
    public class LoadingProgressDialog extends Dialog{
    	
    	private ProgressBar progressBar = null;
    	private TextView titleText = null;
    	

    	public LoadingProgressDialog(Context context, int theme) {
			super(context, theme);
		}
    	
    	
    	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_loading);
			progressBar = (ProgressBar)findViewById(R.id.dialog_loading_progressbar);
			titleText = (TextView)findViewById(R.id.dialog_loading_text);
 		}
    	
    	
    	/**
    	 * 设置加载文字
    	 * @param txt
    	 */
    	public void setLoadingText(int txt){
    		// titleText is null until onCreate has inflated the layout, so text set before the
    		// first show is dropped.
    		if(titleText != null){
    			titleText.setText(txt);
    		}
    	}
    	
    	public void setLoadingText(String txt){
    		if(titleText != null){
    			titleText.setText(txt);
    		}
    	}
    	
    	
    	/**
    	 * 设置加载进度条样式
    	 * @param drawableId
    	 */
    	public void setProgressBarStyle(int drawableId){
    		// Like the text setters, this has no effect before the dialog's layout is inflated.
    		if(progressBar != null){
    			progressBar.setIndeterminateDrawable(getResources().getDrawable(drawableId));
    		}
    	}
    	
    	
    }
    
    
    
	@Override
	protected void onResume() {
		super.onResume();
		  // Paired with the onPause call below so the statistics library sees the start and end of
		  // each visit to a screen.
		  MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		  MobclickAgent.onPause(this);
	}
   
    

}
