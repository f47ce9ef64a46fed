/*
 * Takes an account id typed by the user, saves it as the current uid, reopens the local database
 * for that uid and restarts MainActivity with tab_position 0. The database switch has to happen
 * before MainActivity starts, so the new screen reads the new account's data.
 */
package com.dravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravario.MainApp;
import com.dravario.R;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

/**输入consult账户
 */
public class ChangAccentActivity extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changaccent);
		initViews();
	}
	
	/**
	 * 初始化
	 */
	private void initViews() {
		Button sure = (Button) findViewById(R.id.btn_surefor_uid);
		final EditText uid = (EditText)findViewById(R.id.et_codeuid);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Empty input is ignored silently: nothing is saved and the screen stays open.
				if(!TextUtils.isEmpty(uid.getText().toString())){
					SdkPreferences.setUid(ChangAccentActivity.this, "" + uid.getText().toString());
					SqliteStore.INSTANCE.logout(); // initDatabase keeps an open database
					// The uid is read back from preferences, so the database opened is keyed by
					// exactly the value just stored.
					SqliteStore.INSTANCE.initDatabase(SdkPreferences.getUid(MainApp.getInstance()));
					Intent intent = new Intent(ChangAccentActivity.this, MainActivity.class);
					intent.putExtra("tab_position", 0);
					startActivity(intent);
					// Finishing removes this screen, so Back from MainActivity does not return
					// here.
					finish();
				}
				
			}
		});
		
		
	}
}
