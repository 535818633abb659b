/*
 * Shows the user's popularity breakdown, made of a total rating count and four section counts read
 * as JSON from locally stored preferences. initData compares each new section count with the value
 * saved on the previous visit and then saves the new values. Each section gets a green arrow when
 * its count fell, a pink one when it rose, and no arrow when it is unchanged. Counts are shown
 * zero-padded to three digits. initView must run before initData, because initData writes into the
 * views that initView looks up.
 */
package com.cynelia.rwb.activity.moods;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.net.mananger.PreManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的人气构成（修改版复制的）
 *
 */
public class MyMoodsConstituteActivity extends BaseActivity {

	private TextView haoYouPingFenShu;
	private TextView textView_1_2;
	private TextView textView_2_2;
	private TextView textView_3_2;
	private TextView textView_4_2;
	private ImageView imgA;
	private ImageView imgB;
	private ImageView imgC;
	private ImageView imgD;
	private PreManager pre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copyof_ren_qi);
		initView();
		initData();
	}

	@Override
	public void initView() {
		haoYouPingFenShu = (TextView) findViewById(R.id.haoYouPingFenShu);
		textView_1_2 = (TextView) findViewById(R.id.textView_1_2);
		textView_2_2 = (TextView) findViewById(R.id.textView_2_2);
		textView_3_2 = (TextView) findViewById(R.id.textView_3_2);
		textView_4_2 = (TextView) findViewById(R.id.textView_4_2);
		imgA = (ImageView) findViewById(R.id.img_chastateA);
		imgB = (ImageView) findViewById(R.id.img_chastateB);
		imgC = (ImageView) findViewById(R.id.img_chastateC);
		imgD = (ImageView) findViewById(R.id.img_chastateD);
		
		
		// The font is loaded from the app's assets and applied only to the four count views, not
		// to the total-count sentence.
		Typeface fontFace = Typeface.createFromAsset(getAssets(),"fonts/Walkway_SemiBold.ttf");
		
		textView_1_2.setTypeface(fontFace);
		textView_2_2.setTypeface(fontFace);
		textView_3_2.setTypeface(fontFace);
		textView_4_2.setTypeface(fontFace);
	}

	@Override
	public void initData() {
		pre = new PreManager(this);
		String rqStr = pre.getMemberRateInfo();
		try {
			JSONObject obj = new JSONObject(rqStr);
			// optString returns an empty string when the key is missing, so the sentence then
			// shows a blank count.
			String ratecount = obj.optString("rate_count");//评分总数
			JSONObject sectionInfo = obj.optJSONObject("section_info");
			// optInt yields 0 for a missing key, so an absent section reads as zero; against a
			// stored nonzero value it then shows a green arrow.
			int newSectionA = sectionInfo.optInt("section_a");
			int newSectionB = sectionInfo.optInt("section_b");
			int newSectionC = sectionInfo.optInt("section_c");
			int newSectionD = sectionInfo.optInt("section_d");
			
			// The previous values must be read before the setters below overwrite them; reversing
			// the two blocks would make every comparison equal and hide all arrows.
			int sectionA = pre.getSectionA();
			int sectionB = pre.getSectionB();
			int sectionC = pre.getSectionC();
			int sectionD = pre.getSectionD();
			
			pre.setSectionA(newSectionA);
			pre.setSectionB(newSectionB);
			pre.setSectionC(newSectionC);
			pre.setSectionD(newSectionD);
			
			haoYouPingFenShu.setText("您共收到了 " + ratecount + " 份来自好友和亲人的人气评分");
			
			// Example: stored 5 and new 3 gives 5 > 3, so a green arrow shows; stored 3 and new 5
			// gives a pink one.
			if (sectionA != newSectionA) {//A不一致，有变化，show
				imgA.setVisibility(View.VISIBLE);
				//下降绿色，上升粉色，一样隐藏
				if(sectionA > newSectionA){
					imgA.setImageResource(R.drawable.arrow_green);
				}else{
					imgA.setImageResource(R.drawable.arrow_pink);
				}
			}else{
				imgA.setVisibility(View.INVISIBLE);
			}
			textView_1_2.setText(intFormtNumberString(newSectionA));
			
			if (sectionB != newSectionB) {//B不一致，有变化，show
				imgB.setVisibility(View.VISIBLE);
				//下降绿色，上升粉色，一样隐藏
				if(sectionB > newSectionB){
					imgB.setImageResource(R.drawable.arrow_green);
				}else{
					imgB.setImageResource(R.drawable.arrow_pink);
				}
			}else{
				imgB.setVisibility(View.INVISIBLE);
			}
			textView_2_2.setText(intFormtNumberString(newSectionB));
			
			if (sectionC != newSectionC) {//C不一致，有变化，show
				imgC.setVisibility(View.VISIBLE);
				//下降绿色，上升粉色，一样隐藏
				if(sectionC > newSectionC){
					imgC.setImageResource(R.drawable.arrow_green);
				}else{
					imgC.setImageResource(R.drawable.arrow_pink);
				}
			}else{
				imgC.setVisibility(View.INVISIBLE);
			}
			textView_3_2.setText(intFormtNumberString(newSectionC));
			
			if (sectionD != newSectionD) {//D不一致，有变化，show
				imgD.setVisibility(View.VISIBLE);
				//下降绿色，上升粉色，一样隐藏
				if(sectionD > newSectionD){
					imgD.setImageResource(R.drawable.arrow_green);
				}else{
					imgD.setImageResource(R.drawable.arrow_pink);
				}
			}else{
				imgD.setVisibility(View.INVISIBLE);
			}
			textView_4_2.setText(intFormtNumberString(newSectionD));
			
		} catch (JSONException e) {
			// Of the calls here, only the JSONObject constructor can throw; when the stored string
			// is not valid JSON, no view is updated and the stored sections keep their old values.
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {
		
	}
	/**
	 * 格式化int为3个0的字符串（000），前面不够补0
	 */
	private String intFormtNumberString(int num){
		// Pads by range: 7 gives "007", 42 gives "042" and 123 gives "123". 1234 keeps all four
		// digits, and any negative value becomes "000".
		StringBuffer sb = new StringBuffer();
		
		if(num > 99){
			sb.append(num);
		}else if(num < 100 && num > 9){
			sb.append("0").append(num);
		}else if(num < 10 && num >= 0){
			sb.append("00").append(num);
		}else if(num < 0){
			sb.append("000");
		}
		
		return sb.toString();
	}
}
