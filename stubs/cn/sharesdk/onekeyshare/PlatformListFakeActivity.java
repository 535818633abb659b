/*
 * Stand-in for ShareSDK OnekeyShare's PlatformListFakeActivity: only its listener type is used.
 */
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

    public interface OnShareButtonClickListener {
        void onClick(View v, List<Object> checkedPlatforms);
    }
}
