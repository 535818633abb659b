// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.CmdMessageBody): the action of a pass-through (cmd) message.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
