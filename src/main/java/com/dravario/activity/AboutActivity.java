/*
 * Shows the about screen by inflating the about layout and setting the title text. Clicks go to
 * BaseActivity's handler first; the local switch has no cases, so nothing else reacts.
 */
package com.dravario.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravario.R;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);

        initTitle();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        ((TextView) findViewById(R.id.mycenter_title)).setText("关于");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
        }
    }
}
