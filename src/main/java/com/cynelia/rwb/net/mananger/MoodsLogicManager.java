/*
 * Reads and updates member ratings: the network methods post rating and rank requests, and the
 * remaining methods read and write rating records through a local RwbDB. Every network method
 * checks connectivity first and, when offline, only calls Utils.noNetConn; online, it reads member
 * id and token from a fresh PreManager, builds a JSON body and passes it to the inherited
 * postRequest. The database methods fall back to an empty list, null or false when rwbDb is null.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;

import com.cynelia.rwb.bean.ContactBean;
import com.cynelia.rwb.db.RwbDB;
import com.cynelia.rwb.net.McRwbRequestPostTask.McRwbRequestTaskListener;
import com.cynelia.rwb.net.bean.MemberRateBean;
import com.cynelia.rwb.net.bean.RequestBean;
import com.cynelia.rwb.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoodsLogicManager extends BaseLogic{
	
	private RwbDB rwbDb = null;
	private Context mContext = null;
	
	public MoodsLogicManager(Context mContext){
		this.mContext = mContext;
		// The database helper is created once per manager and shared by every local read and write
		// below.
		rwbDb = new RwbDB(mContext);
	}
	
	public void getMemberRateDetail(McRwbRequestTaskListener listner){
		if(Utils.checkNet(mContext )){
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(mContext);
			request.setRoute("member/member/getMemberRateDetail");
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("member_id", pm.getMemberID());
			request.setToken(pm.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(mContext);
	}
	public void getMemberRateList(McRwbRequestTaskListener listner,List<ContactBean>contacts){
		if(Utils.checkNet(mContext )){
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(mContext);
			// A null contacts list throws here; an empty one still posts, with an empty
			// server_user_list.
			int num = contacts.size();
			List<JSONObject> mobileList = new ArrayList<JSONObject>();
			for(int i=0;i<num;i++){
				ContactBean bean = contacts.get(i);
				Map<String,String> contactMap = new HashMap<String, String>();
				contactMap.put("mobile", bean.getMobile());
				// Each contact becomes its own single-key object, so two contacts with mobiles
				// "111" and "222" give [{"mobile":"111"},{"mobile":"222"}].
				mobileList.add(new JSONObject(contactMap));
			}
			JSONArray jarr = new JSONArray(mobileList);
			
			request.setRoute("member/member/getMemberRateList");
			JSONObject jsonTextObj = new JSONObject();
			try {
				jsonTextObj.put("member_id", pm.getMemberID());
				jsonTextObj.put("server_user_list", jarr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			request.setToken(pm.getToken());
			request.setJsonText(jsonTextObj.toString());
			postRequest(listner , request);
			
		}else
			Utils.noNetConn(mContext);
	}
	
	public void editMemberRate(McRwbRequestTaskListener listner,String mobile,String rate_num){
		if(Utils.checkNet(mContext )){
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(mContext);
			request.setRoute("member/member/editMemberRate");
			Map<String,String>serverUerinfo = new HashMap<String, String>();
			serverUerinfo.put("mobile", mobile);
			serverUerinfo.put("rate_num", rate_num);
			// Unlike the pagination in getRankList, this nested value is put as a JSON object, not
			// as text.
			JSONObject server_user_info = new JSONObject(serverUerinfo);
			JSONObject jsonTextObj = new JSONObject();
			try {
				jsonTextObj.put("member_id", pm.getMemberID());
				jsonTextObj.put("server_user_info", server_user_info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			request.setToken(pm.getToken());
			request.setJsonText(jsonTextObj.toString());
			postRequest(listner , request);
			
		}else
			Utils.noNetConn(mContext);
	}
	
	public void getRankList(McRwbRequestTaskListener listner,String page,String count){
		if(Utils.checkNet(mContext)){
			RequestBean request = new RequestBean();
			PreManager pm = new PreManager(mContext);
			request.setRoute("report/member/getRankList");
			Map<String,String> pagination = new HashMap<String, String>();
			pagination.put("page", page);
			pagination.put("count", count);
			JSONObject paginationJson = new JSONObject(pagination);
			HashMap<String, String> jsonTextPram = new HashMap<String, String>();
			jsonTextPram.put("rank_key", Utils.MD5("mc_rwb_hello"));
			// The pagination object is converted to its text because this map holds only Strings;
			// page "1" and count "20" give {"page":"1","count":"20"} as that value.
			jsonTextPram.put("pagination", paginationJson.toString());
			request.setToken(pm.getToken());
			request.setJsonText(Utils.getjsonText(jsonTextPram));
			postRequest(listner , request);
		}else
			Utils.noNetConn(mContext);
	}
	/**
	 * Writes are skipped silently when there is no database helper.
	 */
	public void saveMemberRate(List<MemberRateBean> list){
		if(null!=rwbDb)
			rwbDb.saveMemberRateList(list);
	}
	
	public List<MemberRateBean> getAllMemberRateList(){
		if(null!=rwbDb)
			return rwbDb.getAllMemberRateList();
		else
			return new ArrayList<MemberRateBean>();
	}
	/**
	 * 根据用户手机号获取用户评级资料
	 */
	public MemberRateBean getMemberRateByMobile(String mobile){
		if(null!=rwbDb)
			return rwbDb.getMemberRateByMobile(mobile);
		else
			return null;
	}
	
	
	/**
	 * Returns false both when there is no database helper and when RwbDB reports that the save
	 * failed.
	 */
	public boolean saveMemberRateByMobile(MemberRateBean data){
		if(null!=rwbDb)
			return rwbDb.saveMemberRateData(data);
		else
			return false;
	}
}
