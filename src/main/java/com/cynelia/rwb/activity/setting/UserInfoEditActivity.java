/*
 * Edits the signed-in member's profile. It decodes the member bean from PreManager, fills the
 * name, signature, sex, birthday and region fields, and on save copies the form back into the bean
 * and posts it through HomeLogicManager. On success the bean is re-encoded into preferences, and
 * the nickname and signature are returned as the activity result. The birthday and address dialogs
 * write their choices into the birthday and address buttons and into regionIDTxt, which the save
 * path reads back.
 */
package com.cynelia.rwb.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gghl.view.wheelcity.OnWheelChangedListener;
import com.gghl.view.wheelcity.WheelView;
import com.gghl.view.wheelcity.adapters.AbstractWheelTextAdapter;
import com.gghl.view.wheelview.JudgeDate;
import com.gghl.view.wheelview.ScreenInfo;
import com.gghl.view.wheelview.WheelMain;
import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.bean.MemberInfoBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.RegionBean;
import com.cynelia.rwb.net.mananger.BaseLogic;
import com.cynelia.rwb.net.mananger.HomeLogicManager;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.LogManager;
import com.cynelia.rwb.utils.Utils;
import com.zf.iosdialog.widget.MyAlertDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class UserInfoEditActivity extends BaseActivity implements
		View.OnClickListener {
	private HomeLogicManager homeLogic = null;

	private EditText nickNameEdit = null;
	private EditText signatureEdit = null;

	private RadioGroup sexRadioGroup = null;
	private RadioButton menRadionButton = null;
	private RadioButton womenRadioButton = null;

	private Button brithdayBtn = null;
	private Button addressBtn = null;

	private PreManager preManager = null;

	/**
	 * Decoded once in initData and changed in place by getMemberInfoBean before each save attempt,
	 * so edits reach this object even when the request later fails; preferences are only rewritten
	 * on success.
	 */
	private MemberInfoBean memberInfo = null;

	private WheelMain wheelMain;

	private RwbDB db = null;

	/**
	 * Stored birthdays use storedDateFormat and displayed ones use dateFormat. pickerDateFormat accepts unpadded
	 * month and day from the picker.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	DateFormat storedDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat pickerDateFormat = new SimpleDateFormat("yyyy-M-d");

	// 地址信息
	private List<RegionBean> countryList = new ArrayList<RegionBean>();
	/**
	 * Replaced, not cleared, whenever a parent wheel changes, and each new list is paired with a
	 * new adapter, so the wheel and its list stay in step.
	 */
	private List<RegionBean> cityList = new ArrayList<RegionBean>();
	private List<RegionBean> areaList = new ArrayList<RegionBean>();

	/**
	 * Names and id of the current picker selection. regionIDTxt stays null until the address
	 * picker is opened, so a save without using the picker leaves the bean's region untouched.
	 */
	private String countryTxt;
	private String cityTxt;
	private String areaTxt;
	private String regionIDTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfoedit);
		// initData writes into the views found by initView, and initListener attaches to the
		// header buttons, so this order is required.
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		leftImgBtn = (ImageButton) findViewById(R.id.headerlayout_leftbtn);
		titleTextView = (TextView) findViewById(R.id.headerlayout_title);
		rightBtn = (Button) findViewById(R.id.headerlayout_rightbtn);

		nickNameEdit = (EditText) findViewById(R.id.activity_userinfoedit_name_edit);
		signatureEdit = (EditText) findViewById(R.id.activity_userinfoedit_qianming_edit);
		sexRadioGroup = (RadioGroup) findViewById(R.id.activity_userinfoedit_sex_radiogroup);
		menRadionButton = (RadioButton) findViewById(R.id.activity_userinfoedit_sex_man);
		womenRadioButton = (RadioButton) findViewById(R.id.activity_userinfoedit_sex_women);
		brithdayBtn = (Button) findViewById(R.id.activity_userinfoedit_birthday_btn);
		addressBtn = (Button) findViewById(R.id.activity_userinfoedit_address_btn);
	}

	@Override
	public void initData() {
		homeLogic = new HomeLogicManager(this);
		titleTextView.setText(R.string.activity_userinfo_str);
		rightBtn.setText(R.string.activity_userinfo_save_str);
		loadingDialog = new LoadingProgressDialog(this, R.style.MyDialog);

		preManager = new PreManager(this);

		memberInfo = JSON.decode(preManager.getCurrentMemberInfo(),
				MemberInfoBean.class);

		db = new RwbDB(this);

		// A failure while filling the fields is only printed, so the screen still opens with
		// whatever fields were set before the failure.
		try {
			setMemberInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initListener() {
		leftImgBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headerlayout_leftbtn:
			finish();
			break;
		case R.id.headerlayout_rightbtn:
			// The loading dialog is shown before validation, so both branches below must dismiss
			// it: the failed-validation branch right away, the request branch once the response
			// has been handed to responseResult.
			loadingDialogShow();
			if (getMemberInfoBean()) {
				homeLogic.editMemberInfo(new McRwbRequestPostTask.McRwbRequestTaskListener() {

					@Override
					public void result(String scResult) {
						homeLogic.responseResult(scResult,
								new BaseLogic.ParseResponseResultListener() {

									@Override
									public void resultSuccess(JSONObject scResult) {
										// The caller receives the saved nickname and signature as
										// extras under "nickname" and "signature".
										Intent dataIntent = new Intent();
										dataIntent.putExtra("nickname",
												memberInfo.getMember_name());
										dataIntent.putExtra("signature",
												memberInfo.getSignature());
										String mUser = JSON
												.encode(memberInfo);
										preManager
												.setCurrentMemberInfo(mUser);
										setResult(RESULT_OK,
												dataIntent);
										UserInfoEditActivity.this.finish();
									}

									@Override
									public void resultPaginatedSuccess(
											JSONObject scResult) {
									}

									@Override
									public void resultNull() {
										Utils.showErrorMsg(
												UserInfoEditActivity.this,
												UserInfoEditActivity.this
														.getResources()
														.getString(
																R.string.fail_userinfo_edit));
									}

									@Override
									public void resultFail(String scErrorCode,
											String scErrorMsg) {
										// The server's message is preferred, with the generic
										// edit-failure string used when none came back.
										if(scErrorMsg!=null){
											Utils.showErrorMsg(
													UserInfoEditActivity.this,
													scErrorMsg);
										}else{
											Utils.showErrorMsg(
													UserInfoEditActivity.this,
													UserInfoEditActivity.this
															.getResources()
															.getString(
																	R.string.fail_userinfo_edit));
										}
									}
								});
						loadingDialogDismiss();
					}
				}, memberInfo);
			} else {
				loadingDialogDismiss();
			}
			break;
		}
	}

	/**
	 * Copies the form into memberInfo and returns true when the required fields are filled. An
	 * empty nickname or signature shows an error and returns false. The nickname is already
	 * written into the bean before the signature check, so a failed validation can still leave a
	 * partial edit in memberInfo.
	 */
	private boolean getMemberInfoBean() {
		boolean isNext = false;

		String member_name = nickNameEdit.getText().toString();
		if (member_name.length() < 1) {
			Utils.showErrorMsg(this, getResources().getString(
					R.string.userinfo_nickname_not_null_str));
			return isNext;
		}
		memberInfo.setMember_name(member_name);

		// signature
		String signature = signatureEdit.getText().toString();
		if (signature.length() < 1) {
			Utils.showErrorMsg(this, getResources().getString(
					R.string.userinfo_signature_not_null_str));
			return isNext;
		}
		memberInfo.setSignature(signature);

		// sex
		int selectSex = sexRadioGroup.getCheckedRadioButtonId();
		// Any other checked id, including none checked (-1), is saved as 2, which mirrors
		// setMemberInfo treating every value except 1 as the second button.
		if (selectSex == R.id.activity_userinfoedit_sex_man) {
			memberInfo.setSex(1);
		} else {
			memberInfo.setSex(2);
		}

		String birthday = brithdayBtn.getText().toString();
		// An empty or short button text skips the birthday. The raw display text is set first, so
		// if parsing fails the bean keeps "yyyy-MM-dd" rather than the stored form. For example
		// "1990-05-03" becomes "1990-05-03 00:00:00".
		if (birthday.length() > 5) {
			memberInfo.setBirthday(birthday);
			try {
				String storedBirthday = storedDateFormat.format(dateFormat.parse(birthday));
				memberInfo.setBirthday(storedBirthday);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		if (regionIDTxt != null && regionIDTxt.length() > 0)
			memberInfo.setRegion_id(regionIDTxt);

		isNext = true;

		return isNext;
	}

	@SuppressLint("SimpleDateFormat")
	private void setMemberInfo() {
		// Appending "" turns the value into a String; a null name becomes the text "null".
		nickNameEdit.setText(memberInfo.getMember_name() + "");

		String shownBirthday = "";
		try {
			// Reverse of the save conversion: "1990-05-03 00:00:00" is shown as "1990-05-03". If
			// the stored value does not parse, shownBirthday stays "" and the button is left blank.
			shownBirthday = dateFormat.format(storedDateFormat.parse(memberInfo.getBirthday()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		brithdayBtn.setText(shownBirthday + "");

		signatureEdit.setText(memberInfo.getSignature() + "");

		int sex = memberInfo.getSex();
		if (sex == 1) {
			menRadionButton.setChecked(true);
		} else {
			womenRadioButton.setChecked(true);
		}

		// An empty region id, "0" or "27" shows a blank address. "27" is also the parent id at
		// which managerRegion stops walking up.
		if (TextUtils.isEmpty(memberInfo.getRegion_id())
				|| "0".equals(memberInfo.getRegion_id())
				|| "27".equals(memberInfo.getRegion_id())) {
			addressBtn.setText("");
		} else {
			addressBtn.setText(managerRegion(memberInfo.getRegion_id()));
		}
	}

	/**
	 * Seeds the wheels from the bean's birthday when JudgeDate accepts it as yyyy-MM-dd, otherwise
	 * from today. Calendar.MONTH is zero-based and is passed to initDateTimePicker as is. On
	 * confirm the picker text, for example "1990-5-3", is reparsed and shown padded as
	 * "1990-05-03". The passed view must be a Button, since it is cast and its text replaced.
	 */
	public void showTimePickerDialog(final View view) {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		// The screen height is given to WheelMain before initDateTimePicker builds the wheels.
		wheelMain.screenheight = screenInfo.getHeight();

		String time = memberInfo.getBirthday();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this)
				.setTitle("出生日期")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Button btm = (Button) view;
						try {
							btm.setText(dateFormat.format(pickerDateFormat
									.parse(wheelMain.getTime())));
						} catch (ParseException e) {
							e.printStackTrace();
							btm.setText(dateFormat.format(wheelMain.getTime()));
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	public void showAddressPickerDialog(final View view) {
		// buildRegionWheels() sets regionIDTxt while it builds the wheels, so Cancel puts back the id of the
		// region the button shows.
		final String shownRegionID = regionIDTxt;
		View wheelsView =buildRegionWheels();

		MyAlertDialog dialog =  new MyAlertDialog(this).builder()
				.setTitle(
						getResources().getString(R.string.address_select_str))
								.setView(wheelsView)
				.setNegativeButton(getResources().getString(R.string.cancle_btn_str), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						regionIDTxt = shownRegionID;
					}
				});
		// Confirming leaves regionIDTxt as the wheels last set it and shows the three selected
		// names separated by spaces.
		dialog.setPositiveButton(getResources().getString(R.string.save_btn_str), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressBtn.setTag("");
				addressBtn.setText(countryTxt + " " + cityTxt + " " + areaTxt);
			}
		});
		dialog.show();
	}
	/**
	 * Builds the three linked wheels and preselects the first entry at each level. regionIDTxt is
	 * overwritten level by level, so it ends as the id of the deepest level that has entries. For
	 * example, if the first country's first city has no areas, it holds that city's id. Later
	 * wheel changes keep that rule through updateCities and updatecCities.
	 */
	private View buildRegionWheels() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
		final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);

		country.setVisibleItems(3);
		
		countryList = db.getAllRegionListByLevel("1");
		if (countryList.size() > 0) {
			countryTxt = countryList.get(0).getRegion_name();
			regionIDTxt = countryList.get(0).getRegion_id();
		}

		// With no countries, or no cities under the first country, the lower lists become empty so
		// their adapters show nothing.
		if (countryList.size() > 0) {
			cityList = db.getAllRegionListByParentID(countryList.get(0).getRegion_id());
			if (cityList.size() > 0) {
				cityTxt = cityList.get(0).getRegion_name();
				regionIDTxt = cityList.get(0).getRegion_id();
			}
		} else {
			cityList = new ArrayList<RegionBean>();
		}

		if (cityList.size() > 0) {
			areaList = db.getAllRegionListByParentID(cityList.get(0).getRegion_id());
			if (areaList.size() > 0) {
				areaTxt = areaList.get(0).getRegion_name();
				regionIDTxt = areaList.get(0).getRegion_id();
			}
		} else {
			areaList = new ArrayList<RegionBean>();
		}

		CountryAdapter countryAdapter = new CountryAdapter(this, countryList);
		country.setViewAdapter(countryAdapter);
		
		CountryAdapter cityAdapter = new CountryAdapter(this, cityList);
		final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
		city.setViewAdapter(cityAdapter);
		
		CountryAdapter areaAdapter = new CountryAdapter(this, areaList);
		final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
		ccity.setViewAdapter(areaAdapter);

		// Changing the country reloads cities and areas and reselects the first of each. An index
		// beyond the list clears the country name and empties both lower wheels.
		country.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (countryList.size() > country.getCurrentItem()) {
					RegionBean countryBean = countryList.get(country.getCurrentItem());
					countryTxt = countryBean.getRegion_name();
					regionIDTxt = countryBean.getRegion_id();
					updateCities(city, countryBean.getRegion_id(), ccity);
				} else {
					updateCities(city, "", ccity);
					countryTxt = "";
				}
			}
		});
		
		// Same cascade one level down: a new city reloads the areas, and an out-of-range index
		// clears the city name and area wheel.
		city.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (cityList.size() > city.getCurrentItem()) {
					RegionBean cityBean = cityList.get(city.getCurrentItem());
					cityTxt = cityBean.getRegion_name();
					regionIDTxt = cityBean.getRegion_id();
					updatecCities(ccity, cityBean.getRegion_id());
				} else {
					updatecCities(ccity, "");
					cityTxt = "";
				}
			}
		});
		
		// Only area changes that land inside the list move regionIDTxt. Otherwise only the area
		// name is cleared.
		ccity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (areaList.size() > ccity.getCurrentItem()) {
					RegionBean areaBean = areaList.get(ccity.getCurrentItem());
					areaTxt = areaBean.getRegion_name();
					regionIDTxt = areaBean.getRegion_id();
				} else {
					areaTxt = "";
				}
			}
		});
		return contentView;
	}
	/**
	 * Loads the children of regionID into the city wheel, resets it to the first item, and
	 * cascades that first city into the area wheel. An empty or null id gives empty city and area
	 * wheels and blank names.
	 */
	private void updateCities(WheelView city, String regionID, final WheelView ccity) {
		if (regionID != null && regionID.length() > 0) {
			cityList = db.getAllRegionListByParentID(regionID);
		} else {
			cityList = new ArrayList<RegionBean>();
		}
		city.setViewAdapter(new CountryAdapter(this, cityList));
		city.setCurrentItem(0);
		
		if (cityList.size() > 0) {
			cityTxt = cityList.get(0).getRegion_name();
			regionIDTxt = cityList.get(0).getRegion_id();
			updatecCities(ccity, cityList.get(0).getRegion_id());
		} else {
			cityTxt = "";
			updatecCities(ccity, "");
		}
	}
	
	/**
	 * Loads the children of regionID into the area wheel and selects the first one. When a city
	 * has no areas, regionIDTxt keeps the city's id and the area name is blank.
	 */
	private void updatecCities(WheelView city, String regionID) {
		LogManager.e(UserInfoEditActivity.class.getName(),
				"updatecCities is run regionID=" + regionID);
		if (regionID != null && regionID.length() > 0) {
			areaList = db.getAllRegionListByParentID(regionID);
			if(areaList.size() > 0){
				areaTxt = areaList.get(0).getRegion_name();
				regionIDTxt = areaList.get(0).getRegion_id();
			}else{
				areaTxt = "";
			}
		} else {
			areaList = new ArrayList<RegionBean>();
			areaTxt = "";
		}
		
		city.setViewAdapter(new CountryAdapter(this, areaList));
		city.setCurrentItem(0);
	}	
	
	// Builds the full region path by walking up the parents until the root region "27"
	private String managerRegion(String region_id){
		// Recursion trace: for region A whose parent B has parent "27", A gives " A ", a space is
		// prepended, then B's result " B " is prepended, giving " B   A ". An id with no row
		// yields "", which also ends the walk.
		StringBuffer str=new StringBuffer();
		 RegionBean bean=db.getRegionByID(region_id);
		if(bean!=null){
			str.append(" ");
			str.append(bean.getRegion_name());
			str.append(" ");
			String id=bean.getParent_id();
			if (!("27".equals(id))){
				str.insert(0, " ");
				str.insert(0, managerRegion(id));
			}
			return str.toString();
		}else{
			return str.toString();
		}
		
	}

	/**
	 * Shared by all three wheels. It reads names straight from the list it was given, so the item
	 * count and text always follow that exact list object.
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {

		private List<RegionBean> listData = null;

		protected CountryAdapter(Context context, List<RegionBean> listData) {
			// Each row is inflated from the country layout, and its text goes into the
			// wheelcity_country_name view set below.
			super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);

			setItemTextResource(R.id.wheelcity_country_name);
			this.listData = listData;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		public int getItemsCount() {
			return listData.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return listData.get(index).getRegion_name();
		}
	}
}
