/*
 * Settings screen that sends the back, quit, feedback, rating, about and update rows to this
 * activity's single onClick. It shows a small badge when the latest version stored in user config
 * is newer than the installed one. Quit opens a confirm dialog; confirming runs logout, which
 * waits one second, clears stored user data, posts "quit_account" on the default EventBus and
 * closes the screen. Feedback, about and update first send a logged-out user to a login screen and
 * a user with an incomplete profile to MineInfoActivity, and only then do their own work.
 */
package com.dravario.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.popup.ExpertSharePopup;
import com.dravario.dialog.DialogUtil;
import com.dravario.update.ApkUpdateService;
import com.dravario.utils.DebugUtil;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.sqlite.SqliteStore;
import com.dravario.utils.sqlite.SdkPreferences;

import de.greenrobot.event.EventBus;

/** 设置中心页面 */
public class MySettingActivity extends BaseActivity {
	private Context context;
	private ExpertSharePopup sharePopup;
	private View.OnClickListener shareClickListener;
	/**
	 * Set only by showLogoutDialog. dialogListener only fires from that dialog's buttons, so the
	 * field is set whenever it dismisses it.
	 */
	private Dialog quitDialog;
	/**
	 * Update badge. It is shown by the version check in initViews and hidden again once the user
	 * starts an update check.
	 */
	private TextView versionCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		// greenrobot EventBus 2 rejects a subscriber with no onEvent method, so the empty
		// onEvent(String) keeps this call valid. The unregister in onDestroy stops the bus from
		// holding on to the finished activity.
		EventBus.getDefault().register(this);
		this.context = this;
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		this.sharePopup = new ExpertSharePopup();
		Button quitBtn = (Button) findViewById(R.id.quit);
		ScrollView scrollView = (ScrollView) findViewById(R.id.my_scrollview);
		RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.about);
		RelativeLayout giveGradeLayout = (RelativeLayout) findViewById(R.id.give_grade);
		RelativeLayout suggestionLayout = (RelativeLayout) findViewById(R.id.suggestion);
		RelativeLayout updateVersionLayout = (RelativeLayout) findViewById(R.id.update);
		ImageView leftBtn = (ImageView) findViewById(R.id.left);
		TextView versionInfoView = (TextView) findViewById(R.id.client_version);
		this.versionCountView = (TextView) findViewById(R.id.setting_version_count);
		// getVersionName returns null when the package lookup fails, and string concatenation then
		// shows the text "null" in the label.
		String versionName = getVersionName(this.context);
		versionInfoView.setText("(当前版本：v" + versionName + ")");
		// The popup's context and parent view are set here, before any use of the popup.
		this.sharePopup.context = this.context;
		this.sharePopup.parentView = scrollView;
		quitBtn.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		giveGradeLayout.setOnClickListener(this);
		suggestionLayout.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		updateVersionLayout.setOnClickListener(this);
		this.shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.getId();
			}
		};
		this.sharePopup.clickListener = this.shareClickListener;
		// The check runs only with a network connection. It compares the installed version name
		// against the config value "usrconf_version".
		if (NetworkUtils.isNetworkConnected(context)) {
			String latestVersion = SqliteStore.INSTANCE.getUserConfig("usrconf_version", context);
			String currentVerName = ApkUpdateService.getAppVersionName(context);
			if (ApkUpdateService.isVersionLower(currentVerName, latestVersion)) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) versionCountView.getLayoutParams();
				// Width and height get the same value, so the badge is square.
				params.width = (int) CommonUtils.getScreenHeightPercent(context, 0.01);
				params.height = (int) CommonUtils.getScreenHeightPercent(context, 0.01);
				versionCountView.setLayoutParams(params);
				versionCountView.setVisibility(View.VISIBLE);
			}
		}
	}

	View.OnClickListener dialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				quitDialog.dismiss();
				break;
			// logout runs before dismiss. The delayed clean-up it schedules then runs after the
			// dialog is gone.
			case R.id.tv_sure:
				logout();
				quitDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs before the cases below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		// When no user is logged in, the quit button acts as a login entry.
		case R.id.quit:
			if (UserProfileChecker.isUserLoggedIn(this)) {
				showLogoutDialog();
			} else {
				openActivity(LoginActivity.class);
			}
			break;
		// A user who is logged in with a complete profile gets a chat with a fixed id, name and
		// chat_type 1. These are packed into a Bundle under the extra key "bundle".
		case R.id.suggestion:
			if (!UserProfileChecker.isUserLoggedIn(this)) {
				openActivity(LoginActivity.class);
			} else if (!UserProfileChecker.isProfileComplete(this.context)) {
				Intent intent = new Intent();
				intent.setClass(this.context, MineInfoActivity.class);
				intent.putExtra("type", 0);
				this.context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, ChattingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("chat_id", 1506020000000001l);
				bundle.putString("chat_name", "客服小助手");
				bundle.putInt("chat_type", 1);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
			break;
		case R.id.give_grade:
			// The market scheme asks an app store to show this package's own page.
			// FLAG_ACTIVITY_NEW_TASK starts it in a separate task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
			break;
		case R.id.about:
			if (!UserProfileChecker.isUserLoggedIn(this)) {
				openActivity(LoginMobileActivity.class);
			} else if (!UserProfileChecker.isProfileComplete(this)) {
				Intent intent = new Intent();
				intent.setClass(this, MineInfoActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			} else {
				openActivity(AboutActivity.class);
			}
			break;
		case R.id.update:
			if (!UserProfileChecker.isUserLoggedIn(this)) {
				openActivity(LoginMobileActivity.class);
			} else if (!UserProfileChecker.isProfileComplete(this)) {
				Intent intent = new Intent();
				intent.setClass(this, MineInfoActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			} else {
				// Update mode 1 is requested, and the badge is hidden at once, whatever the check
				// finds.
				ApkUpdateService.checkUpdate(context, 1);
				versionCountView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void showLogoutDialog() {
		this.quitDialog = DialogUtil.showQuitDialog(this, "您确定要退出吗？", dialogListener);
		this.quitDialog.show();
	}

	public void onEvent(String str) {

	}

	private void logout() {
		showLoading();
		// The Handler is built on the main thread, so the clean-up runs there after 1000 ms and
		// the loading view shows for at least that long. Stored data is cleared before
		// "quit_account" is posted, so subscribers see the logged-out state.
		new Handler() {
			public void handleMessage(Message msg) {
				SdkPreferences.setUid(context, null);
				SdkPreferences.clear(context);
				SqliteStore.INSTANCE.logout();
				dismissLoading();
				EventBus.getDefault().post("quit_account");
				finish();
			}
		}.sendEmptyMessageDelayed(0, 1000);
	}

	/**
	 * Reads versionName from the PackageManager for this package. Any exception is logged and null
	 * is returned.
	 */
	public String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			DebugUtil.error(e.getMessage());
		}
		return versionName;
	}
}
