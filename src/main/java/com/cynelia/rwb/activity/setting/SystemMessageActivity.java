/*
 * Shows the user's system messages in a list. On creation it resets the stored new-message count,
 * requests one page of messages, turns the returned message_list into beans appended to dataList,
 * and refreshes the list through the adapter, which reads that same list. The header's right
 * button opens an action sheet whose only item sends an editSystemMessage request and, on success,
 * empties the list. Both requests show the loading dialog before sending and dismiss it when the
 * raw result arrives, then pass it to responseResult, which picks one of four callbacks.
 */
package com.cynelia.rwb.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.bean.ImageBean;
import com.cynelia.rwb.bean.SystemMsgBean;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.net.mananger.SettingLogicManager;
import com.cynelia.rwb.utils.LogManager;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息界面
 */
public class SystemMessageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created in initData and shared by getSystemMsg and removeAllSystemMsg, both to send their
	 * requests and to route each response to a callback.
	 */
	private SettingLogicManager settingLogicMananger = null;

	private ListView mListView = null;
	private SystemMessagAdapter adapter = null;

	/**
	 * This exact instance is handed to the adapter, so it must never be reassigned: parsing
	 * appends to it and deletion clears it, and each change is followed by notifyDataSetChanged so
	 * the ListView redraws.
	 */
	private List<SystemMsgBean> dataList = null;

	/**
	 * Sent as strings, so the request carries page "1" and count "10".
	 */
	private int page = 1;
	private int count = 10;
	/**
	 * Passed to both requests; as shown it holds null.
	 */
	private String last_message_id = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmessage);

		// Order matters: initData uses the views found by initView and creates the manager,
		// loading dialog and adapter that getSystemMsg relies on.
		initView();
		initData();
		initListener();

		getSystemMsg();
	}

	@Override
	public void initView() {

		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftimgbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_img_title);
		rightImgBtn = (ImageButton) findViewById(R.id.headerlayout_rightimgbtn);

		mListView = (ListView) findViewById(R.id.activity_systemmessage_listview);

	}

	@Override
	public void initData() {

		// Resets the stored count of new system messages to 0 each time this screen is created.
		new PreManager(this).setSystemNewMsgNum(0);

		leftImgBtn.setBackgroundResource(R.drawable.back_btn);
		rightImgBtn.setImageResource(R.drawable.s_03);
		titleTextView.setText(R.string.activity_systemmessage_title_str);
		settingLogicMananger = new SettingLogicManager(this);
		// Must exist before getSystemMsg calls loadingDialogShow at the end of onCreate.
		loadingDialog = new BaseActivity.LoadingProgressDialog(this,
				R.style.MyDialog);

		dataList = new ArrayList<SystemMsgBean>();
		adapter = new SystemMessagAdapter(dataList);
		mListView.setAdapter(adapter);

	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightImgBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.headerlayout_leftimgbtn:
			finish();
			break;
		case R.id.headerlayout_rightimgbtn:
			deleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除所有系统消息提示框
	 */
	private void deleteDialog() {
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("删除所有消息", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {

								Toast.makeText(SystemMessageActivity.this,
										"删除所有消息 click", Toast.LENGTH_LONG)
										.show();
								
								// The toast shows first; the list changes only if the request
								// later succeeds.
								removeAllSystemMsg();

							}
						}).show();
	}

	/**
	 * 获取系统消息
	 */
	private void getSystemMsg() {

		loadingDialogShow();
		settingLogicMananger.getSystemMessageList(
				new McRwbRequestPostTask.McRwbRequestTaskListener() {

					@Override
					public void result(String result) {

						// Dismissed before parsing, so the dialog closes whatever the outcome.
						loadingDialogDismiss();
						// resultNull and resultFail are empty here, so a failed load leaves the
						// list as it was, with no message to the user.
						settingLogicMananger.responseResult(result,
								new BaseLogic.ParseResponseResultListener() {

									@Override
									public void resultSuccess(JSONObject data) {
										if (null != data) {
											LogManager.e(
													SystemMessageActivity.class
															.getName(),
													data.toString());
											parseJsonData(data);
										}
									}

									@Override
									public void resultPaginatedSuccess(
											JSONObject data) {
										if (null != data) {
											LogManager.e(
													SystemMessageActivity.class
															.getName(),
													data.toString());
											
											// A paginated reply goes to parsePageData, which only
											// logs its counters and adds no rows.
											parsePageData(data);
										}

									}

									@Override
									public void resultNull() {
									}

									@Override
									public void resultFail(String error_code,
											String error_desc) {

									}
								});

					}
				}, last_message_id, "" + page, "" + count);
	}
	
	
	/**
	 * Shows the loading dialog, posts editSystemMessage with last_message_id, and on a successful
	 * reply clears the local list; a null or failed reply leaves the rows on screen.
	 */
	private void removeAllSystemMsg(){
		
		loadingDialogShow();
		settingLogicMananger.editSystemMessage(new McRwbRequestPostTask.McRwbRequestTaskListener() {
			
			@Override
			public void result(String result) {
				
				loadingDialogDismiss();
				settingLogicMananger.responseResult(result, new BaseLogic.ParseResponseResultListener() {
					
					@Override
					public void resultSuccess(JSONObject data) {
						// Only the local copy is cleared; the adapter then reports a count of 0.
						dataList.clear();
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void resultPaginatedSuccess(JSONObject data) {
					}
					
					@Override
					public void resultNull() {
					}
					
					@Override
					public void resultFail(String error_code, String error_desc) {
					}
				});
				
			}
		}, last_message_id);
		
	}

	/**
	 * 解析json
	 * 
	 * @param data
	 */
	private void parseJsonData(JSONObject data) {
		// A missing or empty message_list adds nothing, but the adapter is still notified below.
		// optString returns "" for absent keys, so a bean's fields are never null.
		JSONArray arr = data.optJSONArray("message_list");
		if (arr != null && arr.length() > 0) {
			int m = arr.length();
			for (int i = 0; i < m; i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) {
					SystemMsgBean bean = new SystemMsgBean();

					String is_open = obj.optString("is_open");
					bean.setIs_open(is_open);

					String message_content = obj.optString("message_content");
					bean.setMessage_content(message_content);

					String message_date = obj.optString("message_date");
					bean.setMessage_date(message_date);

					String message_id = obj.optString("message_id");
					bean.setMessage_id(message_id);

					String message_title = obj.optString("message_title");
					bean.setMessage_title(message_title);

					// The image bean is set only when an image object is present; otherwise the
					// bean's image is left unset.
					JSONObject img = obj.optJSONObject("image");
					if (null != img) {
						ImageBean imgb = new ImageBean();
						String source = img.optString("source");
						imgb.setSource(source);
						String thumb = img.optString("thumb");
						imgb.setThumb(thumb);

						bean.setImage(imgb);
					}

					// Rows are appended without checking message_id, so parsing the same reply
					// twice shows each message twice.
					dataList.add(bean);
				}
			}
		}

		adapter.notifyDataSetChanged();

	}

	private void parsePageData(JSONObject data) {
        // The local count hides the count field; these values are read as strings and only logged.
        String total = data.optString("total");
        String count = data.optString("count");
        String more = data.optString("more");
        
        LogManager.e(SystemMessageActivity.class.getName(), "total="+total+",count="+count+",more="+more);
	}
	
	
	/**
	 * 系统消息UI adapter
	 * 
	 */
	private class SystemMessagAdapter extends BaseAdapter {

		private List<SystemMsgBean> listData = null;

		public SystemMessagAdapter(List<SystemMsgBean> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			// Reads the shared dataList, so its size changes as soon as the activity adds or
			// clears items.
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView holderView = null;
			// A recycled row already carries its HolderView in its tag, so the views are looked up
			// once per inflated row.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = getLayoutInflater().inflate(
						R.layout.item_systemmsg, null);

				holderView.icon = (ImageView) convertView
						.findViewById(R.id.item_systemmsg_imgview);
				holderView.msgContent = (TextView) convertView
						.findViewById(R.id.item_systemmsg_desc_txt);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Every row gets the same notice icon; only message_content is shown from the bean.
			holderView.icon
					.setBackgroundResource(R.drawable.system_notice);

			final SystemMsgBean bean = listData.get(position);
			holderView.msgContent.setText(bean.getMessage_content());

			return convertView;
		}

		private class HolderView {
			ImageView icon;
			TextView msgContent;
		}

	}

}
