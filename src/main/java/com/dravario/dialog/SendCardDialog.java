/*
 * A themed Dialog whose onCreate sets send_card_dialog as its content, so the views exist only
 * once the dialog is created or shown.
 */
package com.dravario.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dravario.R;

public class SendCardDialog extends Dialog {

	Context context;

	public SendCardDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_card_dialog);
		

	}

}
