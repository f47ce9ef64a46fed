/*
 * Builds a non-cancelable specialist hint dialog from the speialist_hint layout at 90% of the
 * screen width. Unlike the other builders here, SpecialistHintBuilder takes no caller listener. It
 * registers itself on both the ignore and yes views, and a tap on either simply dismisses the
 * dialog.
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

public class SpecialistHintDialog extends Dialog {

	public SpecialistHintDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static class SpecialistHintBuilder implements View.OnClickListener {

		private SpecialistHintDialog dialog;

		private Activity activity;

		public SpecialistHintBuilder(Activity activity) {
			this.activity = activity;
		}

		public SpecialistHintDialog build() {
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new SpecialistHintDialog(activity, R.style.Dialog);
			View layout = mInflater.inflate(R.layout.speialist_hint, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = (int) (display.getWidth() * 0.9);
			dialog.getWindow().setAttributes(lp);
			// With cancel disabled, the ignore and yes taps handled in onClick are what close the
			// dialog from the user's side.
			dialog.setCancelable(false);

			dialog.setContentView(layout);
			layout.findViewById(R.id.ignore_invite_tv).setOnClickListener(this);
			Button btn_yes = (Button) layout.findViewById(R.id.yes);
			btn_yes.setOnClickListener(this);

			return dialog;
		}

		@Override
		public void onClick(View v) {
			// Both cases do the same thing. The dialog field is set by the latest build(), so a
			// click dismisses whichever dialog that call made.
			switch (v.getId()) {
			case R.id.ignore_invite_tv:
				dialog.dismiss();
				break;
			case R.id.yes:
				dialog.dismiss();
				break;
			}

		}

	}
}
