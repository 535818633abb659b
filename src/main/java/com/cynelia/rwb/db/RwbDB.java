/*
 * Keeps the app's local SQLite cache of regions, per-group member names, contacts, forbidden
 * (muted) members, chat avatars, per-group message relations, group owner and dist records, and
 * member ratings. Every public method gets the database from one shared DbOpenHelper singleton and
 * checks that it is open. It then reads rows into beans or writes bean fields into rows. When the
 * database is not open, reads fall back to an empty list, null, a default string or false, and
 * writes do nothing. Bulk saves clear their table before inserting, so the table matches the last
 * list given; single-item saves look up the row first and then choose between insert and update.
 */
package com.cynelia.rwb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynelia.rwb.R;
import com.cynelia.rwb.bean.ChatGroupMsgBean;
import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.bean.ForbiddenBean;
import com.cynelia.rwb.bean.GroupAttribulteBean;
import com.cynelia.rwb.net.bean.MemberRateBean;
import com.cynelia.rwb.net.bean.RegionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * rwb db
 */
public class RwbDB {
    /**
     * Shared helper from DbOpenHelper.getInstance; every RwbDB built before close() holds the same
     * one.
     */
    private DbOpenHelper dbHelper = null;
    /**
     * Used only to read the default_member_name string when no stored member name is found.
     */
    private Context context = null;

    /**
     * The helper is created from the application context on first use, so passing an Activity here
     * does not tie the database to that Activity.
     */
    public RwbDB(Context context) {
        this.context = context;
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * 保存省市区列表
     *
     * @param Regionlist
     */
    public void saveRegionList(List<RegionBean> Regionlist) {
        // Deletes the whole region table before inserting, so afterwards it holds exactly the
        // given list; an empty list leaves it empty, and a null list throws after the delete has
        // already run.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("region", null, null);
            for (RegionBean region : Regionlist) {
                ContentValues values = new ContentValues();
                values.put("region_id", region.getRegion_id());
                values.put("parent_id", region.getParent_id());
                values.put("sort_order", region.getSort_order());
                values.put("region_name", region.getRegion_name());
                values.put("level", region.getLevel());
                // replace() acts as a plain insert here: the values carry no id, and the region
                // table has no other unique column, so each call adds a new row with a fresh
                // AUTOINCREMENT id.
                db.replace("region", null, values);
            }
        }
    }

