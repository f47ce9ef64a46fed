/*
 * Fills in the base layout's two hooks: getHeadLayout supplies the header resource, and
 * notifyRefresh forwards to a listener typed for this class.
 */
package com.dravario.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dravario.R;

/**
 * 聊天页的下拉布局: pulling down loads older messages. It behaves like PullToRefreshLayout, with
 * the header R.layout.message_refresh_head and its own listener type.
 */
public class MessagePullToRefreshLayout extends PullToRefreshLayout {
	/**
	 * Holds one listener only; setting another replaces it, and null makes notifyRefresh do
	 * nothing.
	 */
	private OnRefreshListener listener;

	public interface OnRefreshListener {
		void onRefresh(MessagePullToRefreshLayout pullToRefreshLayout);
	}

	public MessagePullToRefreshLayout(Context context) {
		super(context);
	}

	public MessagePullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessagePullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected int getHeadLayout() {
		return R.layout.message_refresh_head;
	}

	@Override
	protected void notifyRefresh() {
		if (listener != null)
			listener.onRefresh(this);
	}
}
