package com.dravario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravario.R;

/**
 * 自动加载更多的ListView: when the footer (R.layout.autoload_more) comes into view, the listener's
 * onLoadMore runs once; the caller ends that round with finishLoading(), or with disableLoadMore()
 * when there is nothing more, and turns paging on again with enableLoadMore().
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {
	private OnLoadListener onLoadListener;
	private View loadmoreView;
	private ImageView loadingView;
	private TextView stateTextView;
	private Animation loadingAnimation;
	private boolean enabled = true;
	private boolean loading = false;
	private boolean wasAtEnd = false;

	public interface OnLoadListener {
		void onLoadMore(PullableListView pullableListView);
	}

	public PullableListView(Context context) {
		super(context);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		loadmoreView = LayoutInflater.from(context).inflate(R.layout.autoload_more, this, false);
		loadingView = (ImageView) loadmoreView.findViewById(R.id.loading_icon);
		stateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotating);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		addFooterView(loadmoreView, null, false);
		setOnScrollListener(this);
		showState();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/** The current page is done (also safe when nothing is loading). */
	public void finishLoading() {
		loading = false;
		showState();
	}

	/** Loading the next page failed; the next scroll to the end tries again. */
	public void loadMoreFailed() {
		loading = false;
		loadingView.clearAnimation();
		loadingView.setImageResource(R.drawable.load_failed);
		loadingView.setVisibility(View.VISIBLE);
		stateTextView.setText(R.string.load_fail);
		stateTextView.setVisibility(View.VISIBLE);
	}

	/** No more pages: load-more stops until enableLoadMore(). */
	public void disableLoadMore() {
		enabled = false;
		loading = false;
		showState();
	}

	/** Paging is on again, e.g. after a refresh returned rows. */
	public void enableLoadMore() {
		enabled = true;
		loading = false;
		showState();
	}

	/** true once load-more has been turned off (everything is loaded) */
	public boolean getStatus() {
		return !enabled;
	}

	private void showState() {
		loadingView.clearAnimation();
		if (!enabled) {
			loadingView.setVisibility(View.GONE);
			stateTextView.setVisibility(View.GONE);
		} else if (loading) {
			loadingView.setImageResource(R.drawable.loading);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(loadingAnimation);
			stateTextView.setText(R.string.loading);
			stateTextView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
			stateTextView.setText(R.string.pullup_to_load);
			stateTextView.setVisibility(View.VISIBLE);
		}
	}

	private boolean atEnd() {
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		return items > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	private void checkLoad() {
		if (enabled && !loading && onLoadListener != null && atEnd()) {
			loading = true;
			showState();
			onLoadListener.onLoadMore(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE)
			checkLoad();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// loads when the footer comes into view, not on every layout while it stays there
		boolean end = atEnd();
		if (end && !wasAtEnd) {
			post(new Runnable() {
				@Override
				public void run() {
					checkLoad();
				}
			});
		}
		wasAtEnd = end;
	}
}