    /**
     * 从数据库获取全部的省市区
     *
     * @return
     */
    public List<RegionBean> getAllRegionList() {
        // Reads every region row into a new bean. The columns are declared INTEGER but are read
        // back with getString, so a stored 3 comes back as "3". Returns an empty list, never null,
        // when the table is empty or the database is not open.
        List<RegionBean> list = new ArrayList<RegionBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  region", null);
            while (cursor.moveToNext()) {
                String region_id = cursor.getString(cursor.getColumnIndex("region_id"));
                String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                String sort_order = cursor.getString(cursor.getColumnIndex("sort_order"));
                String region_name = cursor.getString(cursor.getColumnIndex("region_name"));
                String level = cursor.getString(cursor.getColumnIndex("level"));
                RegionBean region = new RegionBean();
                region.setRegion_id(region_id);
                region.setRegion_name(region_name);
                region.setLevel(level);
                region.setParent_id(parent_id);
                region.setSort_order(sort_order);
                list.add(region);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据等级从数据库获取省市区
     *
     * @return
     */
    public List<RegionBean> getAllRegionListByLevel(String currentLevel) {
        // Uses the same row-to-bean mapping as getAllRegionList, filtered by level. String.valueOf
        // turns a null argument into the text "null" instead of throwing.
        List<RegionBean> list = new ArrayList<RegionBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            // The bound text is compared against an INTEGER column, and SQLite applies numeric
            // affinity to it, so "2" matches rows stored with level 2.
            Cursor cursor = db.rawQuery("select * from  region where level=?", new String[]{String.valueOf(currentLevel)});
            while (cursor.moveToNext()) {
                String region_id = cursor.getString(cursor.getColumnIndex("region_id"));
                String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                String sort_order = cursor.getString(cursor.getColumnIndex("sort_order"));
                String region_name = cursor.getString(cursor.getColumnIndex("region_name"));
                String level = cursor.getString(cursor.getColumnIndex("level"));
                RegionBean region = new RegionBean();
                region.setRegion_id(region_id);
                region.setRegion_name(region_name);
                region.setLevel(level);
                region.setParent_id(parent_id);
                region.setSort_order(sort_order);
                list.add(region);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据parenID从数据库获取区
     *
     * @return
     */
    public List<RegionBean> getAllRegionListByParentID(String parenId) {
        // Returns the child regions of one parent. For example, passing a province's region_id
        // yields every row whose parent_id equals it, or an empty list when there are none.
        List<RegionBean> list = new ArrayList<RegionBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  region where parent_id=?", new String[]{String.valueOf(parenId)});
            while (cursor.moveToNext()) {
                String region_id = cursor.getString(cursor.getColumnIndex("region_id"));
                String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                String sort_order = cursor.getString(cursor.getColumnIndex("sort_order"));
                String region_name = cursor.getString(cursor.getColumnIndex("region_name"));
                String level = cursor.getString(cursor.getColumnIndex("level"));
                RegionBean region = new RegionBean();
                region.setRegion_id(region_id);
                region.setRegion_name(region_name);
                region.setLevel(level);
                region.setParent_id(parent_id);
                region.setSort_order(sort_order);
                list.add(region);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据ID从数据库获取省市区
     *
     * @return
     */
    public RegionBean getRegionByID(String Id) {
        // Stays null when no row matches or the database is not open, so callers must handle a
        // null result.
        RegionBean region = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  region where region_id=?", new String[]{String.valueOf(Id)});
            // If several rows share the region_id, each pass replaces region, and the last row
            // read is the one returned.
            while (cursor.moveToNext()) {
                String region_id = cursor.getString(cursor.getColumnIndex("region_id"));
                String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                String sort_order = cursor.getString(cursor.getColumnIndex("sort_order"));
                String region_name = cursor.getString(cursor.getColumnIndex("region_name"));
                String level = cursor.getString(cursor.getColumnIndex("level"));
                region = new RegionBean();
                region.setRegion_id(region_id);
                region.setRegion_name(region_name);
                region.setLevel(level);
                region.setParent_id(parent_id);
                region.setSort_order(sort_order);
            }
            cursor.close();
        }
        return region;
    }

    /**
     * 保存群成员备注（之保存确认清单成员）
     *
     * @param groupID
     * @param memberName
     * @param phone
     */
    public void saveMemberToGroup(String groupID, String memberName, String phone) {
        // Removes spaces and hyphens, e.g. "12 34-56" becomes "123456", so one number typed in
        // different formats maps to the same rows; a null phone throws here.
        phone = phone.replace(" ", "").replace("-", "");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("group_id", groupID);
            values.put("membername", memberName);
            values.put("phone", phone);
            // Chooses the write from checkMemberToGroup's code: 0 (no row) inserts a new row, 1
            // (row exists) updates membername on every row with this phone and group, and any
            // other code inserts.
            if (checkMemberToGroup(groupID, phone) == 0) {
                db.replace("membertogroup", null, values);
            } else if (checkMemberToGroup(groupID, phone) == 1) {
                db.update("membertogroup", values, "phone=? and group_id=?", new String[]{phone, groupID});
            } else {
                db.replace("membertogroup", null, values);
            }

        }
    }

    /**
     * 检测指定群成员备注（之保存确认清单成员）是否setd
     *
     * @param groupID
     * @param phone
     * @return 0-> no；1-=>ok；2->数据库未打开
     */
    public int checkMemberToGroup(String groupID, String phone) {
        // Result codes are 0 when no row exists for this group and normalized phone, 1 when at
        // least one does, and 2, the initial value, when the database is not open.
        phone = phone.replace(" ", "").replace("-", "");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        int result = 2;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  membertogroup where phone=? and group_id=?", new String[]{phone, String.valueOf(groupID)});
            // A count above 0 gives 1 even when duplicate rows exist for the same phone and group.
            if (cursor.getCount() > 0) {
                result = 1;
            } else {
                result = 0;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 从set清单数据库中获取指定群号的指定手机号码的设置的姓名
     *
     * @param groupID
     * @param phone
     * @return 返回注册姓名
     */
    public String getNameFromMemberToGroup(String groupID, String phone) {
        // Returns the membername of the first matching row. If no row matches or the database is
        // not open, it returns the default_member_name string resource. The phone is normalized
        // the same way as in saveMemberToGroup, so lookups match stored rows.
        phone = phone.replace(" ", "").replace("-", "");
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String name = null;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  membertogroup where phone=? and group_id=?", new String[]{phone, String.valueOf(groupID)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("membername"));
                } else {
                    //默认名称
                    name = context.getResources().getString(R.string.default_member_name);
                }
            } else {
                //默认名称
                name = context.getResources().getString(R.string.default_member_name);
            }
            cursor.close();
        } else {
            name = context.getResources().getString(R.string.default_member_name);
        }
        return name;
    }

    /**
     * 创建者从set清单数据库中获取指定群号的第一个注册姓名
     *
     * @param groupID
     * @return 返回注册姓名
     */
    public String getNameFromMemberToGroup(String groupID) {
        // Unlike the two-argument overload, this one has no default: it returns null when the
        // group has no rows or the database is not open. Otherwise it returns the membername of
        // whichever row the cursor yields first, since the query has no ORDER BY.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String name = null;
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  membertogroup where group_id=?", new String[]{String.valueOf(groupID)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("membername"));
                }
            }
            cursor.close();
        }
        return name;
    }

