package com.dravario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 消息列表: a plain ListView for a pull-down layout, which pulls it while its first row is at the
 * top (see PullToRefreshLayout). It has no load-more footer.
 */
public class MessagePullableListView extends ListView {

	public MessagePullableListView(Context context) {
		super(context);
	}

	public MessagePullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessagePullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
