/*
 * Builds the home screen requests: the member's own detail, editing that detail, and group and
 * message attribute lists for a set of group ids. Each method checks the network through Utils,
 * reads member id and token through PreManager, sets a route and JSON text on a RequestBean and
 * passes it to postRequest. When offline it calls Utils.noNetConn, and no request or callback
 * follows. The constructor also builds an RwbDB for the context.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;
import android.text.TextUtils;

import com.cynelia.rwb.bean.MemberInfoBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask;
import com.cynelia.rwb.net.bean.RequestBean;
import com.cynelia.rwb.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class HomeLogicManager extends BaseLogic {
	
	private RwbDB rwbDb = null;

	private Context mContext = null;
	
	public HomeLogicManager(Context context){
		this.mContext = context;
		
		// Created once per manager from the same context it keeps.
		rwbDb = new RwbDB(context);
	}
	
	
	/**
	 * 获取自己的信息
	 * @param listener
	 */
	public void getMemberDetail(McRwbRequestPostTask.McRwbRequestTaskListener listener){
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(mContext);
			
			
			request.setRoute("member/member/getMemberDetail");
			
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			// Only the member id goes in the body; the token travels as its own form field.
			jsonTextPram.put("member_id", pm.getMemberID());
			
			request.setToken(pm.getToken());

			request.setJsonText(Utils.getjsonText(jsonTextPram));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}
	
	
	/**
	 * 修改自己的信息
	 * @param listener
	 * @param member
	 */
	public void editMemberInfo(McRwbRequestPostTask.McRwbRequestTaskListener listener,MemberInfoBean member){
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(mContext);
			
			request.setRoute("member/member/editMemberInfo");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());
			// member_name and signature are always put, even when null or empty.
			jsonTextPram.put("member_name", member.getMember_name());
			jsonTextPram.put("signature", member.getSignature());
			
			// Birthday is sent only when non-empty, so an empty value leaves it out of the
			// request.
			if(!TextUtils.isEmpty(member.getBirthday())){
				jsonTextPram.put("birthday", member.getBirthday());
			}
			
			// A region id of "0" is treated like no region: "0" or empty sends nothing, while any
			// other value is sent as is.
			if(!TextUtils.isEmpty(member.getRegion_id())&&!"0".equals(member.getRegion_id())){
				jsonTextPram.put("region_id", member.getRegion_id());
			}
			
			// Appending "" turns the sex value into its string form whatever its type.
			jsonTextPram.put("sex", member.getSex()+"");
			request.setToken(pm.getToken());

			request.setJsonText(Utils.getjsonText(jsonTextPram));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	}
	
	
	/**
	 * 首页，获取群组属性
	 * @param listener
	 * @param groupIDs
	 */
	public void getGroupAttributeList(McRwbRequestPostTask.McRwbRequestTaskListener listener,List<String> groupIDs){
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();

			PreManager pm = new PreManager(mContext);
			request.setRoute("member/message/getGroupAttributeList");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());

			request.setToken(pm.getToken());

			// Same member-id-plus-group-list form as the message attribute request; only the route
			// differs.
			request.setJsonText(Utils.getjsonObjText(jsonTextPram, groupIDs));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	} 
	/**
	 * 首页，获取消息属性
	 * @param listener
	 * @param groupIDs
	 */
	public void getMessageAttributeList(McRwbRequestPostTask.McRwbRequestTaskListener listener,List<String> groupIDs){
		if (Utils.checkNet(mContext)) {
			RequestBean request = new RequestBean();

			PreManager pm = new PreManager(mContext);
			request.setRoute("member/message/getMessageAttributeList");

			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());

			request.setToken(pm.getToken());

			// Group ids are combined with the member id through getjsonObjText.
			request.setJsonText(Utils.getjsonObjText(jsonTextPram, groupIDs));

			postRequest(listener, request);
		} else {
			Utils.noNetConn(mContext);
		}
	} 

}
