/*
 * Shows a full-screen bottom popup with four consult-type rows that all report to the caller's
 * listener. anchorView must be set before show. Each call discards the previous window and
 * inflates, animates and displays a new one. Taps on empty layout space, outside touches or back
 * close it.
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

public class ChooseConsultTypeMenu {
	public PopupWindow popupWindow;
	public View anchorView;

	public void show(Context context, OnClickListener listener) {
		// Because the old window is nulled here, the null check further down always creates a new
		// PopupWindow.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// 获取自定义布局文件的视图
		View morePopview = View.inflate(context,
				R.layout.choose_consult_type_menu, null);

		TextView state1 = (TextView) morePopview
				.findViewById(R.id.item_consult_type_state1);

		TextView state2 = (TextView) morePopview
				.findViewById(R.id.item_consult_type_state2);

		TextView state3 = (TextView) morePopview
				.findViewById(R.id.item_consult_type_state3);

		TextView state4 = (TextView) morePopview
				.findViewById(R.id.item_consult_type_state4);

		// The field is looked up at click time rather than captured, so this closes the window
		// current when tapped.
		morePopview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// All four rows share one listener, which must distinguish them and dismiss the menu if it
		// should close after a choice.
		state1.setOnClickListener(listener);

		state2.setOnClickListener(listener);

		state3.setOnClickListener(listener);

		state4.setOnClickListener(listener);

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
			// The empty background is what lets outside touches and the back key dismiss the
			// window on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可以获取焦点
			popupWindow.setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(morePopview);
		// Full-width, full-height placement at the bottom; anchorView provides only the window.
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
