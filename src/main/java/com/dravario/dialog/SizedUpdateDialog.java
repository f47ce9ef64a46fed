/*
 * Builds the update prompt variant that also shows a size. SizedUpdateBuilder stores the title,
 * size and listener, and build() inflates update_dialog at 90% of the screen width, fills the
 * title and size lines and wires both buttons to the listener. It shares its layout with
 * UpdateDialog and adds only the size text.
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

public class SizedUpdateDialog extends Dialog {

    public SizedUpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public static class SizedUpdateBuilder {

        private SizedUpdateDialog dialog;

        private Context context;

        private String title;
        /**
         * Zero means there is no size to show. Any other value, including a negative one, is
         * printed.
         */
        private int size;

        private View.OnClickListener listener;

        public SizedUpdateBuilder(Context context, String title, int size, View.OnClickListener listener) {
            this.context = context;
            this.title = title;
            this.size = size;
            this.listener = listener;
        }

        public SizedUpdateDialog build() {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new SizedUpdateDialog(context, R.style.Dialog);
            View layout = mInflater.inflate(R.layout.update_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The Context given to the builder must be an Activity, or this cast throws
            // ClassCastException.
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.9);
            dialog.getWindow().setAttributes(lp);

            dialog.setContentView(layout);
            if (CommonUtils.isValidString(title)) {
                TextView title_id =
                        (TextView) layout.findViewById(R.id.again_exchange_tv);
                title_id.setText(title);
            }
            // For a size of 2048 the label reads "大小：2048". The number is appended as is, with no
            // unit or scaling.
            if (size != 0) {
                TextView sizeView =
                        (TextView) layout.findViewById(R.id.size);
                sizeView.setText("大小："+size);
            }

            TextView yesBtn = (TextView) layout.findViewById(R.id.tv_sure);
            TextView noBtn = (TextView) layout.findViewById(R.id.tv_cancel);

            // Nothing here dismisses the dialog. The listener tells tv_sure from tv_cancel by id
            // and closes the dialog itself.
            yesBtn.setOnClickListener(listener);
            noBtn.setOnClickListener(listener);

            return dialog;
        }

    }
}
