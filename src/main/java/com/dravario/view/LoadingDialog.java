/*
 * A modal loading indicator: a counter-clockwise spinning image, optional text, and a row of one
 * to three dots that cycles while the dialog is showing. show() starts the rotation and queues the
 * first dot message; the handler re-posts itself every 300 ms until isShowing() turns false, then
 * resets its count. Tapping the content dismisses it unless setCancelable(false) was called, and
 * dismiss() stops the rotation.
 */
package com.dravario.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;

public class LoadingDialog extends Dialog {
	private String msg;
	// 加载图片
	private ImageView dialog_loding_iv;
	// 加载文字
	private TextView dialog_loding_tv, dialog_loding_point;
	// 加载动画
	private RotateAnimation rotateAnimation;
	// 控制加载框点击消失
	private boolean isCancelable = true;
	private Handler handler = new Handler() {

		private int point = 0;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				StringBuilder sb = new StringBuilder();
				// Cycles 1, 2, 3, 1 dots: after 3 the count drops to 0 and is then raised to 1.
				if (point >= 3) {
					point = 0;
				}
				point++;
				for (int i = 0; i < point; i++) {
					sb.append('.');
				}
				dialog_loding_point.setText(sb.toString());
				// Once hidden the loop ends here and the count restarts, so the next show() begins
				// with one dot.
				if (isShowing()) {
					handler.sendEmptyMessageDelayed(1, 300);
				} else {
					point = 0;
				}
				break;
			}
		}

	};

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog_bocop);
		initView();
	}

	/**
	 * @param msg
	 *            加载文本
	 */
	public LoadingDialog(Context context, String msg) {
		super(context, R.style.Dialog_bocop);
		this.msg = msg;
		initView();
	}

	private void initView() {
		View content = View.inflate(getContext(),
				R.layout.activity_custom_loding_dialog_layout, null);
		setContentView(content);
		content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isCancelable) {
					dismiss();
				}
			}
		});
		// 加载图片引用
		dialog_loding_iv = (ImageView) findViewById(R.id.iv_route);
		// 加载文字引用
		dialog_loding_tv = (TextView) findViewById(R.id.tv);
		dialog_loding_point = (TextView) findViewById(R.id.tv_point);
		// Without text the layout's own text stays.
		if (msg != null && !TextUtils.isEmpty(msg)) {
			dialog_loding_tv.setText(msg);
		}
		// 加载动画初始化
		initAnimation();
		getWindow().setWindowAnimations(R.anim.alpha_in);
	}

	/**
	 * 加载动画初始化
	 */
	private void initAnimation() {

		rotateAnimation = new RotateAnimation(360f, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(2000);
		// -1 is Animation.INFINITE; each full turn takes 2000 ms.
		rotateAnimation.setRepeatCount(-1);
		// 一直重复方式
		rotateAnimation.setRepeatMode(Animation.RESTART);
		// 从第一帧开始
		rotateAnimation.setStartTime(-1);
	}

	@Override
	public void show() {

		dialog_loding_iv.startAnimation(rotateAnimation);
		// Queued before super.show(); on the UI thread it is handled only after show() returns, so
		// isShowing() is already true.
		handler.sendEmptyMessage(1);
		super.show();
	}

	@Override
	public void dismiss() {
		rotateAnimation.cancel();
		super.dismiss();
	}

	@Override
	public void setCancelable(boolean flag) {
		isCancelable = flag;
		// Keeps the tap-to-dismiss flag and the Dialog's own cancel setting in step.
		super.setCancelable(flag);
	}

}
