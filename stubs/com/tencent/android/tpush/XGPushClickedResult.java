/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult: the click on a push notification
 * that opened an activity.
 */
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
