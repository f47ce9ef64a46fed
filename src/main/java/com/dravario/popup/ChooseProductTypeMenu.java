/*
 * Shows a full-screen bottom popup with seven product-type rows that all report to the caller's
 * listener. Taps on empty layout space, outside touches or back close it, while choosing a row
 * leaves closing to the listener. The caller sets anchorView before show, and each show inflates a
 * new layout and window, replacing any earlier one.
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

public class ChooseProductTypeMenu {
	public PopupWindow popupWindow;
	public View anchorView;

	public void show(Context context, OnClickListener listener) {
		// Clearing the old window here means the null check further down always creates a fresh
		// PopupWindow.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// 获取自定义布局文件的视图
		View morePopview = View.inflate(context,
				R.layout.choose_product_type_menu, null);

		// Rows item_product_type_state1 to item_product_type_state7 are looked up by id and given
		// the same listener just below.
		TextView state1 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state1);

		TextView state2 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state2);

		TextView state3 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state3);

		TextView state4 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state4);

		TextView state5 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state5);
		TextView state6 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state6);

		TextView state7 = (TextView) morePopview
				.findViewById(R.id.item_product_type_state7);

		// Attaching the row listeners before the root listener has no effect on which fires,
		// because a row with a listener consumes its own taps.
		state1.setOnClickListener(listener);

		state2.setOnClickListener(listener);

		state3.setOnClickListener(listener);

		state4.setOnClickListener(listener);

		state5.setOnClickListener(listener);

		state6.setOnClickListener(listener);

		state7.setOnClickListener(listener);

		// Reads the field at click time, so it closes the window current when tapped.
		morePopview.setOnClickListener(new OnClickListener() {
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
			// On older platform versions the window needs a non-null background before outside
			// touches and the back key will dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可以获取焦点
			popupWindow.setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(morePopview);
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		// Full-screen size with zero offsets; anchorView contributes only the window token.
		popupWindow.update();
	}

	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
