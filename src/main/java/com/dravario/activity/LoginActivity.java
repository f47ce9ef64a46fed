/*
 * Offers the mobile-number login and finishes once that screen returns a user. The returned user's
 * ids are saved to preferences and a database named by the uid is opened. Only if that succeeds is
 * the user stored and announced on the default EventBus before this screen closes.
 */
package com.dravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dravario.R;
import com.dravario.response.UserShowResult;
import com.dravario.utils.LogStub;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;

import de.greenrobot.event.EventBus;

public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_login);
        // Registration is paired with unregister in onDestroy. The onEvent method below gives
        // EventBus a handler method to find when registering.
        EventBus.getDefault().register(this);
        this.initViews();
    }

    private void initViews() {
        RelativeLayout due = (RelativeLayout) this.findViewById(R.id.mobile);
        ImageView backBtn = (ImageView) this.findViewById(R.id.left);
        due.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.left:
                this.finish();
                break;
            case R.id.mobile:
                this.openActivityForResult(LoginMobileActivity.class, null, 200);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is handled whatever the request code, though only 200 is started
        // from here.
        if (resultCode == RESULT_OK) {
            Bundle resultExtras = data.getExtras();
            UserShowResult user = (UserShowResult) resultExtras.getSerializable("user");
            if (user != null) {
                LogStub.logVerbose("xiaoming", user.uid + "");
                SdkPreferences.setOidAndTypeId(this, user.oid, "3");
                SdkPreferences.setUid(this, "" + user.uid);
                // If the per-user database cannot be set up, the screen stays open with no
                // message, and the user is neither stored nor posted.
                boolean databaseReady = SqliteStore.INSTANCE.initDatabase("" + user.uid);
                if (databaseReady) {
                    SqliteStore.INSTANCE.setUser(user, this);
                    EventBus.getDefault().post(user);
                    this.finish();
                }
            }
        }

    }

    public void onEvent(UserShowResult result) {
    }
}
