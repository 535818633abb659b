// Stand-in for the Easemob 2.x chat SDK (com.easemob.EMNotifierEvent): one chat event and its data.
package com.easemob;

public class EMNotifierEvent {
	public enum Event {
		EventNewMessage, EventOfflineMessage, EventConversationListChanged
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** EventNewMessage: the EMMessage */
	public Object getData() {
		return data;
	}
}
