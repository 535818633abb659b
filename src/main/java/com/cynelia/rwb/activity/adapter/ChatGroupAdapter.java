/*
 * Binds chat groups to rows showing a head image, name, last message and unread count. On the
 * first bind of each group it asks the server for that group's attributes through
 * MsgGroupAttributeLoader. Sent-message lists fetch the other side's name, put it into the group
 * and redraw. Received and stranger lists fetch the relationship and store it in RwbDB, with no
 * callback. askedGroups limits this to one request per group for the life of the adapter.
 */
package com.cynelia.rwb.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.cynelia.rwb.R;
import com.cynelia.rwb.bean.ChatGroupMsgBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.MsgGroupAttributeLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天群组列表的Adapter（发出的消息、收到的消息、陌生人的消息）
 */
public class ChatGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private List<ChatGroupMsgBean> listData = null;

	private RwbDB db = null;

	private PreManager pre = null;

	/**
	 * Shared loader used only for received-message lookups, which pass no callback.
	 */
	private MsgGroupAttributeLoader loader = null;

	/** 已向服务器取过关系的群组，每个群组只取一次 */
	private Set<String> askedGroups = new HashSet<String>();

	/**
	 * true：我创建的群组（发出的消息），头像取u系列；false：收到的消息，头像取r系列
	 */
	private boolean isSend = false;

	/**
	 * @param isSend     我发出的消息列表
	 * @param isStranger 陌生人的消息列表（行已由列表筛选，显示与收到的消息相同）
	 */
	public ChatGroupAdapter(Context context, List<ChatGroupMsgBean> listData, boolean isSend, boolean isStranger) {
		this.inflater = LayoutInflater.from(context);
		this.listData = listData;
		this.db = new RwbDB(context);
		this.pre = new PreManager(context);
		// Uses the adapter's RwbDB, so the lookups and the head-image query go through the same
		// database helper.
		this.loader = new MsgGroupAttributeLoader(db);
		this.isSend = isSend;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 列表的长按菜单把id当作dataList的下标使用
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.item_chatgroupmsg, null);
			holderView.headImg = (ImageView) convertView.findViewById(R.id.item_chatgroup_imgview);
			holderView.nameText = (TextView) convertView.findViewById(R.id.item_chatgroup_name_txt);
			holderView.msgText = (TextView) convertView.findViewById(R.id.item_chatgroup_msg_des_txt);
			holderView.countText = (TextView) convertView.findViewById(R.id.item_chatgroup_count_txt);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		ChatGroupMsgBean bean = listData.get(position);
		// 头像：1为发出的消息，2为收到的消息；结果也写入bean，点击时传给ChatActivity
		holderView.headImg.setImageResource(db.getMemberHeadImgIndexByFrom(bean, isSend ? 1 : 2));
		// Set.add returns false for a group already seen, so scrolling a row back into view does
		// not repeat the request. A new adapter starts with an empty set and asks again.
		if (askedGroups.add(bean.getGroup().getGroupId())) {
			if (isSend) {
				// 发出的消息：本地还没有对方的名字时向服务器取，存入RwbDB，取到后显示在列表上（每个群组一个loader，回调不会串）
				final EMGroup group = bean.getGroup();
				new MsgGroupAttributeLoader(db).getGroupAttribute(group.getGroupId(), pre.getMemberID(), pre.getToken(),
						new MsgGroupAttributeLoader.CallBackLoaderListenr() {
							@Override
							public void getResult(String content) {
								// Changes the EMGroup object held by the bean, so the next getView
								// reads the fetched name through bean.getGroup().
								group.setGroupName(content);
								notifyDataSetChanged();
							}
						});
			} else {
				// 收到的消息：本地还没有与对方的关系时向服务器取，存入RwbDB（首页和陌生人列表据此区分陌生人）
				loader.getMessageAttribute(bean.getGroup().getGroupId(), pre.getMemberID(), pre.getToken(), null);
			}
		}
		String name = bean.getGroup().getGroupName();
		// A group with no name yet, for example before the server lookup returns, shows the
		// default member name.
		if (name == null) {
			holderView.nameText.setText(R.string.default_member_name);
		} else {
			holderView.nameText.setText(name);
		}
		EMMessage lastMsg = bean.getConversation().getLastMessage();
		if (lastMsg == null) {
			holderView.msgText.setText("");
		} else if (lastMsg.getType() == EMMessage.Type.IMAGE) {
			holderView.msgText.setText(R.string.picture);
		} else {
			holderView.msgText.setText(((TextMessageBody) lastMsg.getBody()).getMessage());
		}
		// 未读数为0时隐藏
		if (bean.getuReadMsg() > 0) {
			holderView.countText.setVisibility(View.VISIBLE);
			holderView.countText.setText(String.valueOf(bean.getuReadMsg()));
		} else {
			// GONE rather than INVISIBLE, so a row with no unread messages gives up the badge's
			// space. It also hides a count left over on a recycled row.
			holderView.countText.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class HolderView {
		ImageView headImg;
		TextView nameText;
		TextView msgText;
		TextView countText;
	}
}
