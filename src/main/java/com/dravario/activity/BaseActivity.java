/*
 * Gives every screen a Volley request queue, the shared image loader, an extras bundle that
 * survives recreation, one reusable loading dialog, toast and tip helpers, and shortcuts for
 * opening other screens. Subclasses must call super.onCreate before using requestQueue or extras,
 * because both are set there. They should also call super.onClick so the view with id left closes
 * the screen. onDestroy closes the dialog and cancels every request still queued, so replies for a
 * closed screen are not delivered to their listeners.
 */
package com.dravario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravario.R;
import com.dravario.supertoast.SuperToastFactory;
import com.dravario.supertoast.ToastConfiguration;
import com.dravario.utils.ErrorTipsManager;
import com.dravario.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of every screen: the activity twin of fragment.BaseFragment. extras is the saved state,
 * else the launching Intent's extras, and is never null.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * One queue per screen, made in onCreate; onDestroy cancels everything still in it.
	 */
	protected RequestQueue requestQueue;
	protected ImageLoader imageLoader;
	protected Bundle extras;
	/**
	 * Created lazily by showLoading(); showLoading(String) replaces it with a new dialog that
	 * carries the message.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = (savedInstanceState != null) ? savedInstanceState
				: getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// extras goes into the saved state before super adds its own keys, so after recreation
		// onCreate reads the same keys back from savedInstanceState instead of the Intent. The
		// restored bundle then also holds the framework's keys.
		outState.putAll(extras);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		// A filter that accepts every request empties this screen's queue whatever tag each
		// request has.
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(com.android.volley.Request<?> request) {
				return true;
			}
		});
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		}
	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}

	/**
	 * Any current dialog is closed first, because the message is passed to the constructor and
	 * needs a fresh dialog.
	 */
	public void showLoading(String msg) {
		dismissLoading();
		loadingDialog = new LoadingDialog(this, msg);
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			// cancel() keeps the object in the field, so a later showLoading() reuses it instead
			// of building another.
			loadingDialog.cancel();
		}
	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showTips(String tips, int superToastId) {
		// Throttles tips across the app: the time stored in ErrorTipsManager.lastShownTimes under
		// this fixed key is shared by every screen and every superToastId. For example, a second
		// tip 2500 ms after the first is dropped, and one at 3001 ms is shown.
		Long showTime = ErrorTipsManager.lastShownTimes.get(39321);
		if (showTime != null && System.currentTimeMillis() - showTime <= 3000) {
			return;
		}
		// The time is stored before the empty check, so even an empty tips string starts a new
		// 3-second window.
		ErrorTipsManager.lastShownTimes.put(39321, System.currentTimeMillis());
		if (TextUtils.isEmpty(tips)) {
			return;
		}
		View view = LayoutInflater.from(this).inflate(R.layout.crouton_custom_view, null);
		((TextView) view.findViewById(R.id.tv_message)).setText(tips);
		SuperToastFactory.create(this, view, superToastId, ToastConfiguration.DEFAULT).show();
	}

	public void openActivity(Class<? extends Activity> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<? extends Activity> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle opens the target with no extras; a target built on this class then gets an
		// empty extras Bundle.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void openActivityForResult(Class<? extends Activity> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}
}
