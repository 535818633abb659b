// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.MessageBody): the body of a message.
package com.easemob.chat;

public abstract class MessageBody {
}
