/*
 * Stand-in for ShareSDK's OnekeyShare (a sharing service; a plain stand-in: nothing leaves the
 * device). show() offers the three platforms the app knows in a list dialog; the chosen one gets
 * the parameters set here, passes them through the ShareContentCustomizeCallback and reports
 * onComplete to the PlatformActionListener.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {

    /** The action code handed to the PlatformActionListener for a share. */
    private static final int ACTION_SHARE = 9;

    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QZone.NAME};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ空间"};

    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformListFakeActivity.OnShareButtonClickListener shareButtonClickListener;
    private PlatformActionListener callback;

    /**
     * Empty in this stub, unlike ShareSDK's OnekeyShare, where it turns off single sign-on through
     * the platform's own app during authorization.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setComment(String comment) {
        params.put("comment", comment);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
        this.shareButtonClickListener = listener;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(((AlertDialog) dialog).getListView(), new Platform(PLATFORMS[which]));
                    }
                }).show();
    }

    /**
     * Nothing is sent here. ShareSDK shares through the platform and may report onError or
     * onCancel; this stub only reports onComplete, passing the copy of the set parameters that the
     * customize callback has edited.
     */
    private void share(View button, Platform platform) {
        if (shareButtonClickListener != null) {
            List<Object> checked = new ArrayList<Object>();
            checked.add(platform);
            shareButtonClickListener.onClick(button, checked);
        }
        HashMap<String, Object> shared = new HashMap<String, Object>(params);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, new Platform.ShareParams(shared));
        }
        if (callback != null) {
            callback.onComplete(platform, ACTION_SHARE, shared);
        }
    }
}
