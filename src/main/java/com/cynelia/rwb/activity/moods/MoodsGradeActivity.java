/*
 * Shows a contact's popularity rating and lets the user submit their own score, picked from 60 to
 * 99 on a cyclic wheel. onCreate reads the ContactBean from the intent and the formatter before
 * calling initView, initData and initListener in that order, since initData fills the views and
 * wheel that initView binds. currentScore is shared by the wheel listener, the preset from the
 * user's earlier score and the submit request. On a successful response the screen returns
 * RESULT_OK with the response JSON as the "data" extra and closes; other outcomes only dismiss the
 * loading dialog.
 */
package com.cynelia.rwb.activity.moods;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gghl.view.wheelview.NumericWheelAdapter;
import com.gghl.view.wheelview.OnWheelChangedListener;
import com.gghl.view.wheelview.WheelView;
import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.MoodsLogicManager;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 人气评分
 */
public class MoodsGradeActivity extends BaseActivity implements View.OnClickListener{
	private WheelView daFenView = null;
	/**
	 * Kept within 60..99 so currentScore - 60 is a valid wheel index.
	 */
	private int currentScore = 80;// 打分分数
	private MoodsLogicManager mMoodsLogicManager = null;

	/** 用户名 */
	private TextView name = null;
	/** 平均分数 */
	private TextView tv_pingFengShu = null;
	/** 人气指数 */
	private TextView tv_renQiZhiShu = null;
	/** 人气等级 */
	private ImageView img_dengJi = null;

	/** 人气评分确定 */
	private Button btn_renQiPingFen = null;

	/** 评分分数 */
	private WheelView list_fenShu = null;
	/** 人气评分数据 */
	private ContactBean mContactBean = null;
	/** 是否已经评分 */
	private TextView tv_isPingFen = null;
	/** 格式化类型 */
	private DecimalFormat df = null;

