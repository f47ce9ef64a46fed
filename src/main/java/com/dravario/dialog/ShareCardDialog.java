/*
 * Builds the share-card confirmation dialog. ShareCardBuilder collects a title, icon URL, source
 * and description, and build() inflates send_share_card at 90% of the screen width and fills in
 * whichever values are present. The icon loads through the shared Universal Image Loader instance,
 * and both buttons report to the caller's listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShareCardDialog extends Dialog {

	public ShareCardDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static class ShareCardBuilder {

		private ShareCardDialog dialog;

		private Activity activity;

		private View.OnClickListener listener;

		private String title;
		private String desc;
		private String iconUrl;
		private String from;

		private ImageLoader imageLoader;
		DisplayImageOptions options;
		{
			imageLoader = ImageLoader.getInstance();
			options = CommonUtils.avatarImageOptions();
		}

		public ShareCardBuilder(Activity activity, String title,
				String iconUrl, String from, String desc,
				View.OnClickListener listener) {
			this.activity = activity;
			this.title = title;
			this.listener = listener;
			this.iconUrl = iconUrl;
			this.from = from;
			this.desc = desc;
		}

		public ShareCardDialog build() {
			LayoutInflater mInflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The Activity serves both as the dialog's Context and as the source of the display
			// size.
			dialog = new ShareCardDialog(activity, R.style.Dialog);
			View layout = mInflater.inflate(R.layout.send_share_card, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			Display display = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = (int) (display.getWidth() * 0.9);
			dialog.getWindow().setAttributes(lp);

			dialog.setContentView(layout);
			if (CommonUtils.isValidString(title)) {
				TextView textView = (TextView) layout
						.findViewById(R.id.position_title);
				textView.setText(title);
			}
			// Universal Image Loader loads the image asynchronously, so the icon may appear after
			// the dialog is shown. A rejected URL leaves the layout's default image.
			if (CommonUtils.isValidString(iconUrl)) {
				ImageView imageView = (ImageView) layout
						.findViewById(R.id.position_icon);
				imageLoader.displayImage(iconUrl, imageView, options);
			}
			// Each text field is set only when its value passes isValidString. For example, a card
			// with a title and desc but no from keeps the layout's default source text.
			if (CommonUtils.isValidString(from)) {
				TextView textView = (TextView) layout
						.findViewById(R.id.position_from);
				textView.setText(from);
			}
			if (CommonUtils.isValidString(desc)) {
				TextView textView = (TextView) layout
						.findViewById(R.id.position_desc);
				textView.setText(desc);
			}

			TextView yesBtn = (TextView) layout.findViewById(R.id.tv_sure);
			TextView noBtn = (TextView) layout.findViewById(R.id.tv_cancel);

			// Neither button dismisses on its own. The listener receives the clicked view and must
			// close the dialog itself.
			yesBtn.setOnClickListener(listener);
			noBtn.setOnClickListener(listener);

			return dialog;
		}

	}
}
