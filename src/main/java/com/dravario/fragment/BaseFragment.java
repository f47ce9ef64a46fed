/*
 * A base fragment that gives subclasses shared setup and helpers. onCreate fills args from the
 * saved state, else from the fragment arguments, else an empty bundle, and onSaveInstanceState
 * writes args back so the values survive recreation. Each instance also gets its own Volley
 * request queue and the shared image loader. Subclasses get a lazily built loading dialog, helpers
 * for starting activities, a toast, and a throttled custom tip. Every listener method is an empty
 * default for subclasses to override.
 */
package com.dravario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dravario.R;
import com.dravario.activity.BaseActivity;
import com.dravario.supertoast.SuperToastFactory;
import com.dravario.supertoast.ToastConfiguration;
import com.dravario.utils.ErrorTipsManager;
import com.dravario.view.LoadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	protected RequestQueue requestQueue;
	protected ImageLoader imageLoader;
	/**
	 * Never null once onCreate has run, so subclasses can read it without checks.
	 */
	protected Bundle args;
	/**
	 * Built on the first showLoading call and reused after that.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority, because after recreation it holds the copy that
		// onSaveInstanceState made from args.
		args = (savedInstanceState != null) ? savedInstanceState
				: getArguments();
		if (args == null) {
			args = new Bundle();
		}

		// A new queue is created for each fragment instance. It is not shared with other
		// fragments.
		requestQueue = Volley.newRequestQueue(getActivity());
		imageLoader = ImageLoader.getInstance();

	}

	public void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}

		loadingDialog.show();
	}

	/**
	 * Calling this before any showLoading does nothing, since the dialog does not exist yet.
	 */
	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (null != args) {
			// The args keys are merged into outState, so the next onCreate gets the same values
			// back.
			outState.putAll(args);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
	}

	public void openActivity(Class<? extends Activity> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<? extends Activity> cls, Bundle bundle) {
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// getActivity supplies the context, so the fragment must be attached when this runs.
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}

	public void openActivityForResult(Class<? extends Activity> cls,
			Bundle bundle, int requestCode) {
		Intent intent = new Intent();
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		intent.setClass(getActivity(), cls);
		// The fragment's own startActivityForResult is used, so the result arrives in this
		// fragment's onActivityResult.
		startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示提示文字
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		// Null or empty messages are ignored, and so is any call made while the fragment is
		// detached.
		if (!TextUtils.isEmpty(msg) && getBaseActivity() != null) {

			Toast.makeText(getBaseActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	public void showTips(String tips, int superToastId) {
		// All tips share one throttle entry: at most one tip every 3 seconds
		Long showTime = ErrorTipsManager.lastShownTimes.get(39321);
		if (showTime != null) {
			// With a tip at t=0, a call at t=3000 is dropped because the test is <=. A call at
			// t=3001 is shown.
			if (System.currentTimeMillis() - showTime <= 3000) {
				return;
			}
		}

		// The time is stored before the empty check, so an empty tip still uses up the 3-second
		// window.
		ErrorTipsManager.lastShownTimes
				.put(39321, System.currentTimeMillis());

		if (TextUtils.isEmpty(tips)) {
			return;
		}
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.crouton_custom_view, null);
		final TextView messageView = (TextView) view
				.findViewById(R.id.tv_message);
		messageView.setText(tips);
		SuperToastFactory.create(getActivity(), view,
				superToastId, ToastConfiguration.DEFAULT).show();

	}

	public BaseActivity getBaseActivity() {
		// Returns null when detached. The cast fails if the host activity is not a BaseActivity.
		return (BaseActivity) getActivity();
	}
}
