/*
 * Shows a full-screen popup at the bottom of anchorView's window, with camera, photo and cancel
 * buttons that slide in from below. The caller sets anchorView before calling show and passes one
 * listener that receives both camera and photo taps. Cancel and taps on the content area close the
 * popup.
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

import com.dravario.R;

/**
 * 发帖加号点击popupwindows
 * */
public class AlbumPostMorePopMenu {
	public PopupWindow popupWindow;
	public View anchorView;

	@SuppressWarnings("deprecation")
	public void show(Context context, OnClickListener listener, String name, String address,
                     String companyName) {
		// Closing and dropping any window from an earlier call means every show builds a fresh
		// PopupWindow in the null check further down.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// 获取自定义布局文件的视图
		View morePopview = View.inflate(context,
				R.layout.album_post_more_popmenu, null);

		Button camera = (Button) morePopview
				.findViewById(R.id.item_popupwindows_camera);

		Button Photo = (Button) morePopview
				.findViewById(R.id.item_popupwindows_Photo);
		// 取消
		Button cancel = (Button) morePopview
				.findViewById(R.id.item_popupwindows_cancel);

		// Reads the field when tapped, so it closes whatever window the field holds at that
		// moment.
		morePopview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Camera and photo taps go only to the caller's listener, which must tell them apart
		// itself; the popup stays open unless that listener dismisses it.
		camera.setOnClickListener(listener);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		Photo.setOnClickListener(listener);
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
			// On older platform versions a PopupWindow dismisses on outside touch and the back key
			// only when it has a non-null background, hence the empty drawable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可以获取焦点
			popupWindow.setFocusable(true);
			// 设置点击窗口外边窗口消失
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(morePopview);
		// The window fills the screen with zero offsets, so anchorView only supplies the window
		// token.
		popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Does nothing if show was never called, and the field keeps the closed window afterwards.
	 */
	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}
}
