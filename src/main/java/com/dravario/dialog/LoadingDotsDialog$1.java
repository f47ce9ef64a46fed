package com.dravario.dialog;

import android.os.Handler;
import android.os.Message;

// Cycles the status text through one to three dots while the dialog is showing
  class LoadingDotsDialog$1 extends Handler
  {

    private int dotCount;
    LoadingDotsDialog loadingDialog;

    public void handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            StringBuilder s = new StringBuilder();
            // Resetting before the increment cycles the text as ".", "..", "...", "." and never
            // exceeds three dots.
            if (dotCount >= 3)
                dotCount = 0;
            dotCount++;
            for (int i = 0; i < dotCount; i++)
                s.append('.');

            LoadingDotsDialog.statusText.setText(s.toString());
            // Re-posts itself every 300 ms only while the dialog shows. Otherwise the count
            // resets, so the next run starts at one dot.
            if (loadingDialog.dialog.isShowing())
                loadingDialog.handler.sendEmptyMessageDelayed(1, 300L);
            else
                dotCount = 0;
        }
    }
}
