/*
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage: a push as handed to the receiver.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

    private final String customContent;

    XGPushTextMessage(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
