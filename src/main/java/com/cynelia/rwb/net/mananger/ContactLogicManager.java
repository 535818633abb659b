/*
 * Reads the phone's contacts, stores them in the local database, then asks the server which of
 * those numbers belong to members and stores their ratings. contactManager drives this: it saves
 * the contacts and, when any exist and the network is up, calls requestMemberRate. That method
 * sends the stored contacts through MoodsLogicManager and blocks its thread on a latch until the
 * reply is handled or 60 seconds pass. Newly seen members add to a counter kept by PreManager.
 * getRwbContactsList later joins stored contacts with stored ratings by phone number to list only
 * members.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.MemberRateBean;
import com.cynelia.rwb.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机通讯录和其中的好友（是会员的联系人）
 */
public class ContactLogicManager {

	private Context mContext = null;
	private RwbDB rwbDb = null;

	public ContactLogicManager(Context mContext) {
		this.mContext = mContext;
		// One database helper per manager, shared by contactManager, requestMemberRate and
		// getRwbContactsList.
		rwbDb = new RwbDB(mContext);
	}

	/**
	 * 读取手机通讯录（姓名、号码）并保存到本地数据库，再向服务器查询其中的好友
	 */
	public void contactManager() {
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		// The projection fixes the column order: index 0 is the display name and index 1 the
		// number, which the loop reads by position.
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mobile = cursor.getString(1);
				// Rows without a number are skipped. The query runs over phone rows, so a contact
				// with several numbers yields one ContactBean per number.
				if (mobile != null) {
					ContactBean contact = new ContactBean();
					contact.setUser_name(cursor.getString(0));
					contact.setMobile(mobile);
					contacts.add(contact);
				}
			}
			cursor.close();
		}
		// Runs even when no contacts were read, so an empty list is still handed to the database.
		rwbDb.saveContactsList(contacts);
		if (contacts.size() > 0 && Utils.checkNet(mContext)) {
			// Blocks this thread for up to 60 seconds, so contactManager must not be called on the
			// main thread.
			requestMemberRate();
		}
	}

	/**
	 * 向服务器查询通讯录里哪些是会员及其人气评分，保存到本地；在后台线程里调用，等到回答（或超时）才返回。
	 * 会员中的联系人为好友；新增的好友数由首页“我的好友”的角标显示，打开好友列表后清零
	 */
	private void requestMemberRate() {
		final MoodsLogicManager moodsLogicManager = new MoodsLogicManager(mContext);
		// Snapshot of member numbers stored before this request, used to count which members in
		// the reply are new.
		final Set<String> friends = new HashSet<String>();
		for (MemberRateBean friend : rwbDb.getAllMemberRateList()) {
			friends.add(friend.getMobile());
		}
		// Counted down after responseResult returns, whichever of its callbacks ran, so the await
		// below ends as soon as the reply is processed rather than at the timeout.
		final CountDownLatch answered = new CountDownLatch(1);
		moodsLogicManager.getMemberRateList(new McRwbRequestPostTask.McRwbRequestTaskListener() {
			@Override
			public void result(String result) {
				moodsLogicManager.responseResult(result, new BaseLogic.ParseResponseResultListener() {
					@Override
					public void resultSuccess(JSONObject data) {
						// A null data object or a missing server_user_list leaves the stored
						// ratings and the new-friend count untouched.
						JSONArray arr = data == null ? null : data.optJSONArray("server_user_list");
						if (arr != null) {
							List<MemberRateBean> rateList = new ArrayList<MemberRateBean>();
							int newNum = 0;
							for (int i = 0; i < arr.length(); i++) {
								MemberRateBean friend = parseRateBean(arr.optJSONObject(i));
								rateList.add(friend);
								// Example: if the stored members are A and B and the reply lists
								// A, C and D, newNum ends at 2.
								if (!friends.contains(friend.getMobile())) {
									newNum++;
								}
							}
							moodsLogicManager.saveMemberRate(rateList);
							PreManager pre = new PreManager(mContext);
							// Adds to the existing count instead of replacing it, so the count
							// grows across runs until something else resets it.
							pre.setContantsNum(pre.getContantsNum() + newNum);
						}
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
				answered.countDown();
			}
		}, rwbDb.getAllContactsList());
		try {
			// On timeout this returns without the reply, and the callback may still run later; an
			// interrupt is printed and the method returns.
			answered.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务器返回的一位会员的评分：{server_user_name, mobile, rate_num, member_level, my_rate_num}
	 */
	public static MemberRateBean parseRateBean(JSONObject obj) {
		// Each field uses optString, which gives an empty string for a missing key, so absent
		// values become "" rather than null; obj itself must not be null.
		MemberRateBean bean = new MemberRateBean();
		bean.setServer_user_name(obj.optString("server_user_name"));
		bean.setMobile(obj.optString("mobile"));
		bean.setRate_num(obj.optString("rate_num"));
		bean.setMember_level(obj.optString("member_level"));
		bean.setMy_rate_num(obj.optString("my_rate_num"));
		return bean;
	}

	/**
	 * 本地保存的通讯录中是会员的联系人（好友），带着他们的人气评分
	 */
	public List<ContactBean> getRwbContactsList() {
		// If two stored ratings share a number, the later one in the list replaces the earlier
		// one.
		Map<String, MemberRateBean> rates = new HashMap<String, MemberRateBean>();
		for (MemberRateBean rate : rwbDb.getAllMemberRateList()) {
			rates.put(rate.getMobile(), rate);
		}
		List<ContactBean> friends = new ArrayList<ContactBean>();
		for (ContactBean contact : rwbDb.getAllContactsList()) {
			// Contacts with no matching rating get null here and are dropped. Those kept stay in
			// database order, and two contacts with the same number both appear.
			contact.setRateBean(rates.get(contact.getMobile()));
			if (contact.getRateBean() != null) {
				friends.add(contact);
			}
		}
		return friends;
	}
}
