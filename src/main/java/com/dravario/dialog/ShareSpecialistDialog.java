/*
 * Wraps a non-cancelable share hint dialog built from share_speialist_hint at 90% of the screen
 * width. The ignore view closes it through this object's onClick. The two share buttons go to the
 * caller's listener.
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

public class ShareSpecialistDialog implements View.OnClickListener {

	private Dialog dialog;

	public ShareSpecialistDialog(Context context, Activity activity,
			View.OnClickListener listener) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new Dialog(context, R.style.Dialog);
		View layout = mInflater.inflate(R.layout.share_speialist_hint, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.9);
		dialog.getWindow().setAttributes(lp);
		// Back presses and outside taps do not dismiss it.
		dialog.setCancelable(false);

		dialog.setContentView(layout);
		layout.findViewById(R.id.ignore_invite_tv).setOnClickListener(this);
		Button share_circle=(Button) layout.findViewById(R.id.share_circle);
		Button share_wechat=(Button) layout.findViewById(R.id.share_wechat);
		// Both share buttons use one listener, which must tell them apart by id, share_circle or
		// share_wechat.
		share_circle.setOnClickListener(listener);
		share_wechat.setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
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