    /**
     * 保存确认列表
     *
     * @param contactlist
     */
    public void saveContactsList(List<ContactBean> contactlist) {
        // Deletes and refills the contacts table, so it mirrors the list last passed in; an empty
        // list leaves it empty.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("contacts", null, null);
            for (ContactBean contact : contactlist) {
                ContentValues values = new ContentValues();
                values.put("user_name", contact.getUser_name());
                // Stores each mobile with spaces and hyphens removed, the same normalization as
                // membertogroup phones. A contact with a null mobile throws after the earlier
                // contacts were already written.
                String phone = contact.getMobile().replace(" ", "").replace("-", "");
                values.put("mobile", phone);
                db.replace("contacts", null, values);
            }
        }
    }

    /**
     * 获取全部的contactList
     *
     * @return
     */
    public List<ContactBean> getAllContactsList() {
        // Returns every contact row as a bean, or an empty list, never null, when there are none
        // or the database is not open.
        List<ContactBean> list = new ArrayList<ContactBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  contacts", null);
            while (cursor.moveToNext()) {
                String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                ContactBean contact = new ContactBean();
                contact.setUser_name(user_name);
                contact.setMobile(mobile);
                list.add(contact);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据手机号码获取第一个contact
     *
     * @return
     */
    public ContactBean getContactsByMobile(String moblie) {
        // Matches the argument exactly against stored numbers, which have no spaces or hyphens, so
        // a formatted number finds nothing. All matches are collected but only the first is
        // returned, or null when none match.
        ContactBean bean = null;
        List<ContactBean> list = new ArrayList<ContactBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  contacts where mobile=?", new String[]{String.valueOf(moblie)});
            while (cursor.moveToNext()) {
                String user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                String mobile = cursor.getString(cursor.getColumnIndex("mobile"));
                ContactBean contact = new ContactBean();
                contact.setUser_name(user_name);
                contact.setMobile(mobile);
                list.add(contact);
            }
            cursor.close();
        }
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return bean;
        }
    }


    /**
     * 关闭
     */
    public void close() {
        // Closes the shared database and clears the helper singleton. This RwbDB, and any other
        // created before the call, still holds a reference to the old helper.
        if (dbHelper != null) {
            dbHelper.closeDB();
        }
    }

    /**
     * 仅获取全部的ForbiddenList
     *
     * @return
     */
    public List<ForbiddenBean> getAllForbiddenList() {
        // Reads every forbiddenlist row into a bean; returns an empty list, never null, when the
        // table is empty or the database is not open.
        List<ForbiddenBean> list = new ArrayList<ForbiddenBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  forbiddenlist", null);
            while (cursor.moveToNext()) {
                String member_id = cursor.getString(cursor.getColumnIndex("member_id"));
                String server_user_name = cursor.getString(cursor.getColumnIndex("server_user_name"));

                ForbiddenBean contact = new ForbiddenBean();
                contact.setMember_id(member_id);
                contact.setServer_user_name(server_user_name);

                list.add(contact);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 保存禁用人员名单
     *
     * @param contactlist
     */
    public void saveForbiddenList(List<ForbiddenBean> contactlist) {
        // Deletes and refills forbiddenlist, so the local list matches the last list saved, one
        // row per bean.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("forbiddenlist", null, null);
            for (ForbiddenBean contact : contactlist) {
                ContentValues values = new ContentValues();
                values.put("member_id", contact.getMember_id());
                values.put("server_user_name", contact.getServer_user_name());
                db.replace("forbiddenlist", null, values);
            }
        }
    }

    /**
     * 检测指定的member是否被禁言(根据服务器端NickName，唯一）
     *
     * @param server_user_name
     * @return true 被禁言
     * @return false 可发言
     */
    public boolean checkMemberForbiddenByServerName(String server_user_name) {
        // Returns true when at least one forbiddenlist row has this server user name, false when
        // none does or the database is not open.
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  forbiddenlist where server_user_name=?", new String[]{String.valueOf(server_user_name)});
            if (cursor.getCount() > 0) {
                result = true;
                db.close();
            } else {
                result = false;
                db.close();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 检测指定的member是否被禁言(根据服务器端ID，唯一）
     *
     * @param member_id
     * @return true 被禁言
     * @return false 可发言
     */
    public boolean checkMemberForbiddenByMemberID(String member_id) {
        // Performs the same check keyed on member_id; returns false when no row matches or the
        // database is not open.
        boolean result = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  forbiddenlist where member_id=?", new String[]{String.valueOf(member_id)});
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 检测members的图标是否存在
     *
     * @param from
     * @param groupID
     * @return
     */
    public boolean checkMemberHeadImgByGroupID(int from, String groupID) {
        // Looks for any usericon row for this group and message type. The int from is concatenated
        // into the SQL as a number, while the group ID is bound as a parameter.
        boolean result = false;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select id from  usericon where goup_id=? and msgType=" + from, new String[]{String.valueOf(groupID)});
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 保存members图标信yij
     *
     * @param bean
     * @param from
     */

    public void saveMemberHeadImgInfoByFrom(ChatGroupMsgBean bean, int from) {
        // Stores the bean's two icon resource IDs for its group and message type as a new row.
        // getGroup() must not return null. getMemberHeadImgIndexByFrom calls this only after
        // finding no row for that pair.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("icon", bean.getHeadIcon());
            values.put("icon_m", bean.getHeadIconM());
            values.put("goup_id", bean.getGroup().getGroupId());
            values.put("msgType", from);
            db.replace("usericon", null, values);
        }
    }

    /**
     * 获取members聊天时候的图标
     *
     * @param bean
     * @param from
     * @return
     */
    public int getMemberHeadImgInfoByFrom(ChatGroupMsgBean bean, int from) {
        // Copies the icon of the first matching row into the bean and returns it; with no row, the
        // bean's existing head icon is returned unchanged.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {

            Cursor cursor = db.rawQuery("select * from  usericon where goup_id=? and msgType=" + from, new String[]{String.valueOf(bean.getGroup().getGroupId())});
            if (cursor.moveToNext()) {
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                bean.setHeadIcon(icon);
            }
            cursor.close();
        }
        return bean.getHeadIcon();
    }

    /**
     * 获取members聊天时候的图标
     *
     * @param goupID
     * @param from
     * @return
     */
    public int getMemberHeadImgInfoByFrom(String goupID, int from) {
        // Performs the same lookup by raw group ID, returning 0 when no row matches or the
        // database is not open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int resId = 0;
        if (db.isOpen()) {

            Cursor cursor = db.rawQuery("select * from  usericon where goup_id=? and msgType=" + from, new String[]{String.valueOf(goupID)});
            if (cursor.moveToNext()) {
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                resId = icon;
            }
            cursor.close();
        }
        return resId;
    }

    /**
     * 核心-决定目前是u+1或者r-1哪一个的头像（或者说符合）
     *
     * @param bean
     * @param from
     * @return
     */
    private int[] uImgs = new int[]{R.drawable.u01, R.drawable.u02, R.drawable.u03, R.drawable.u04, R.drawable.u05
            , R.drawable.u06, R.drawable.u07, R.drawable.u08, R.drawable.u09, R.drawable.u10};

    /**
     * Two pools of ten avatar drawables, one per message type: uImgs serves from == 1 and rImgs
     * serves from == 2.
     */
    private int[] rImgs = new int[]{R.drawable.r01, R.drawable.r02, R.drawable.r03, R.drawable.r04, R.drawable.r05
            , R.drawable.r06, R.drawable.r07, R.drawable.r08, R.drawable.r09, R.drawable.r10};

    /**
     * Gives each group a stable avatar per message type. An existing usericon row's icon is
     * reused. Otherwise the count of rows already stored for this type picks the next drawable in
     * turn. For example, with 12 rows and from == 1, 12 % 10 = 2 selects uImgs[2]. The choice is
     * then saved so later calls return the same icon. For any from other than 1 or 2, the bean's
     * current icon is saved and returned unchanged.
     */
    public int getMemberHeadImgIndexByFrom(ChatGroupMsgBean bean, int from) {

        if (checkMemberHeadImgByGroupID(from, bean.getGroup().getGroupId())) {
            return getMemberHeadImgInfoByFrom(bean, from);
        } else {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {

                // Counts only rows of this message type, so the u and r pools advance
                // independently of each other.
                Cursor cursor = db.rawQuery("select count(id) as num from  usericon where msgType=" + from, null);
                int num = 0;
                if (cursor.moveToNext()) {
                    // A count query always yields one row, so num is 0 for the first group of a
                    // type, which gets the first drawable in its pool.
                    num = cursor.getInt(cursor.getColumnIndex("num"));
                }
                cursor.close();

                if (from == 1) {
                    bean.setHeadIcon(uImgs[num % uImgs.length]);
                } else if (from == 2) {
                    bean.setHeadIcon(rImgs[num % rImgs.length]);
                }

            }
            // Saving the chosen icon is what makes the next call for this group and type take the
            // reuse branch instead of picking again.
            saveMemberHeadImgInfoByFrom(bean, from);
            return bean.getHeadIcon();
        }
    }

    /**
     * 检测在receivemsgrelation中是否存在该group的关系
     *
     * @param groupID
     * @return
     */
    public boolean checkReceiveMsgRelataitionExits(String groupID) {
        // Returns true when the group has at least one receivemsgrelation row, false when it has
        // none or the database is not open.
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select id from  receivemsgrelation where group_id=?", new String[]{String.valueOf(groupID)});
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }
        return result;
    }


    /**
     * 保存接收消息关系
     */

    public void saveReceiveMsgRelataition(String group_id, String icon_info, int group_type) {
        // Inserts a new row on every call, because no column other than the AUTOINCREMENT id is
        // unique, so saving twice for one group leaves two rows. upDateReceiveMsgRelataition
        // changes existing rows instead.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("group_id", group_id);
            values.put("icon_info", icon_info);
            values.put("group_type", group_type);
            db.replace("receivemsgrelation", null, values);
        }
    }

    /**
     * 更新接收消息关系
     */

    public void upDateReceiveMsgRelataition(String group_id, String icon_info, int group_type) {
        // Overwrites icon_info and group_type on every row whose group_id matches, and changes
        // nothing when none match.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("group_id", group_id);
            values.put("icon_info", icon_info);
            values.put("group_type", group_type);
            db.update("receivemsgrelation", values, "group_id=?", new String[]{group_id});
        }
    }

    /**
     * 获取members聊天时候的图标
     *
     * @param group_id
     * @return
     */
    public String getReceiveMsgRelataition(String group_id) {
        // Returns icon_info of the first row for the group, or the string "0" when no row exists
        // or the database is not open.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String icon_info = "0";
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  receivemsgrelation where group_id=?", new String[]{String.valueOf(group_id)});
            if (cursor.moveToNext()) {
                icon_info = cursor.getString(cursor.getColumnIndex("icon_info"));
            }
            cursor.close();
        }
        return icon_info;
    }

    /**
     * 保存分组信息列表
     *
     * @param contactlist
     */

    public void saveGroupAttributeList(List<GroupAttribulteBean> contactlist) {
        // Deletes and refills the table, flattening owner and dist info into name and mobile
        // columns. Each bean's getOwner_info() and getDist_info() must be non-null; otherwise a
        // NullPointerException stops the loop after the delete.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("GroupAttributeListTable", null, null);
            for (GroupAttribulteBean contact : contactlist) {
                ContentValues values = new ContentValues();
                values.put("group_id", contact.getGroup_id());

                values.put("owner_info_name", contact.getOwner_info().getServer_user_name());
                values.put("owner_info_mobile", contact.getOwner_info().getMobile());

                values.put("dist_info_name", contact.getDist_info().getServer_user_name());
                values.put("dist_info_mobile", contact.getDist_info().getMobile());

                db.replace("GroupAttributeListTable", null, values);
            }
        }
    }

    /**
     * 保存某一个分组信息
     *
     * @param contact
     */
    public void saveGroupAttribute(GroupAttribulteBean contact) {
        // Inserts or updates by group_id: it inserts when checkGroupAttributeByGroupID finds no
        // row, and otherwise updates every row of that group with the same five values.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            if (!checkGroupAttributeByGroupID(contact.getGroup_id())) {
                ContentValues values = new ContentValues();
                values.put("group_id", contact.getGroup_id());

                values.put("owner_info_name", contact.getOwner_info().getServer_user_name());
                values.put("owner_info_mobile", contact.getOwner_info().getMobile());

                values.put("dist_info_name", contact.getDist_info().getServer_user_name());
                values.put("dist_info_mobile", contact.getDist_info().getMobile());

                db.replace("GroupAttributeListTable", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("group_id", contact.getGroup_id());

                values.put("owner_info_name", contact.getOwner_info().getServer_user_name());
                values.put("owner_info_mobile", contact.getOwner_info().getMobile());

                values.put("dist_info_name", contact.getDist_info().getServer_user_name());
                values.put("dist_info_mobile", contact.getDist_info().getMobile());
                db.update("GroupAttributeListTable", values, "group_id=?", new String[]{contact.getGroup_id()});
            }

        }
    }

    /**
     * 检测指定的groupid的成员中是否有禁用成员（动态分层）
     *
     * @param groupid
     * @return
     */
    public boolean checkGroupAttributeForbiddenByGroupID(String groupid) {
        // Returns true when the owner name or the dist name of the group's first row is found by
        // checkMemberForbiddenByServerName. It returns false when neither is found, when the group
        // has no row, or when the database is not open. Later rows for the same group are not
        // checked.
        boolean isf = true;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  GroupAttributeListTable where group_id=?", new String[]{String.valueOf(groupid)});
            if (cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    String ownername = cursor.getString(cursor.getColumnIndex("owner_info_name"));
                    //判断所有禁言成员
                    if (checkMemberForbiddenByServerName(ownername)) {
                        cursor.close();
                        // Returns early with isf still true. The owner is checked before the dist,
                        // so the dist name is not looked up when the owner matches.
                        return isf;
                    }

                    String distName = cursor.getString(cursor.getColumnIndex("dist_info_name"));
                    //判断所有禁言成员
                    if (checkMemberForbiddenByServerName(distName)) {
                        cursor.close();
                        return isf;
                    }
                }
                db.close();
                isf = false;
            } else {
                db.close();
                isf = false;
            }
            cursor.close();
        } else {
            isf = false;
        }
        return isf;
    }

    /**
     * 检测指定的groupid是否在
     *
     * @param groupid
     * @return
     */
    public boolean checkGroupAttributeByGroupID(String groupid) {
        // Returns true when the group has at least one GroupAttributeListTable row, false
        // otherwise or when the database is not open.
        boolean is = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  GroupAttributeListTable where group_id=?", new String[]{String.valueOf(groupid)});
            if (cursor.getCount() > 0) {
                is = true;
            } else {
                is = false;
            }
            cursor.close();
        }
        return is;
    }

    /**
     * 获取成员评分列表
     *
     * @return
     */
    public List<MemberRateBean> getAllMemberRateList() {
        // Returns an empty list, never null, both when the table is empty and when the database is
        // not open. Otherwise it returns one bean per row, with every column read as a string.
        List<MemberRateBean> list = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  MemberRateListTable", null);
            if (cursor.getCount() > 0) {
                list = new ArrayList<MemberRateBean>();
                while (cursor.moveToNext()) {
                    MemberRateBean contact = new MemberRateBean();
                    contact.setMember_level(cursor.getString(cursor.getColumnIndex("member_level")));
                    contact.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                    contact.setMy_rate_num(cursor.getString(cursor.getColumnIndex("my_rate_num")));
                    contact.setRate_num(cursor.getString(cursor.getColumnIndex("rate_num")));
                    contact.setServer_user_name(cursor.getString(cursor.getColumnIndex("server_user_name")));

                    list.add(contact);
                }
                cursor.close();
                return list;
            } else {
                cursor.close();
                return new ArrayList<MemberRateBean>();
            }
        } else {
            return new ArrayList<MemberRateBean>();
        }
    }

    /**
     * 获取指定的成员评分（默认获取第一个！！）
     *
     * @param mobile
     * @return
     */
    public MemberRateBean getMemberRateByMobile(String mobile) {
        // Collects all rows for the mobile and returns the first the cursor yielded; returns null
        // when there is none or the database is not open.
        MemberRateBean bean = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  MemberRateListTable where mobile=?", new String[]{String.valueOf(mobile)});
            if (cursor.getCount() > 0) {
                List<MemberRateBean> listData = new ArrayList<MemberRateBean>();
                while (cursor.moveToNext()) {
                    MemberRateBean contact = new MemberRateBean();
                    contact.setMember_level(cursor.getString(cursor.getColumnIndex("member_level")));
                    contact.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                    contact.setMy_rate_num(cursor.getString(cursor.getColumnIndex("my_rate_num")));
                    contact.setRate_num(cursor.getString(cursor.getColumnIndex("rate_num")));
                    contact.setServer_user_name(cursor.getString(cursor.getColumnIndex("server_user_name")));

                    listData.add(contact);
                }
                cursor.close();
                return listData.get(0);
            } else {
                cursor.close();
                return bean;
            }
        } else {
            return bean;
        }
    }

    /**
     * 更新成员评分列表
     *
     * @param contactlist
     */

    public void saveMemberRateList(List<MemberRateBean> contactlist) {
        // Clears the table, then saves each bean through saveMemberRateData. Because that method
        // updates an existing mobile, a list holding the same mobile twice ends with one row
        // carrying the later bean's values. Per-item results are ignored.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("MemberRateListTable", null, null);
            for (MemberRateBean contact : contactlist) {
                saveMemberRateData(contact);
            }
        }
    }

    /**
     * 保存某一个成员评分数据
     *
     * @param contact
     */
    public boolean saveMemberRateData(MemberRateBean contact) {
        // Inserts or updates by mobile. Returns true when the insert got a row ID above 0 or the
        // update changed exactly one row. Returns false for a failed insert, an update matching
        // zero or several rows, or a closed database.
        boolean is = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            if (!checkMemberRateList(contact.getMobile())) {
                ContentValues values = new ContentValues();
                values.put("server_user_name", contact.getServer_user_name());

                values.put("mobile", contact.getMobile());
                values.put("rate_num", contact.getRate_num());
                values.put("member_level", contact.getMember_level());
                values.put("my_rate_num", contact.getMy_rate_num());

                // replace() returns the new row ID, or -1 when the insert fails.
                long result = db.replace("MemberRateListTable", null, values);
                if (result > 0) {
                    is = true;
                } else
                    is = false;
            } else {
                ContentValues values = new ContentValues();
                values.put("server_user_name", contact.getServer_user_name());

                values.put("mobile", contact.getMobile());
                values.put("rate_num", contact.getRate_num());
                values.put("member_level", contact.getMember_level());
                values.put("my_rate_num", contact.getMy_rate_num());
                // Updates every row with this mobile, so the count in result equals the number of
                // rows sharing it.
                int result = db.update("MemberRateListTable", values, "mobile=?", new String[]{contact.getMobile()});
                if (result == 1) {
                    is = true;
                } else
                    is = false;
            }
        } else {
            is = false;
        }
        return is;
    }


    /**
     * 检测是否存在平指定的members
     *
     * @param mobile
     * @return
     */
    public boolean checkMemberRateList(String mobile) {
        // Returns true when at least one rating row has this mobile; returns false when none does
        // or the database is not open.
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from  MemberRateListTable where mobile=?", new String[]{String.valueOf(mobile)});
            if (cursor.getCount() > 0) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Lazily created singleton SQLiteOpenHelper that owns the schema of the eight tables; every
     * RwbDB shares it until closeDB clears it.
     */
    private static class DbOpenHelper extends SQLiteOpenHelper {

        /**
         * db 数据库
         */
        private static final String DATABASE_NAME = "rwb.db";
        /**
         * Raising this number makes the platform call onUpgrade on existing databases, which drops
         * and rebuilds every table.
         */
        private static final int DATABASE_VERSION = 4;
        private static DbOpenHelper instance;
        /**
         * Each table has only an AUTOINCREMENT id as its key and no other unique constraint, which
         * is why replace() in the save methods always inserts a new row.
         */
        private static final String REGION_TABLE_CREATE =
                "CREATE TABLE region (id INTEGER PRIMARY KEY AUTOINCREMENT, region_id INTEGER, parent_id INTEGER,sort_order INTEGER,region_name TEXT,level INTEGER);";
        private static final String MEMBERTOGROUP_TABLE_CREATE =
                "CREATE TABLE membertogroup (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id text,membername text,phone TEXT);";
        private static final String CONTACTS_TABLE_CREATE =
                "CREATE TABLE contacts (id INTEGER PRIMARY KEY AUTOINCREMENT,user_name text,mobile TEXT);";
        private static final String FORBIDDEN_TABLE_CREATE =
                "CREATE TABLE forbiddenlist (id INTEGER PRIMARY KEY AUTOINCREMENT,member_id text,server_user_name TEXT);";

        /**
         * The group column is spelled goup_id here and in every query against usericon; renaming
         * one side alone breaks the avatar lookups.
         */
        private static final String GROUPUSERICON_TABLE_CREATE =
                "CREATE TABLE usericon (id INTEGER PRIMARY KEY AUTOINCREMENT,icon INTEGER,icon_m INTEGER,goup_id TEXT,msgType INTEGER);";

        private static final String RECEIVEMSGRELATATION_TABLE_CREATE =
                "CREATE TABLE receivemsgrelation (id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT,icon_info TEXT,group_type INTEGER);";

        private static final String GROUPATTRIBUTELIST_TABLE_CREATE =
                "CREATE TABLE GroupAttributeListTable (id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT,owner_info_name TEXT,owner_info_mobile TEXT,dist_info_name TEXT,dist_info_mobile TEXT);";

        private static final String MEMBERRATELIST_TABLE_CREATE =
                "CREATE TABLE MemberRateListTable (id INTEGER PRIMARY KEY AUTOINCREMENT,server_user_name TEXT,mobile TEXT,rate_num TEXT,member_level TEXT,my_rate_num TEXT);";


        /**
         * Private, so instances come only from getInstance.
         */
        private DbOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Creates the helper on the first call and returns that same helper afterwards, until
         * closeDB sets instance back to null.
         */
        public static DbOpenHelper getInstance(Context context) {
            if (instance == null) {
                // The application context keeps the long-lived singleton from holding a reference
                // to a short-lived Activity.
                instance = new DbOpenHelper(context.getApplicationContext());
            }

            return instance;
        }

        /**
         * Called by the platform only when the database file does not exist yet; it creates all
         * eight tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(REGION_TABLE_CREATE);
            db.execSQL(MEMBERTOGROUP_TABLE_CREATE);
            db.execSQL(CONTACTS_TABLE_CREATE);
            db.execSQL(FORBIDDEN_TABLE_CREATE);
            db.execSQL(GROUPUSERICON_TABLE_CREATE);
            db.execSQL(RECEIVEMSGRELATATION_TABLE_CREATE);
            db.execSQL(GROUPATTRIBUTELIST_TABLE_CREATE);
            db.execSQL(MEMBERRATELIST_TABLE_CREATE);

        }

        /**
         * Drops every table and recreates them through onCreate, whatever oldVersion and
         * newVersion are. All cached rows are lost on an upgrade and come back only when the save
         * methods run again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            String sql5 = "drop table  if exists  region";
            String sql6 = "drop table  if exists  membertogroup";
            String sql7 = "drop table  if exists  contacts";
            String sql8 = "drop table  if exists  forbiddenlist";
            String sql9 = "drop table  if exists  usericon";
            String sql10 = "drop table  if exists  GroupAttributeListTable";
            String sql11 = "drop table  if exists  MemberRateListTable";
            String sql12 = "drop table  if exists  receivemsgrelation";

            db.execSQL(sql5);
            db.execSQL(sql6);
            db.execSQL(sql7);
            db.execSQL(sql8);
            db.execSQL(sql9);
            db.execSQL(sql10);
            db.execSQL(sql11);
            db.execSQL(sql12);
            // Must run after the drops; without it the upgraded database would have no tables and
            // every query here would fail.
            onCreate(db);
        }

        /**
         * Closes the current database and clears the singleton. Exceptions from opening or closing
         * are printed rather than thrown.
         */
        public void closeDB() {
            if (instance != null) {
                try {
                    SQLiteDatabase db = instance.getWritableDatabase();
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not closing succeeded, so the next getInstance call always
                // builds a fresh helper.
                instance = null;
            }
        }
    }
}
