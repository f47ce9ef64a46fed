package com.dravario.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dravario.R;

public class LoadingDotsDialog implements View.OnClickListener {

	Dialog dialog;
	/**
	 * Static, so every instance shares this one view. The handler writes to it through the class.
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


}
