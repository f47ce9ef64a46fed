/*
 * Builds the plain update prompt dialog. UpdateBuilder keeps an Activity, a title and a listener,
 * and build() inflates update_dialog, sizes it to 90% of the screen width, sets the title when
 * present and hands both buttons to the listener. It uses the same layout as SizedUpdateDialog but
 * never touches the size line, so that line keeps whatever the layout defines.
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
import android.widget.TextView;

import com.dravario.R;
import com.dravario.utils.CommonUtils;

public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static class UpdateBuilder {

        private UpdateDialog dialog;

        private Activity activity;

        private String title;

        private View.OnClickListener listener;

        /**
         * Because this takes an Activity rather than a plain Context, build() can reach the window
         * manager without a cast.
         */
        public UpdateBuilder(Activity activity, String title, View.OnClickListener listener) {
            this.activity = activity;
            this.title = title;
            this.listener = listener;
        }

        public UpdateDialog build() {
            LayoutInflater mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new UpdateDialog(activity, R.style.Dialog);
            View layout = mInflater.inflate(R.layout.update_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Display display = activity.getWindowManager()
                    .getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // On a 720 px wide display this gives (int)(720 * 0.9) = 648 px.
            lp.width = (int) (display.getWidth() * 0.9);
            dialog.getWindow().setAttributes(lp);

            dialog.setContentView(layout);
            // If isValidString rejects the title, again_exchange_tv keeps its layout text.
            if (CommonUtils.isValidString(title)) {
                TextView title_id =
                        (TextView) layout.findViewById(R.id.again_exchange_tv);
                title_id.setText(title);
            }

            TextView yesBtn = (TextView) layout.findViewById(R.id.tv_sure);
            TextView noBtn = (TextView) layout.findViewById(R.id.tv_cancel);

            // The listener, not the dialog, decides what tv_sure and tv_cancel do, including
            // whether the dialog is dismissed.
            yesBtn.setOnClickListener(listener);
            noBtn.setOnClickListener(listener);

            return dialog;
        }

    }
}
