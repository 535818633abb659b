package com.cynelia.rwb.net.mananger;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.db.RwbDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 手机通讯录
 */
public class ContactLogicManager {

	private Context mContext = null;
	private RwbDB rwbDb = null;

	public ContactLogicManager(Context mContext) {
		this.mContext = mContext;
		rwbDb = new RwbDB(mContext);
	}

	/**
	 * 读取手机通讯录（姓名、号码）并保存到本地数据库
	 */
	public void contactManager() {
		List<ContactBean> contacts = new ArrayList<ContactBean>();
		Cursor cursor = mContext.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String mobile = cursor.getString(1);
				if (mobile != null) {
					ContactBean contact = new ContactBean();
					contact.setUser_name(cursor.getString(0));
					contact.setMobile(mobile);
					contacts.add(contact);
				}
			}
			cursor.close();
		}
		// 新增的联系人数，首页“我的好友”的角标显示它，打开好友列表后清零
		Set<String> saved = new HashSet<String>();
		for (ContactBean contact : rwbDb.getAllContactsList()) {
			saved.add(contact.getMobile());
		}
		int newNum = 0;
		for (ContactBean contact : contacts) {
			if (!saved.contains(contact.getMobile().replace(" ", "").replace("-", ""))) {
				newNum++;
			}
		}
		rwbDb.saveContactsList(contacts);
		PreManager pre = new PreManager(mContext);
		pre.setContantsNum(pre.getContantsNum() + newNum);
	}

	/**
	 * 本地保存的通讯录
	 */
	public List<ContactBean> getRwbContactsList() {
		return rwbDb.getAllContactsList();
	}
}
