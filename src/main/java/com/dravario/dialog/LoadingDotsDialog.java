/*
 * Pairs a dialog with a handler that animates a dots label. The ignore view dismisses the dialog,
 * and DotsHandler redraws the label for as long as the dialog stays visible.
 */
package com.dravario.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dravario.R;

public class LoadingDotsDialog implements View.OnClickListener {

	Dialog dialog;
	/**
	 * This field is static, so every instance and the handler write to the same TextView.
	 */
	static TextView statusText;
	Handler handler;
	
	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ignore_invite_tv:
			dialog.dismiss();
			break;
		}
	}


	// Cycles the status text through one to three dots while the dialog is showing
	static class DotsHandler extends Handler
	{

		private int dotCount;
		LoadingDotsDialog loadingDialog;

		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				StringBuilder s = new StringBuilder();
				// The count runs 1, 2, 3 and then resets, so the fourth message shows one dot
				// again.
				if (dotCount >= 3)
					dotCount = 0;
				dotCount++;
				for (int i = 0; i < dotCount; i++)
					s.append('.');

				LoadingDotsDialog.statusText.setText(s.toString());
				// Rescheduling stops once the dialog is hidden, and the count is zeroed so a
				// restart begins at one dot.
				if (loadingDialog.dialog.isShowing())
					loadingDialog.handler.sendEmptyMessageDelayed(1, 300L);
				else
					dotCount = 0;
			}
		}
	}
}
