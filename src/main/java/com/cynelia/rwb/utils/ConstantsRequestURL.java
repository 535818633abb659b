/*
 * Holds the server base address and the route names posted to it; the shown callers send a route
 * as the "route" form parameter in a POST to BASEURL, not as part of the URL path. BASEURL is
 * resolved once, when the class is initialized.
 */
package com.cynelia.rwb.utils;

public class ConstantsRequestURL {
	public static final String  BASEURL =  serverUrl("http://www.app-server.example/app_interface/index.php");
	
	/**
	 * Route values are paired with the "route" key, as in
	 * MsgGroupAttributeLoader.getMessageNameValuePairList, rather than appended to BASEURL.
	 */
	public static final String  LOGIN = "member/member/login";
	public static final String  LOGINWITHTOKEN = "member/member/loginWithToken";
	public static final String  LOGOUT = "member/member/logout";
	public static final String  GETCLIENTCONFIG = "base/client_config/getClientConfig";
	public static final String  GETINDEXIMAGE = "base/info/getIndexImage";
	public static final String  GETBACKIMAGELIST = "base/info/getBackImageList";
	public static final String  GETRANKLIST = "report/member/getRankList";

	public static final String  GETMEMBERDETAIL = "member/member/getMemberDetail";
	public static final String  GETMEMBERRATEDETAIL = "member/member/getMemberRateDetail";
	public static final String  GETFORBIDDENLIST = "member/member/getForbiddenList";

	public static final String  EDITMEMBERICON = "member/member/editMemberIcon";
	public static final String  EDITMEMBERINFO = "member/member/editMemberInfo";

	public static final String  REGISTER = "member/member/register";
	public static final String  SUBMITCLIENTDATA = "batch/client_data/submitClientData";
	public static final String  VALIDATEMEMBERINFO = "member/member/validateMemberInfo";
	public static final String  EDITFRIEND = "member/member/editFriend";

	public static final String  GETMEMBERRATELIST = "member/member/getMemberRateList";
	public static final String  EDITMEMBERRATE = "member/member/editMemberRate";
	public static final String  GETVERIFYCODE = "base/tools/getVerifyCode";
	public static final String  SENDSMSMESSAGE = "base/message/sendSMSMessage";
	public static final String  RESETPASSWORD = "member/member/resetPassword";



	public static final String  GETMESSAGEATTRIBUTELIST = "member/message/getMessageAttributeList";
	public static final String  GETGROUPATTRIBUTELIST = "member/message/getGroupAttributeList";
	public static final String  ADDMESSAGE = "member/message/addMessage";
	public static final String  ADDLOCALMESSAGE = "member/message/addLocalMessage";
	public static final String  EDITMESSAGE = "member/message/editMessage";

	public static final String  GETLOCALMESSAGELIST = "member/message/getLocalMessageList";
	public static final String  GETSYSTEMMESSAGELIST = "member/message/getSystemMessageList";
	public static final String  EDITSYSTEMMESSAGE = "member/message/editSystemMessage";
	public static final String  SUBMITFEEDBACKMESSAGE = "member/message/submitFeedbackMessage";

	public static final String  CREATEGROUPCHAT = "member/group_chat/createGroupChat";
	public static final String  COMPLAINTGROUPCHAT = "member/group_chat/complaintGroupChat";
	public static final String  JOINGROUPCHAT = "member/group_chat/joinGroupChat";
	public static final String  EDITGROUPCHAT = "member/group_chat/editGroupChat";
	
	public static final String  GETSYNCHRONOUSINFO = "member/synchronous/getSynchronousInfo";
	public static final String  EDITPUSHDEVICE = "base/push/editPushDevice";

	/**
	 * 服务器地址：设置了系统属性 rwb.server 时用它，否则用给定地址
	 */
	public static String serverUrl(String defaultUrl) {
		String server = System.getProperty("rwb.server");
		// An empty property counts as unset: "" or null both give defaultUrl, and any other value
		// replaces it entirely.
		return server != null && server.length() > 0 ? server : defaultUrl;
	}
}