	private Typeface fontFace = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_comment);
		mMoodsLogicManager = new MoodsLogicManager(this);
		/** 接收人气评分数据 */
		mContactBean = (ContactBean) getIntent().getSerializableExtra(
				"ContactBean");
		// ##.##表示最多保留2位小数
		df = new DecimalFormat("##.##");
		initView();
		initData();
		initListener();
	}

	@SuppressLint("CutPasteId")
	@Override
	public void initView() {
		/** 用户名 */
		name = (TextView) this.findViewById(R.id.name);
		/** 平均分数 */
		tv_pingFengShu = (TextView) this.findViewById(R.id.tv_pingFengShu);
		/** 人气指数 */
		tv_renQiZhiShu = (TextView) this.findViewById(R.id.tv_renQiZhiShu);
		/** 人气等级 */
		img_dengJi = (ImageView) this.findViewById(R.id.img_dengJi);

		/** 人气评分确定 */
		btn_renQiPingFen = (Button) this.findViewById(R.id.my_queDingPingFen_btn);
		/** 评分分数 */
		list_fenShu = (WheelView) this.findViewById(R.id.renQi_pingfen);
		/** 是否已经评分 */
		tv_isPingFen = (TextView) this.findViewById(R.id.tv_isPingFen);

		fontFace = Typeface.createFromAsset(getAssets(),
				"fonts/Walkway_SemiBold.ttf");
		tv_pingFengShu.setTypeface(fontFace);
		tv_renQiZhiShu.setTypeface(fontFace);

		// Same id as list_fenShu, so both fields refer to one wheel; the CutPasteId suppression
		// above covers this repeated lookup.
		daFenView = (WheelView) this.findViewById(R.id.renQi_pingfen);
		// 40 items, 60 through 99; index = score - 60.
		daFenView.setAdapter(new NumericWheelAdapter(60, 99));
		daFenView.setCyclic(true);
		// The default 80 maps to index 20.
		daFenView.setCurrentItem(currentScore - 60);
		daFenView.TEXT_SIZE = 50;

	}

	@Override
	public void initData() {
		// Shown when a score is submitted and dismissed when any response arrives.
		loadingDialog = new LoadingProgressDialog(MoodsGradeActivity.this,
				R.style.MyDialog);
		name.setText(mContactBean.getUser_name());
		/** 人气评分 */
		if (mContactBean.getRateBean() != null) {
			// A stored score of "0" or "" counts as not rated yet and shows the default 80;
			// "85.50" shows as "85.5" through the ##.## pattern.
			if (mContactBean.getRateBean() != null
					&& !mContactBean.getRateBean().getMy_rate_num()
							.equals("0")
					&& !mContactBean.getRateBean().getMy_rate_num()
							.equals("")) {
				/** 是否已经评分 */
				tv_isPingFen.setText("您对此人的人气印象是");
				/** 平均分数 */
				tv_pingFengShu.setText(df.format(Double
						.parseDouble(mContactBean.getRateBean()
								.getMy_rate_num())));

			} else {
				/** 是否已经评分 */
				tv_isPingFen.setText("您目前还未对该用户评分");
				/** 平均分数 */
				tv_pingFengShu.setText("80");
			}

			/** 人气指数 */
			int m=0;
			// An unparsable rate_num leaves m at 0, and decimals are cut off, so "87.9" shows as
			// 87.
			try {
				m = (int) Double.parseDouble(mContactBean.getRateBean()
						.getRate_num());
			} catch (Exception e) {
			}
			
			tv_renQiZhiShu.setText("此人人气指数为" + m + "分，人气级别为");
			// A member_level outside "1" to "16" keeps this first-level image.
			int index = R.drawable.l_001;
			/** 人气等级 */
			if (mContactBean.getRateBean().getMember_level().equals("1")) {
				index = R.drawable.l_001;
			} else if (mContactBean.getRateBean().getMember_level().equals("2")) {
				index = R.drawable.l_002;
			} else if (mContactBean.getRateBean().getMember_level().equals("3")) {
				index = R.drawable.l_003;
			} else if (mContactBean.getRateBean().getMember_level().equals("4")) {
				index = R.drawable.l_004;
			} else if (mContactBean.getRateBean().getMember_level().equals("5")) {
				index = R.drawable.l_005;
			} else if (mContactBean.getRateBean().getMember_level().equals("6")) {
				index = R.drawable.l_006;
			} else if (mContactBean.getRateBean().getMember_level().equals("7")) {
				index = R.drawable.l_007;
			} else if (mContactBean.getRateBean().getMember_level().equals("8")) {
				index = R.drawable.l_008;
			} else if (mContactBean.getRateBean().getMember_level().equals("9")) {
				index = R.drawable.l_009;
			} else if (mContactBean.getRateBean().getMember_level().equals("10")) {
				index = R.drawable.l_010;
			} else if (mContactBean.getRateBean().getMember_level().equals("11")) {
				index = R.drawable.l_011;
			} else if (mContactBean.getRateBean().getMember_level().equals("12")) {
				index = R.drawable.l_012;
			} else if (mContactBean.getRateBean().getMember_level().equals("13")) {
				index = R.drawable.l_013;
			} else if (mContactBean.getRateBean().getMember_level().equals("14")) {
				index = R.drawable.l_014;
			} else if (mContactBean.getRateBean().getMember_level().equals("15")) {
				index = R.drawable.l_015;
			} else if (mContactBean.getRateBean().getMember_level().equals("16")) {
				index = R.drawable.l_016;
			}

			img_dengJi.setImageResource(index);

			// Maps the new index back to a score through the adapter text: index 25 gives "85", so
			// 85; a parse failure resets to 80.
			daFenView.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					try {
						currentScore = Integer.parseInt(daFenView.getAdapter()
								.getItem(newValue));
					} catch (Exception e) {
						currentScore = 80;
					}
				}
			});

			try {
				int s = (int) Double.parseDouble(mContactBean.getRateBean()
						.getMy_rate_num());

				// Only a positive earlier score moves the wheel; otherwise it stays at 80.
				if (s > 0) {
					currentScore = s;
					daFenView.setCurrentItem(currentScore - 60);
				}

			} catch (Exception e) {
			}
		} else {
			/** 是否已经评分 */
			tv_isPingFen.setText("您目前还未对该用户评分");
			/** 平均分数 */
			tv_pingFengShu.setText("80");

			/** 人气指数 */
			tv_renQiZhiShu.setText("此人人气指数为 0 分，人气级别为");
			int index = R.drawable.l_001;
			img_dengJi.setImageResource(index);

			daFenView.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					try {
						currentScore = Integer.parseInt(daFenView.getAdapter()
								.getItem(newValue));
					} catch (Exception e) {
						currentScore = 80;
					}
				}
			});

			// currentScore is still 80 here, so the wheel opens at index 20.
			daFenView.setCurrentItem(currentScore - 60);

		}

		

	}

	
	@Override
	public void initListener() {
		btn_renQiPingFen.setOnClickListener(this);
		// The level image opens the same explanation screen as emptyHistory.
		img_dengJi.setOnClickListener(this);
	}

	/** 我的人气等级说明 */
	public void emptyHistory(View view) {
		// Takes a View so a layout can bind it as an onClick handler.
		Intent intent = new Intent(MoodsGradeActivity.this,
				MoodsLevelIntroductionActivityy.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_dengJi:
			Intent i = new Intent(MoodsGradeActivity.this,
					MoodsLevelIntroductionActivityy.class);
			startActivity(i);
			break;
		case R.id.my_queDingPingFen_btn: {
			// The dialog is dismissed first thing in the result callback, whatever the outcome.
			loadingDialogShow();
			loadingDialog.setLoadingText(R.string.main_setting);
			// Sends the contact's mobile and the selected score as a decimal string, such as "85".
			mMoodsLogicManager.editMemberRate(new McRwbRequestPostTask.McRwbRequestTaskListener() {
				@Override
				public void result(String result) {
					loadingDialogDismiss();
					mMoodsLogicManager.responseResult(result,
							new BaseLogic.ParseResponseResultListener() {
								@Override
								public void resultSuccess(JSONObject data) {
									// The launching intent is reused as the result intent, with
									// the server's data added.
									Intent dataIntent=getIntent();
									dataIntent.putExtra("data", data.toString());
									setResult(RESULT_OK,dataIntent);
									finish();
								}

								// The paginated, null and failure handlers do nothing, so the
								// screen stays open for another try.
								@Override
								public void resultPaginatedSuccess(JSONObject data) {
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
			}, mContactBean.getMobile(), "" + currentScore);

		}
			break;

		default:
			break;
		}

	}
}
