/*
 * Wraps the EMChatManager singleton. Construction loads every saved conversation into it, and
 * manamgerAllConversations then walks them and prints each key with its user name to standard
 * output.
 */
package com.cynelia.rwb.net.mananger;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;

import java.util.Hashtable;
import java.util.Iterator;

public class EaseMobLogic extends BaseLogic {
	
	
	private Context context = null;
	
	public EaseMobLogic(Context context){
		this.context = context;
		// Must run before getAllConversations so the table is filled.
		EMChatManager.getInstance().loadAllConversations();
	}
	
	public void manamgerAllConversations(){
		Hashtable<String,EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		Iterator<String> itr = conversations.keySet().iterator();
		String key = null;
		EMConversation value = null;
		while(itr.hasNext()){
			key = itr.next();
			value = conversations.get(key);
			// Each key is looked up again in the same table to reach its conversation.
			System.out.println(key+"--"+value.getUserName());
		}
	}
	
}
