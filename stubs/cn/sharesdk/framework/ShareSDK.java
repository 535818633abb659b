/*
 * Stand-in for ShareSDK's ShareSDK (a sharing service; a plain stand-in: nothing leaves the device).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
