/*
 * Holds every adapter item as a child at once, laid out in a row shifted left by scrollOffset,
 * which stays between 0 and maxScroll. Drags and flings only change scrollOffset and request a new
 * layout. A GestureDetector fed from dispatchTouchEvent turns touches into those changes and taps
 * into item clicks.
 */
package com.dravario.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表: the adapter's views side by side in one row, scrolled by dragging or flinging. A tap
 * on a view reports its adapter position to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private int scrollOffset = 0;
	private int maxScroll = 0;
	private Scroller scroller;
	private GestureDetector gesture;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change rebuilds all children from the adapter.
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Stops a running fling on touch; returning true lets the detector report the rest of
			// the gesture.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Keeps parents such as a vertical list from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is positive when the finger moves left, which raises the offset and moves
			// the content left.
			scrollTo(scrollOffset + (int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated for the same reason; the fling is bounded to 0..maxScroll and
			// has no vertical range.
			scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
			post(flingRunnable);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// The child index equals the adapter position because fillViews adds exactly
					// one child per item, in order.
					if (getOnItemClickListener() != null)
						getOnItemClickListener().onItemClick(HorizontalListView.this, child, i,
								adapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, gestureListener);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(dataObserver);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		fillViews();
	}

	/** one child per adapter item, old children handed back as convert views */
	private void fillViews() {
		// Old children are offered back by index as convert views; then all are detached so that
		// the views the adapter returns are added in order.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
			old[i] = getChildAt(i);
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// Under an exact height, children may be at most the inner height, otherwise any height;
		// width is always unspecified, so each child keeps its natural width.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++)
			total += getChildAt(i).getMeasuredWidth();
		// For example, three 150 px children in a 300 px view with no padding give a total of 450
		// and a maxScroll of 150.
		maxScroll = Math.max(0, total - (r - l) + getPaddingLeft() + getPaddingRight());
		// Clamped when the data or the view shrank, so the row is never scrolled past its last
		// child.
		if (scrollOffset > maxScroll)
			scrollOffset = maxScroll;
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private void scrollTo(int offset) {
		// Clamped here, then applied by the next layout pass rather than by View scrolling.
		scrollOffset = Math.max(0, Math.min(offset, maxScroll));
		requestLayout();
	}

	private Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX());
				// Steps about once a frame until the scroller reports it is done.
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Every event reaches the detector even when a child handled it, so drags that start on a
		// clickable child still scroll.
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}
}
