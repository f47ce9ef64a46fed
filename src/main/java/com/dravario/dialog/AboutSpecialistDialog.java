/*
 * Builds a non-cancelable popup from the about_speialist_head_hint layout at 90% of the screen
 * width and wraps it so callers only see show() and dismiss(). The ignore view closes it through
 * this object's own onClick. The yes button goes to the caller's listener, which must call
 * dismiss() itself if the popup should close.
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
import android.widget.Button;

import com.dravario.R;

public class AboutSpecialistDialog implements View.OnClickListener {

	private Dialog dialog;

	public AboutSpecialistDialog(Context context, Activity activity,
			View.OnClickListener listener) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new Dialog(context, R.style.Dialog);
		View layout = mInflater.inflate(R.layout.about_speialist_head_hint,
				null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The width is truncated to an int, so a 1080 px display gives 972 px and a 1079 px
		// display gives 971 px.
		lp.width = (int) (display.getWidth() * 0.9);
		dialog.getWindow().setAttributes(lp);
		// Back presses and outside taps do not close it, so only ignore or the caller's yes
		// handling does.
		dialog.setCancelable(false);

		dialog.setContentView(layout);
		layout.findViewById(R.id.ignore_invite_tv).setOnClickListener(this);
		Button btn_yes = (Button) layout.findViewById(R.id.yes);
		btn_yes.setOnClickListener(listener);

	}

	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ignore_invite_tv:
			dialog.dismiss();
			break;
		}

	}

}
