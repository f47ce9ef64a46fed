/*
 * Shows a full-screen bottom popup with seven education rows and a cancel button. The rows all
 * report to the caller's listener, while cancel and taps on empty layout space close the window
 * directly. The caller sets anchorView beforehand, and each show replaces any earlier window with
 * a freshly built one.
 */
package com.dravario.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravario.R;

public class ChooseEduMenu {
	public PopupWindow popupWindow;
	public View anchorView;

	public void show(Context context, OnClickListener listener) {
		// Nulling the previous window here guarantees the creation block below runs on every show.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// 获取自定义布局文件的视图
		View morePopview = View.inflate(context, R.layout.choose_edu_menu,
				null);

		// 取消
		Button cancel = (Button) morePopview
				.findViewById(R.id.item_popupwindows_cancel);

		// Rows item_edu_state1 to item_edu_state7 are found by id, and each gets the same listener
		// further down.
		TextView state1 = (TextView) morePopview
				.findViewById(R.id.item_edu_state1);

		TextView state2 = (TextView) morePopview
				.findViewById(R.id.item_edu_state2);

		TextView state3 = (TextView) morePopview
				.findViewById(R.id.item_edu_state3);

		TextView state4 = (TextView) morePopview
				.findViewById(R.id.item_edu_state4);

		TextView state5 = (TextView) morePopview
				.findViewById(R.id.item_edu_state5);
		TextView state6 = (TextView) morePopview
				.findViewById(R.id.item_edu_state6);

		TextView state7 = (TextView) morePopview
				.findViewById(R.id.item_edu_state7);

		morePopview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// The popup does not close itself on a row tap; the listener must call dismiss if the menu
		// should go away.
		state1.setOnClickListener(listener);

		state2.setOnClickListener(listener);

		state3.setOnClickListener(listener);

		state4.setOnClickListener(listener);

		state5.setOnClickListener(listener);

		state6.setOnClickListener(listener);

		state7.setOnClickListener(listener);

		// Cancel closes the popup without notifying the caller's listener.
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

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
			// A non-null background is needed on older platform versions for outside touches and
			// the back key to dismiss the window.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可以获取焦点
			popupWindow.setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(morePopview);
		// Zero offsets on a full-screen window, so anchorView serves only as the source of the
		// window token.
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Does nothing before the first show and leaves the field pointing at the closed window.
	 */
	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}
}
