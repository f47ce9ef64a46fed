/*
 * Shows a full-screen popup at the bottom of the screen listing three company-state rows, each
 * wired to the caller's single listener. The caller must set anchorView before show, because
 * showAtLocation takes its window from that view. Tapping the content area, touching outside or
 * pressing back closes the popup, while choosing a row leaves closing to the listener.
 */
package com.dravario.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravario.R;

public class ChooseCompanyStateMenu {
    public PopupWindow popupWindow;
    public View anchorView;

    public void show(Context context, OnClickListener listener) {
        // Dismissing and nulling the old window here makes the creation block below run on every
        // call.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // 获取自定义布局文件的视图
        View morePopview = View.inflate(context,
                R.layout.choose_company_state_menu, null);

        TextView state1 = (TextView) morePopview
                .findViewById(R.id.item_company_state1);

        TextView state2 = (TextView) morePopview
                .findViewById(R.id.item_company_state2);

        TextView state3 = (TextView) morePopview
                .findViewById(R.id.item_company_state3);

        // The rows consume their own clicks once they have listeners, so this fires only for taps
        // elsewhere in the inflated layout.
        morePopview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        state1.setOnClickListener(listener);

        state2.setOnClickListener(listener);

        state3.setOnClickListener(listener);

        // Both animations are set before the popup attaches the view and play when it is first
        // drawn. The whole view fades in while ll_popup slides up from the bottom.
        morePopview.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.popmenu_fade_in));

        LinearLayout ll_popup = (LinearLayout) morePopview
                .findViewById(R.id.ll_popup);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_bottom_in));

        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
            popupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置可以获取焦点
            popupWindow.setFocusable(true);
            // 设置点击窗口外边窗口消失
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(morePopview);
        // Bottom gravity with zero offsets on a full-size window; the anchor contributes only its
        // window.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

    /**
     * Leaves the field set; the field is null only if show has never run.
     */
    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }
}
