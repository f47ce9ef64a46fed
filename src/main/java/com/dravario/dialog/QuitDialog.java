/*
 * Builds the exit-confirmation dialog. QuitBuilder stores the title and listener, and build()
 * inflates quit_dialog, sizes it to 90% of the screen width and wires both buttons. Each build()
 * call creates a new QuitDialog and stores it in the builder field, replacing the previous one.
 */
package com.dravario.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.utils.CommonUtils;

public class QuitDialog extends Dialog {

	public QuitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static class QuitBuilder {

		private QuitDialog dialog;

		private Context context;

		private String title;

		private View.OnClickListener listener;

		public QuitBuilder(Context context, String title,
				View.OnClickListener listener) {
			this.context = context;
			this.title = title;
			this.listener = listener;
		}

		public QuitDialog build() {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new QuitDialog(context, R.style.Dialog);
			View layout = mInflater.inflate(R.layout.quit_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The Context given to the builder must be an Activity, or this cast throws
			// ClassCastException.
			Display display = ((Activity) context).getWindowManager()
					.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = (int) (display.getWidth() * 0.9);
			dialog.getWindow().setAttributes(lp);

			dialog.setContentView(layout);
			// If isValidString rejects the title, again_exchange_tv keeps its layout text.
			if(CommonUtils.isValidString(title)){
				TextView title_id = (TextView) layout
						.findViewById(R.id.again_exchange_tv);
				title_id.setText(title);
			}
			// 设置按钮监听事件
			TextView yesBtn = (TextView) layout.findViewById(R.id.tv_sure);
			TextView noBtn = (TextView) layout.findViewById(R.id.tv_cancel);

			// Both buttons share one listener, which tells them apart by id (tv_sure or
			// tv_cancel). Nothing here dismisses the dialog, so the listener must do it.
			yesBtn.setOnClickListener(listener);
			noBtn.setOnClickListener(listener);

			return dialog;
		}

	}
}
