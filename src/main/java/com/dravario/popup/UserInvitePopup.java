/*
 * Shows a full-screen bottom popup that invites others to join by sharing an invite link to QZone,
 * WeChat Moments, WeChat, QQ or Sina Weibo through ShareSDK. The link is built from the uid saved
 * in SdkPreferences, while the user passed to showSharePopup supplies the name in the title and,
 * for QZone and Weibo, the image. Each call dismisses any earlier popup, inflates a new menu and
 * attaches one share listener per target. The background, the cancel button and the QZone target
 * close the popup.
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

import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.response.UserShowResult;
import com.dravario.utils.sqlite.SdkPreferences;

/**
 * Callers set context and parentView before showSharePopup; context inflates the layout and
 * creates the window, parentView anchors it.
 */
public class UserInvitePopup {

    /**
     * Constructed with no Looper argument, so the instance must be created on a thread that has a
     * Looper.
     */
    private Handler handler = new Handler();
    public PopupWindow popupWindow;
    public Context context;
    public View parentView;
    /**
     * Replaced on each show; listeners read username and user_profile_pic from it when clicked.
     */
    private UserShowResult user;

    /**
     * user must be non-null, since every share listener dereferences it.
     */
    public void showSharePopup(UserShowResult user) {
        // Closing the previous window first keeps at most one popup showing across repeated calls.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        this.user = user;
        // The invite link takes the uid stored in preferences, not a field of the passed user, so
        // it follows the stored account even when user describes someone else.
        String uid = SdkPreferences.getUid(MainApp.getInstance());
        final String INVITE_URL = "http://m.tutorhub.example/user/invite?uid=" + uid;
        // A fixed image link used by the WeChat, Moments and QQ shares.
        final String IMAGE_URL = "http://images.tutorhub.example/1509060000000058?imageView2/0/w/180/h/180";

        View popupView = View.inflate(context, R.layout.recommend_popup_menu, null);
        final View tvQq = popupView.findViewById(R.id.tv_qq);
        final View tvSina = popupView.findViewById(R.id.tv_sina);
        final View tvWechat = popupView.findViewById(R.id.tv_wechat);
        final View qzone = popupView.findViewById(R.id.qzone);
        final View friendCircle = popupView.findViewById(R.id.friend_circle);
        final View btnCancel = popupView.findViewById(R.id.btn_cancel);

        // The content view fills the screen, so unhandled taps reach it: ll_popup starts its
        // slide-out animation and the window is dismissed.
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
                // QZone shares a titled link with the user's own profile picture, then closes the
                // popup.
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform plat = ShareSDK.getPlatform(QZone.NAME);
                sp.setTitle(user.username + "邀请您加入智桥和技术大牛面对面");
                sp.setTitleUrl(INVITE_URL); // 标题的超链接
                sp.setImageUrl(UserInvitePopup.this.user.user_profile_pic);
                sp.setText("行万里路不如高人指路，10秒注册，就能约到技术大牛");
                plat.share(sp);
                popupWindow.dismiss();
            }
        });

        friendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                // Moments is sent as a webpage card with title, fixed text, fixed image and the
                // invite link.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(user.username + "邀请您加入智桥和技术大牛面对面");
                sp.setText("行万里路不如高人指路，10秒注册，就能约到技术大牛");
                sp.setImageUrl(IMAGE_URL);
                sp.setUrl(INVITE_URL);
                wechatMoments.share(sp);
            }
        });

        tvWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat carries the same title, text, image and link as Moments, only as a chat
                // share.
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.setTitle(user.username + "邀请您加入智桥和技术大牛面对面");
                sp.setText("行万里路不如高人指路，10秒注册，就能约到技术大牛");
                sp.setUrl(INVITE_URL);
                sp.setImageUrl(IMAGE_URL);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
                weixin.share(sp);
            }
        });

        tvQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ uses a titled link with the fixed image; the popup stays open afterward.
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform plat = ShareSDK.getPlatform(QQ.NAME);
                sp.setTitle(user.username + "邀请您加入智桥和技术大牛面对");
                sp.setTitleUrl(INVITE_URL); // 标题的超链接
                sp.setImageUrl(IMAGE_URL);
                sp.setText("行万里路不如高人指路，10秒注册，就能约到技术大牛");
                plat.share(sp);
            }
        });

        tvSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                // The stored Weibo account is removed and cookies are cleared on authorize, so
                // every Weibo share re-authorizes.
                sinaWeibo.removeAccount();
                sinaWeibo.SSOSetting(true);
                ShareSDK.removeCookieOnAuthorize(true);
                // Weibo has no title or URL field set, so the name, fixed text and invite link are
                // joined into one text, for a stored uid of 7 ending in uid=7.
                sp.setText(user.username + "行万里路不如高人指路，10秒注册，就能约到技术大牛" + INVITE_URL);
                sp.setImageUrl(UserInvitePopup.this.user.user_profile_pic);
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
            // Giving the window a background, with focusable and outside-touchable, lets the back
            // key and outside touches dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(popupView);
        // Shown flush with the bottom of the window containing parentView, which must already be
        // attached.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }


}
