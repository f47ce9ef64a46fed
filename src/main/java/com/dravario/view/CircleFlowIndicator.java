/*
 * Draws one dot per page of a ViewFlow plus a slightly larger dot that slides between them as the
 * flow scrolls, and can fade itself out after a delay. setViewFlow and onScrolled record the
 * flow's width and the scroll offset, then invalidate; onDraw turns that offset into the moving
 * dot's x position. When fadeDelay is positive, each scroll makes the view visible and starts or
 * rewinds a FadeOutTask. When that task finishes, it runs the fade-out animation, and
 * onAnimationEnd then hides the view with GONE.
 */
package com.dravario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.dravario.R;

/**
 * Present position with colored circle indicator.
 */
public class CircleFlowIndicator extends View implements AnimationListener,
		ViewFlowIndicator {

	private float radius = 4;
	/**
	 * The default puts three radii between dot centres, leaving one radius of empty space between
	 * neighbouring dots.
	 */
	private float spaceBetween = radius * 2 + radius;
	/**
	 * Added to radius for the selected dot only, so that dot is drawn larger than the others.
	 */
	private float circleGap = 0.5f;

	private final Paint strokePaint;
	private final Paint fillPaint;

	private Animation fadeAnimation;
	private FadeOutTask fadeTask;

	private ViewFlow viewFlow;

	/**
	 * Counted in 1 ms sleeps by FadeOutTask; 0 or less disables fading.
	 */
	private int fadeDelay = 0;
	/**
	 * The flow's horizontal scroll reduced modulo the width of all pages; set in onScrolled and
	 * read by onDraw.
	 */
	private int selectedOffset = 0;
	private int viewWidth = 0;

	public AnimationListener animationListener = this;
	private boolean centered = false;

	public CircleFlowIndicator(Context context) {
		super(context);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setupPaints(Color.WHITE, Color.WHITE, 1, 0);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);

		// Style code 0 means stroke and 1 means fill; the selected dot defaults to fill and the
		// others to stroke.
		int centeredStyle = a.getInt(R.styleable.CircleFlowIndicator_activeType, 1);
		int centeredFillColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, Color.WHITE);
		int unselectedStyle = a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0);
		// Unselected dots default to white with 0x44 alpha, a translucent white.
		int unselectedFillColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF);

		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4);
		spaceBetween = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, radius * 2
						+ radius);
		circleGap = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius,
				0.5f);
		fadeDelay = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered,
				false);

		setupPaints(centeredFillColor, unselectedFillColor,
				centeredStyle, unselectedStyle);

	}

	private void setupPaints(int centeredFillColor, int unselectedFillColor,
			int centeredStyle, int unselectedStyle) {
		// Case 0 falls through to default, so every value except 1 gives stroke.
		switch (unselectedStyle) {
		case 1:
			strokePaint.setStyle(Style.FILL);
			break;
		case 0:

		default:
			strokePaint.setStyle(Style.STROKE);
			break;
		}
		strokePaint.setColor(unselectedFillColor);

		// Here only 0 gives stroke; 1 and any other value give fill.
		switch (centeredStyle) {
		case 0:
			fillPaint.setStyle(Style.STROKE);
			break;
		case 1:
		default:
			fillPaint.setStyle(Style.FILL);
			break;
		}
		fillPaint.setColor(centeredFillColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Falls back to three dots when no flow is attached, matching the fallback in
		// measureWidth.
		int viewsCount = 3;
		if (viewFlow != null) {
			viewsCount = viewFlow.getViewsCount();
		}

		// Draw stroked circles
		int leftPadding = getPaddingLeft();
		for (int iLoop = 0; iLoop < viewsCount; iLoop++) {
			canvas.drawCircle(leftPadding + radius + iLoop * spaceBetween + 0,
					getPaddingTop() + radius, radius, strokePaint);
		}

		float cx = 0;
		if (viewWidth != 0) {
			// Maps pixel scroll to dot spacing: with spaceBetween 12 and 320 px pages, an offset
			// of 480 gives 480 * 12 / 320 = 18, halfway between the second and third dots.
			cx = (selectedOffset * spaceBetween) / viewWidth;
		}
		canvas.drawCircle(leftPadding + radius + cx + 0, getPaddingTop()
				+ radius, radius + circleGap, fillPaint);
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		setVisibility(VISIBLE);
		startFadeTask();
		// Dereferences viewFlow directly, so setViewFlow must be called before the first scroll.
		viewWidth = viewFlow.getWidth();
		if (viewFlow.getViewsCount() * viewWidth != 0) {
			// Example: 3 pages of 320 px and h = 1000 give 1000 % 960 = 40, keeping the dot within
			// one cycle of pages.
			selectedOffset = h % (viewFlow.getViewsCount() * viewWidth);
		} else
			selectedOffset = h;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int measuredWidth = measureWidth(widthMeasureSpec);
		final int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int count = 3;
			if (viewFlow != null) {
				count = viewFlow.getViewsCount();
			}
			// Empty space left between adjacent dots once their diameters are subtracted.
			float extraSpacing = spaceBetween - 2 * radius;
			// Example: 3 dots, radius 4, spacing 12 and no padding give 24 + 2 * 4 + 1 = 33 px.
			result = (int) (getPaddingLeft() + getPaddingRight()
					+ (count * 2 * radius) + (count - 1) * extraSpacing + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// One dot diameter plus vertical padding plus one pixel.
			result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Set fill color of selected item.
	 * 
	 * @param color Color value for center circle.
	 */
	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	/**
	 * Set stroke color of other items.
	 * 
	 * @param color Color value for other circles
	 */
	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		// The fade timer starts first; viewFlow is then dereferenced at once, so a null view
		// throws.
		startFadeTask();
		viewFlow = view;
		viewWidth = viewFlow.getWidth();
		invalidate();
	}

	/**
	 * A running task is only rewound, so repeated scrolling keeps a single task alive and
	 * postpones the fade instead of starting more tasks.
	 */
	private void startFadeTask() {
		if (fadeDelay > 0) {
			// Check if already running
			if(fadeTask != null && fadeTask.running){
				fadeTask.reset();
			}else{
				fadeTask = new FadeOutTask();
				fadeTask.execute();
			}
		}
	}

	private class FadeOutTask extends AsyncTask<Void, Void, Void> {

		private int elapsedMs = 0;
		/**
		 * Checked by startFadeTask on the UI thread and cleared on the background thread when the
		 * delay runs out.
		 */
		private boolean running = true;

		@Override
		protected void onPostExecute(Void result) {
			fadeOut(result);
		}

		public void reset() {
			elapsedMs = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// reset sets elapsedMs back to 0, so the loop runs another full fadeDelay; it stops
			// only when elapsedMs equals fadeDelay exactly.
			while (running) {
				try {
					Thread.sleep(1);
					elapsedMs++;
					if (elapsedMs == fadeDelay) {
						running = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void fadeOut(Void result) {
			fadeAnimation = AnimationUtils.loadAnimation(getContext(),
					android.R.anim.fade_out);
			// animationListener is this indicator, so onAnimationEnd hides the view once the fade
			// completes.
			fadeAnimation.setAnimationListener(animationListener);
			startAnimation(fadeAnimation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE removes the view from layout; the next onScrolled sets it VISIBLE again.
		setVisibility(GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// NOOP
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// NOOP
	}

	@Override
	public void onViewSwitched(View view, int position) {
		// NOOP
	}
}
