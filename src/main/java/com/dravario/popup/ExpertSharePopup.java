/*
 * Shows a full-screen bottom popup that lets the user share an expert's profile link to QZone,
 * WeChat Moments, WeChat, QQ or Sina Weibo through ShareSDK. Each call to showSharePopup dismisses
 * any earlier popup, stores the expert and its profile link, inflates a new menu and wires one
 * click listener per share target. Each listener builds its own share parameters from the stored
 * expert and hands them to the platform's share call. The popup is dismissed by tapping the
 * background, the cancel button or the QZone target.
 */
package com.dravario.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dravario.R;
import com.dravario.response.SpeialistInfoResult;

/**
 * Callers assign context and parentView directly before showSharePopup; context inflates the
 * layout and builds the window, and parentView anchors showAtLocation.
 */
public class ExpertSharePopup {

    /**
     * The no-argument Handler binds to the current thread's Looper, so instances must be created
     * on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    public View.OnClickListener clickListener;
    public PopupWindow popupWindow;
    public Context context;
    public View parentView;
    /**
     * expert and shareUrl are replaced on each show, and the listeners read them at click time, so
     * a click always uses the most recent call's values.
     */
    private SpeialistInfoResult expert;
    private String shareUrl;

    /**
     * expert must be non-null, since its uid is read immediately.
     */
    public void showSharePopup(SpeialistInfoResult expert) {
        // An earlier popup is closed first, so repeated calls never leave two windows on screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        this.expert = expert;
        // For an expert uid of 42 the link ends in uid=42; this same link feeds every share
        // target.
        this.shareUrl = "http://m.tutorhub.example/pro/show?uid=" + this.expert.uid;

        View popupView = View.inflate(context, R.layout.recommend_popup_menu, null);
        final View tvQq = popupView.findViewById(R.id.tv_qq);
        final View tvSina = popupView.findViewById(R.id.tv_sina);
        final View tvWechat = popupView.findViewById(R.id.tv_wechat);
        final View qzone = popupView.findViewById(R.id.qzone);
        final View friendCircle = popupView.findViewById(R.id.friend_circle);
        final View btnCancel = popupView.findViewById(R.id.btn_cancel);

        // The content view fills the window, so taps that no child handles land here: the
        // slide-out animation starts on ll_popup and the window is dismissed.
        popupView.setOnClickListener(new View.OnClickListener() {//点击弹窗消失
            @Override
            public void onClick(View v) {
                LinearLayout llPop = (LinearLayout) popupView.findViewById(R.id.ll_popup);
                Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
                llPop.startAnimation(outAnimation);
                popupWindow.dismiss();
            }
        });

        qzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QZone takes a clickable title via setTitleUrl plus text and image, and this is
                // the only share target that also closes the popup.
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform plat = ShareSDK.getPlatform(QZone.NAME);
                sp.setTitle("推荐智桥专家" + ExpertSharePopup.this.expert.pro_username);
                sp.setTitleUrl(shareUrl); // 标题的超链接
                sp.setImageUrl(ExpertSharePopup.this.expert.pro_user_profile_pic);
                sp.setText(ExpertSharePopup.this.expert.pro_short_desc);
                plat.share(sp);
                popupWindow.dismiss();
            }
        });

        friendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                // Moments is sent as a webpage card: title, image and setUrl, without the short
                // description.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle("推荐智桥专家" + ExpertSharePopup.this.expert.pro_username);
                sp.setImageUrl(ExpertSharePopup.this.expert.pro_user_profile_pic);
                sp.setUrl(shareUrl);
                wechatMoments.share(sp);
            }
        });

        tvWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat gets the same webpage card as Moments, plus the expert's short
                // description as text.
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitle("推荐智桥专家" + ExpertSharePopup.this.expert.pro_username);
                sp.setText(ExpertSharePopup.this.expert.pro_short_desc);
                sp.setUrl(shareUrl);
                sp.setImageUrl(ExpertSharePopup.this.expert.pro_user_profile_pic);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.share(sp);
            }
        });

        tvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ uses the same field set as QZone (titled link, image, text) but leaves the
                // popup open.
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                sp.setTitle("推荐智桥专家" + ExpertSharePopup.this.expert.pro_username);
                sp.setTitleUrl(shareUrl); // 标题的超链接
                sp.setImageUrl(ExpertSharePopup.this.expert.pro_user_profile_pic);
                sp.setText(ExpertSharePopup.this.expert.pro_short_desc);
                plat.share(sp);
            }
        });

        tvSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                // The stored Weibo account is removed and cookies are cleared on authorize, so
                // each share starts a fresh authorization.
                sinaWeibo.removeAccount();
                sinaWeibo.SSOSetting(true);
                ShareSDK.removeCookieOnAuthorize(true);
                // Weibo gets no title or URL field here, so the link is appended to the text, for
                // example the description followed directly by the uid=42 link.
                sp.setText("[智桥],专家推荐-" + ExpertSharePopup.this.expert.pro_short_desc + shareUrl);
                sp.setImageUrl(ExpertSharePopup.this.expert.pro_user_profile_pic);
                sinaWeibo.share(sp);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });

        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable, together with focusable and outside-touchable, lets outside
            // touches and the back key dismiss the window.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(popupView);
        // The window is shown at the bottom of the window holding parentView, with no offset;
        // parentView must already be attached.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }


}
