/*
 * Static entry points that each construct one of this package's dialogs and return it. Despite the
 * show prefix, the builder-based methods only call build(), so the caller must still call show()
 * on the result. The two create methods return wrapper objects that also need show(). Arguments
 * pass through unchanged, so each method inherits its dialog's rules, such as the sized and quit
 * variants casting their Context to Activity.
 */
package com.dravario.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class DialogUtil {

	private static class DialogHandler extends Handler {
	}



	/**
	 * 一般分享对话框
	 */
	public static Dialog showShareCardDialog(Activity activity, String title,
			String iconUrl, String from, String desc, View.OnClickListener listener) {
		return new ShareCardDialog.ShareCardBuilder(activity, title, iconUrl, from, desc,
				listener).build();
	}

	/**
	 * 更新对话框
	 */
	public static Dialog showUpdateDialog(Activity activity, String title,
			View.OnClickListener listener) {
		return new UpdateDialog.UpdateBuilder(activity, title, listener).build();
	}

	/**
	 * 更新对话框（显示大小）
	 */
	public static Dialog showSizedUpdateDialog(Context context, String title,int size,
			View.OnClickListener listener) {
		// A size of 0 leaves the layout's size line untouched.
		return new SizedUpdateDialog.SizedUpdateBuilder(context, title, size,
				listener).build();
	}

	/**
	 * 退出对话框
	 */
	public static Dialog showQuitDialog(Context context, String title,
			View.OnClickListener listener) {
		return new QuitDialog.QuitBuilder(context, title, listener).build();
	}

	/**
	 * 专家提示对话框
	 */
	public static Dialog showSpecialistHintDialog(Activity activity) {
		return new SpecialistHintDialog.SpecialistHintBuilder(activity).build();
	}

	public static AboutSpecialistDialog createAboutSpecialistDialog(
			Context context, Activity activity, View.OnClickListener listener) {
		return new AboutSpecialistDialog(context, activity, listener);
	}

	public static ShareSpecialistDialog createShareSpecialistDialog(
			Context context, Activity activity, View.OnClickListener listener) {
		return new ShareSpecialistDialog(context, activity, listener);
	}

	
	
}
