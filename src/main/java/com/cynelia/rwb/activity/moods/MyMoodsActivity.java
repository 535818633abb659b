/*
 * Shows the user's popularity ("人气") level, score, percentile, ranking and a new-data dot, and
 * lets them share a generated image of this. onCreate binds the views, then reads a stored JSON
 * string from PreManager to fill them, then attaches click handlers. Both the screen and
 * shareImgPath parse the same stored JSON independently each time, so the on-screen values and the
 * shared image always come from whatever PreManager holds at that moment. showShare is static and
 * takes every share field as a parameter, so it does not depend on this activity's state.
 */
package com.cynelia.rwb.activity.moods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.PlatformListFakeActivity;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cynelia.rwb.R;
import com.cynelia.rwb.activity.BaseActivity;
import com.cynelia.rwb.net.mananger.PreManager;
import com.cynelia.rwb.utils.ShareImageBitmapUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的人气Activity
 */
public class MyMoodsActivity extends BaseActivity implements View.OnClickListener{
    //大等级Img
    private ImageView imgDaDengJi = null;
    //大等级文本
    private TextView tv_dengJi_01 = null;
    //小等级Img
    private ImageView imgXiaoDengJi = null;
    //下等级文本
    private TextView tv_dengJi_02 = null;
    //我的人气分数
    private TextView tvToMyRenQi = null;
    //评级百分数
    private TextView tvPjbfs = null;
    //全网排名
    private TextView qwpmTxt = null;
    /**
     * Created in initData and read by both mangerRq and shareImgPath, so the share click relies on
     * initData having run first; onCreate guarantees that order.
     */
    private PreManager pre = null;
    // 小红点图片
    private ImageView redPointImg = null;
    /**
     * Container that acts as the share button; clicking it builds the share image and opens the
     * share panel.
     */
    private LinearLayout shareLayout = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because mangerRq writes straight into the bound views.
        // A reversed order would dereference null fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_ren_qi);
        initView();
        initData();
        initListener();
    }


    @Override
    public void initView() {
        imgDaDengJi = (ImageView) findViewById(R.id.img_daDengJi);
        imgXiaoDengJi = (ImageView) findViewById(R.id.img_xiaoDengJi);
        tvToMyRenQi = (TextView) findViewById(R.id.tv_pingJia_fenShu);
        redPointImg = (ImageView) findViewById(R.id.activity_mymoods_redpaint_img);
        // The dot starts hidden and only mangerRq can show it, and only when section_info is
        // present and differs from the stored section counts.
        redPointImg.setVisibility(View.INVISIBLE);
        tvPjbfs = (TextView) findViewById(R.id.tv_pingJia_baiFenShu);
        qwpmTxt = (TextView) findViewById(R.id.activity_mymoods_paiming_txt);
        tv_dengJi_01 = (TextView) findViewById(R.id.tv_dengJi_01);
        tv_dengJi_02 = (TextView) findViewById(R.id.tv_dengJi_02);
        shareLayout = (LinearLayout)findViewById(R.id.ll_anNiu);
        // Both the score and the ranking number use the bundled font; a missing asset makes
        // createFromAsset throw and the screen fails to open.
        Typeface fontFace = Typeface.createFromAsset(getAssets() , "fonts/Walkway_SemiBold.ttf");
        tvToMyRenQi.setTypeface(fontFace);
        qwpmTxt.setTypeface(fontFace);
    }

    @Override
    public void initData() {
        // Passes 0 to setMemberRateNumber on every creation, before the rate info is read.
        pre = new PreManager(this);

        pre.setMemberRateNumber(0);

        // If the stored string is not valid JSON, mangerRq throws before touching any view, so
        // every label and image keeps its layout default and no red dot appears.
        try {
            mangerRq();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListener() {
        imgXiaoDengJi.setOnClickListener(this);
        imgDaDengJi.setOnClickListener(this);
        tvToMyRenQi.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * 进入人气等级介绍Acitivity
     *
     * @param view
     */
    public void emptyHistory(View view) {
        // Opens the same level-introduction screen as tapping either level image in onClick.
        Intent intent = new Intent(MyMoodsActivity.this, MoodsLevelIntroductionActivityy.class);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share call passes empty strings for imageUrl, url and comment, so showShare
            // skips those setters. If shareImgPath returns null, no image is attached at all.
            case R.id.ll_anNiu:
                String imagePath =shareImgPath();
                showShare(this, "晒晒我的人气@彩虹桥",  "http://www.share-site.example/", "彩虹桥人气系统：可以将您好友对您的真实评价收集并分享，每个人都会收到来自好友的匿名评分。人气指数越高说明您人气越优秀，人... ", imagePath, "","","","晒晒我的人气@彩虹桥",  "http://www.share-site.example/");
                break;
            case R.id.img_daDengJi:
                Intent intent = new Intent(MyMoodsActivity.this, MoodsLevelIntroductionActivityy.class);
                startActivity(intent);
                break;
            case R.id.img_xiaoDengJi:
                Intent i = new Intent(MyMoodsActivity.this, MoodsLevelIntroductionActivityy.class);
                startActivity(i);
                break;
            case R.id.tv_pingJia_fenShu:
                Intent intentMyMoodsConstitute = new Intent(getApplicationContext(),MyMoodsConstituteActivity.class);
                startActivity(intentMyMoodsConstitute);
                break;
        }
    }

    /**
     * Maps the stored rate info onto the header, score, percentile, ranking and red dot. Missing
     * keys fall back to the opt defaults: level 1, score 0.0, percent 0, rank 1.
     */
    private void mangerRq() throws JSONException {
        String rqStr = pre.getMemberRateInfo();
        JSONObject jsObj = new JSONObject(rqStr);
        int level = jsObj.optInt("member_level", 1);
        int levelRes ;
        int nextLevelRes;
        // These initial values matter because the default branch below sets only the images. An
        // out-of-range level such as 0 or 17 therefore still shows the V1/V2 labels.
        String levelStr="人气等级:V1"; //头部  等级
        String nextLevelStr="人气等级:V2"; //头部 下级等级

        // Each level shows its own drawable and the next level's drawable. Level 16 is the top
        // level, so both slots show l_016 and V16.
        switch (level) {
            case 1:
                levelRes = R.drawable.l_001;
                nextLevelRes = R.drawable.l_002;
                levelStr="人气等级:V1";
                nextLevelStr="人气等级:V2";
                break;
            case 2:
                levelRes = R.drawable.l_002;
                nextLevelRes = R.drawable.l_003;
                levelStr="人气等级:V2";
                nextLevelStr="人气等级:V3";
                break;
            case 3:
                levelRes = R.drawable.l_003;
                nextLevelRes = R.drawable.l_004;
                levelStr="人气等级:V3";
                nextLevelStr="人气等级:V4";
                break;
            case 4:
                levelRes = R.drawable.l_004;
                nextLevelRes = R.drawable.l_005;
                levelStr="人气等级:V4";
                nextLevelStr="人气等级:V5";
                break;
            case 5:
                levelRes = R.drawable.l_005;
                nextLevelRes = R.drawable.l_006;
                levelStr="人气等级:V5";
                nextLevelStr="人气等级:V6";
                break;
            case 6:
                levelRes = R.drawable.l_006;
                nextLevelRes = R.drawable.l_007;
                levelStr="人气等级:V6";
                nextLevelStr="人气等级:V7";
                break;
            case 7:
                levelRes = R.drawable.l_007;
                nextLevelRes = R.drawable.l_008;
                levelStr="人气等级:V7";
                nextLevelStr="人气等级:V8";
                break;
            case 8:
                levelRes = R.drawable.l_008;
                nextLevelRes = R.drawable.l_009;
                levelStr="人气等级:V8";
                nextLevelStr="人气等级:V9";
                break;
            case 9:
                levelRes = R.drawable.l_009;
                nextLevelRes = R.drawable.l_010;
                levelStr="人气等级:V9";
                nextLevelStr="人气等级:V10";
                break;
            case 10:
                levelRes = R.drawable.l_010;
                nextLevelRes = R.drawable.l_011;
                levelStr="人气等级:V10";
                nextLevelStr="人气等级:V11";
                break;
            case 11:
                levelRes = R.drawable.l_011;
                nextLevelRes = R.drawable.l_012;
                levelStr="人气等级:V11";
                nextLevelStr="人气等级:V12";
                break;
            case 12:
                levelRes = R.drawable.l_012;
                nextLevelRes = R.drawable.l_013;
                levelStr="人气等级:V12";
                nextLevelStr="人气等级:V13";
                break;
            case 13:
                levelRes = R.drawable.l_013;
                nextLevelRes = R.drawable.l_014;
                levelStr="人气等级:V13";
                nextLevelStr="人气等级:V14";
                break;
            case 14:
                levelRes = R.drawable.l_014;
                nextLevelRes = R.drawable.l_015;
                levelStr="人气等级:V14";
                nextLevelStr="人气等级:V15";
                break;
            case 15:
                levelRes = R.drawable.l_015;
                nextLevelRes = R.drawable.l_016;
                levelStr="人气等级:V15";
                nextLevelStr="人气等级:V16";
                break;
            case 16:
                levelRes = R.drawable.l_016;
                nextLevelRes = R.drawable.l_016;
                levelStr="人气等级:V16";
                nextLevelStr="人气等级:V16";
                break;
            default:
                levelRes = R.drawable.l_001;
                nextLevelRes = R.drawable.l_002;
        }
        //人气等级图片
        imgDaDengJi.setImageResource(levelRes);
        imgXiaoDengJi.setImageResource(nextLevelRes);
        // 100/255 is roughly 0.39 opacity, so the next-level image appears dimmed beside the
        // current one.
        imgXiaoDengJi.setAlpha(100 / 255f);
        //人气等级文字
        tv_dengJi_01.setText(levelStr);
        tv_dengJi_02.setText(nextLevelStr);
        //我的人气分数
        double rate_num = jsObj.optDouble("rate_num", 0.0);
        DecimalFormat df = new DecimalFormat("##.##");
        // Scores below 60, including the 0.0 default, show "00.00". Higher scores use up to two
        // decimals with trailing zeros dropped, so 87.456 shows "87.46", 87.5 shows "87.5" and 90
        // shows "90".
        if (rate_num < 60) {
            tvToMyRenQi.setText("00.00");
        } else {
            tvToMyRenQi.setText(df.format(rate_num));
        }
        //评级高于您多少好友
        int rate_percent = jsObj.optInt("rate_percent", 0);
        StringBuffer strB = new StringBuffer();
        // For example, a rate_percent of 35 yields "高于您35%的好友".
        strB.append("高于您").append(rate_percent).append("%的好友");
        tvPjbfs.setText(strB.toString());

        int rank_count = jsObj.optInt("rank_count", 1);
        qwpmTxt.setText(rank_count + "");

        // When section_info is absent, the dot keeps the hidden state set in initView.
        JSONObject section_infoJS = jsObj.optJSONObject("section_info");
        if (section_infoJS != null) {
            int a = section_infoJS.optInt("section_a", 0);
            int b = section_infoJS.optInt("section_b", 0);
            int c = section_infoJS.optInt("section_c", 0);
            int d = section_infoJS.optInt("section_d", 0);

            int sectionA = pre.getSectionA();
            int sectionB = pre.getSectionB();
            int sectionC = pre.getSectionC();
            int sectionD = pre.getSectionD();

            // The dot appears if any of the four server counts differs from the value PreManager
            // returns. The stored values are only read here and never written, so the dot stays
            // visible until something else updates them.
            if (a == sectionA && b == sectionB && c == sectionC && d == sectionD) {
                redPointImg.setVisibility(View.INVISIBLE);
            } else {
                redPointImg.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Rebuilds the values shown on screen from the stored JSON and hands them to
     * ShareImageBitmapUtils, returning the local path of the generated image. It returns null when
     * the JSON cannot be parsed.
     */
    private String shareImgPath() {

        String rqStr = pre.getMemberRateInfo();
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject(rqStr);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (jsObj == null) {
            return null;
        }
        int level = jsObj.optInt("member_level", 1);
        int levelRes;
        String levelStr = "V1"; //头部  等级

        // The same level-to-drawable mapping as mangerRq, but with bare labels ("V5" rather than
        // "人气等级:V5") and no next level. Unknown levels fall back to l_001 and V1.
        switch (level) {
            case 1:
                levelRes = R.drawable.l_001;
                levelStr = "V1";
                break;
            case 2:
                levelRes = R.drawable.l_002;
                levelStr = "V2";
                break;
            case 3:
                levelRes = R.drawable.l_003;
                levelStr = "V3";
                break;
            case 4:
                levelRes = R.drawable.l_004;
                levelStr = "V4";
                break;
            case 5:
                levelRes = R.drawable.l_005;
                levelStr = "V5";
                break;
            case 6:
                levelRes = R.drawable.l_006;
                levelStr = "V6";
                break;
            case 7:
                levelRes = R.drawable.l_007;
                levelStr = "V7";
                break;
            case 8:
                levelRes = R.drawable.l_008;
                levelStr = "V8";
                break;
            case 9:
                levelRes = R.drawable.l_009;
                levelStr = "V9";
                break;
            case 10:
                levelRes = R.drawable.l_010;
                levelStr = "V10";
                break;
            case 11:
                levelRes = R.drawable.l_011;
                levelStr = "V11";
                break;
            case 12:
                levelRes = R.drawable.l_012;
                levelStr = "V12";
                break;
            case 13:
                levelRes = R.drawable.l_013;
                levelStr = "V13";
                break;
            case 14:
                levelRes = R.drawable.l_014;
                levelStr = "V14";
                break;
            case 15:
                levelRes = R.drawable.l_015;
                levelStr = "V15";
                break;
            case 16:
                levelRes = R.drawable.l_016;
                levelStr = "V16";
                break;
            default:
                levelRes = R.drawable.l_001;
                levelStr = "V1";
        }

        //我的人气分数
        double rate_num = jsObj.optDouble("rate_num", 0.0);
        //评级高于您多少好友
        int rate_percent = jsObj.optInt("rate_percent", 0);
        // Built the same way as the on-screen percentile text, so both read identically.
        StringBuffer strB = new StringBuffer();
        strB.append("高于您").append(rate_percent).append("%的好友");

        int rank_count = jsObj.optInt("rank_count", 1);
        jsObj.optJSONObject("section_info");

        //昵称
        String memberInfoStr = pre.getHomeMemberInfo();
        JSONObject  memberInfoObj = null;
        try {
            memberInfoObj = new JSONObject(memberInfoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A single space is used when the member info cannot be parsed. If the JSON parses but
        // lacks member_name, optString yields an empty string instead.
        String nickName =" ";
        if (memberInfoObj != null) {
            nickName = memberInfoObj.optString("member_name");
        }
        //评价语
        String pingJiaStr = "";
        // Chooses a comment by five-point score band. For example, 82.3 falls in 80–84.99 and
        // picks the "太棒了" line. Scores outside the listed ranges, such as below 60 or above 99,
        // leave the comment empty.
        if (rate_num >= 60 && rate_num <= 64.99) {
            pingJiaStr = "是不是该想想我对朋友们都做了什么？";
        } else if (rate_num >= 65 && rate_num <= 69.99) {
            pingJiaStr = "是时候改变朋友们对您的看法了！";
        } else if (rate_num >= 70 && rate_num <= 74.99) {
            pingJiaStr = "赞！ 您的朋友都给予了您很高的评价！";
        } else if (rate_num >= 75 && rate_num <= 79.99) {
            pingJiaStr = "不错哦！您是朋友圈中的焦点哦！";
        } else if (rate_num >= 80 && rate_num <= 84.99) {
            pingJiaStr = "太棒了！您在朋友心中的地位是无法取代的！";
        } else if (rate_num >= 85 && rate_num <= 89.99) {
            pingJiaStr = "哇哦！没有了您，您的朋友们该怎么办？";
        } else if (rate_num >= 90 && rate_num <= 94.99) {
            pingJiaStr = "天哪！您简直就是天生的交际花！";
        } else if (rate_num >= 95 && rate_num <= 99) {
            pingJiaStr = "神一般的人气王，挡都挡不住的人气有木有？";
        }

        // The score is converted with plain string concatenation, not the screen's DecimalFormat,
        // so 90 becomes "90.0" and 87.5 becomes "87.5" in the image. The same score string is
        // passed for two parameters.
        return ShareImageBitmapUtils.getShareLocalImagePaht(getResources(), pre.getHeadImg(), levelRes,nickName,levelStr,rate_num+"",rate_num+"",strB.toString(), pingJiaStr,rank_count+"");
    }

    /**
     * Configures a one-key share panel and shows it. Empty or null optional arguments are skipped
     * rather than passed through, while title and text fall back to a single space.
     */
    public static void showShare(Context mContext,String title,String titleUrl,String text,String imagePath,String imageUrl,String url,String comment,String  qqName,String qqUrl)
    {
        // The SDK is initialised on every call, before the OnekeyShare object is built and shown.
        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        //关闭sso授权
        if(TextUtils.isEmpty(title))
            oks.setTitle(" ");
        else
            oks.setTitle(title);
        if(TextUtils.isEmpty(titleUrl)==false)
            oks.setTitleUrl(titleUrl); // 连接到 Title 的路径

        if(TextUtils.isEmpty(text)==false)
            oks.setText(text);
        else
            oks.setText(" ");

        // A local image path takes priority; imageUrl is used only when imagePath is null or
        // empty. If both are empty, the share carries no image.
        if(TextUtils.isEmpty(imagePath)==false)
            oks.setImagePath(imagePath); //本地图片
        else if(TextUtils.isEmpty(imageUrl)==false)
            oks.setImageUrl(imageUrl);
        if(TextUtils.isEmpty(url)==false)
            oks.setUrl(url);
        if(TextUtils.isEmpty(comment)==false)
            oks.setComment(comment);
        // qqUrl and qqName feed the SDK's site URL and site name fields. The caller passes the
        // same title and link it uses for the title fields.
        if(TextUtils.isEmpty(qqUrl)==false)
            oks.setSiteUrl(qqUrl);
        if(TextUtils.isEmpty(qqName)==false)
            oks.setSite(qqName);

        // Runs per chosen platform just before sending. The two WeChat targets and QZone all get
        // share type 2, and every other platform keeps the type the SDK would otherwise use.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (WechatMoments.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(2);
                } else if (Wechat.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(2);
                } else if (QZone.NAME.equals(platform.getName())) {
                    paramsToShare.setShareType(2);
                }
                Log.e(MyMoodsActivity.class.getName(), "setShareContentCustomizeCallback");
            }
        });
        // Only logs which button was pressed; it does not alter the selected platforms.
        oks.setOnShareButtonClickListener(new PlatformListFakeActivity.OnShareButtonClickListener() {
            @Override
            public void onClick(View v, List<Object> checkPlatforms) {
                Log.e(MyMoodsActivity.class.getName(), "setOnShareButtonClickListener");
            }
        });
        // Each outcome is only logged, so a failed, completed or cancelled share gives the user no
        // feedback from this code.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.e(MyMoodsActivity.class.getName(), "onError");
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                Log.e(MyMoodsActivity.class.getName(), "onComplete");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.e(MyMoodsActivity.class.getName(), "onCancel");
            }
        });

        // 启动分享GUI
        oks.show(mContext);
    }

}
