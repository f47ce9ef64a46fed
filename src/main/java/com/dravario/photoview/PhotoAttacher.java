/*
 * Keeps three matrices: baseMatrix fits the drawable into the view's padded area, suppMatrix holds
 * the user's zoom and pan on top, and drawMatrix is rebuilt from the two for every draw. Touches
 * go to the scale-drag detector, whose drag, scale and fling callbacks edit suppMatrix, and to the
 * platform detector for double taps. Every change passes through checkMatrixBounds, which corrects
 * suppMatrix and records scrollEdge for onDrag. Zoom and fling animations re-post themselves on
 * the view every 16 ms.
 */
package com.dravario.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dravario.photoview.gestures.GestureDetector2;
import com.dravario.photoview.gestures.GestureDetectorFactory;
import com.dravario.photoview.gestures.GestureListener;
import com.dravario.photoview.scrollerproxy.ScrollerBase;

/**
 * 图片缩放: attached to an ImageView, it fits the image into the view and lets the user pinch,
 * double-tap zoom, drag and fling it through a Matrix. While the image is at its left or right
 * edge, a sideways drag goes back to the parent (the HackyViewPager).
 */
public class PhotoAttacher implements PhotoSupport, View.OnTouchListener, GestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {
	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;
	private static final int ZOOM_DURATION = 200;

	/**
	 * Scales are relative to the fitted image, since getScale reads only suppMatrix; 1.0 means
	 * exactly fitted.
	 */
	private float minScale = 1.0f;
	private float midScale = 1.75f;
	private float maxScale = 3.0f;

	private ImageView imageView;
	private GestureDetector gestureDetector;
	private GestureDetector2 scaleDragDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	/**
	 * Stays EDGE_BOTH until the first bounds check, so an early drag lets the parent intercept.
	 */
	private int scrollEdge = EDGE_BOTH;
	/**
	 * The view's last known bounds, compared in onGlobalLayout to notice real layout changes.
	 */
	private int ivTop, ivRight, ivBottom, ivLeft;
	private FlingRunnable currentFlingRunnable;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;

	public interface OnPhotoTapListener {
		/** x and y run from 0 to 1 across the displayed image */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	public PhotoAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		imageView.setScaleType(ScaleType.MATRIX);
		scaleDragDetector = GestureDetectorFactory.create(imageView.getContext(), this);
		gestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener());
		gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
		update();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public OnPhotoTapListener getOnPhotoTapListener() {
		return photoTapListener;
	}

	public OnViewTapListener getOnViewTapListener() {
		return viewTapListener;
	}

	public float getMinimumScale() {
		return minScale;
	}

	public float getMediumScale() {
		return midScale;
	}

	public float getMaximumScale() {
		return maxScale;
	}

	public float getScale() {
		// Takes the length of the matrix's x-axis column, so it still reads the scale under
		// rotation; scaleX 2 and skewY 0 give 2.
		return (float) Math.sqrt(Math.pow(getValue(suppMatrix, Matrix.MSCALE_X), 2)
				+ Math.pow(getValue(suppMatrix, Matrix.MSKEW_Y), 2));
	}

	public void setScale(float scale, float focalX, float focalY, boolean animate) {
		if (animate) {
			imageView.post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
		} else {
			// setScale replaces suppMatrix wholly and drops any pan; the bounds check then
			// recentres or pins the image.
			suppMatrix.setScale(scale, scale, focalX, focalY);
			checkAndDisplayMatrix();
		}
	}

	/** the displayed image's bounds in the view, or null without an image */
	public RectF getDisplayRect() {
		// The bounds are corrected first; the returned RectF is the shared displayRect,
		// overwritten by the next call, so callers must copy it to keep it.
		checkMatrixBounds();
		return getDisplayRect(getDrawMatrix());
	}

	/** Fits the current drawable into the view again, e.g. once it has loaded. */
	public void update() {
		updateBaseMatrix(imageView.getDrawable());
	}

	@Override
	public void onGlobalLayout() {
		int top = imageView.getTop(), right = imageView.getRight();
		int bottom = imageView.getBottom(), left = imageView.getLeft();
		// Global layout fires often, so the base matrix is refitted, and the zoom reset, only when
		// the view's bounds actually changed.
		if (top != ivTop || bottom != ivBottom || left != ivLeft || right != ivRight) {
			updateBaseMatrix(imageView.getDrawable());
			ivTop = top;
			ivRight = right;
			ivBottom = bottom;
			ivLeft = left;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		boolean handled = false;
		// Without a drawable no gesture is handled and the event passes on to the view.
		if (imageView.getDrawable() == null)
			return false;
		ViewParent parent = v.getParent();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// the pager waits until a drag reaches the image's edge
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(true);
			// A finger landing stops any running fling, so the image stays under it.
			cancelFling();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Pinching below minScale is allowed while fingers are down; on release the image
			// animates back to minScale around its centre.
			if (getScale() < minScale) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					v.post(new AnimatedZoomRunnable(getScale(), minScale, rect.centerX(),
							rect.centerY()));
					handled = true;
				}
			}
			break;
		}
		// Both detectors always see the event; neither call is skipped when the other has handled
		// it.
		if (scaleDragDetector.onTouchEvent(ev))
			handled = true;
		if (gestureDetector.onTouchEvent(ev))
			handled = true;
		return handled;
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (scaleDragDetector.isScaling())
			return;
		suppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();
		ViewParent parent = imageView.getParent();
		// The parent may take the gesture when the image fits its width, when it sits at its left
		// edge and the finger moves right by at least 1 px, or when it sits at its right edge and
		// the finger moves left; at EDGE_LEFT a dx of 5 lets the parent take the swipe.
		if (scrollEdge == EDGE_BOTH || (scrollEdge == EDGE_LEFT && dx >= 1f)
				|| (scrollEdge == EDGE_RIGHT && dx <= -1f)) {
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
		}
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		// Zoom-in steps are applied only below maxScale; zoom-out steps are always applied.
		if (getScale() < maxScale || scaleFactor < 1f) {
			suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		currentFlingRunnable = new FlingRunnable();
		currentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX,
				(int) velocityY);
		imageView.post(currentFlingRunnable);
	}

	private void cancelFling() {
		if (currentFlingRunnable != null) {
			currentFlingRunnable.cancelFling();
			currentFlingRunnable = null;
		}
	}

	private Matrix getDrawMatrix() {
		// drawMatrix is a reused instance; the base fit comes first, then the user's changes are
		// applied on top.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(matrixValues);
		return matrixValues[whichValue];
	}

	private void checkAndDisplayMatrix() {
		// The image matrix is set only when a drawable exists; checkMatrixBounds returns false
		// otherwise.
		if (checkMatrixBounds())
			imageView.setImageMatrix(getDrawMatrix());
	}

	/** keeps the image centred when smaller than the view and its edges on screen when larger */
	private boolean checkMatrixBounds() {
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null)
			return false;
		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;
		int viewHeight = getImageViewHeight();
		if (height <= viewHeight) {
			// A short image is centred: with a view 1000 high, an image 600 high and its top at
			// 100, deltaY = 200 − 100 = 100, which moves the top to 200. A tall image is only
			// pulled so no gap shows above or below.
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		int viewWidth = getImageViewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			// scrollEdge records which horizontal edge is on screen: both when the image fits,
			// left or right when pinned there, none when it overflows both sides.
			scrollEdge = EDGE_BOTH;
		} else if (rect.left > 0) {
			scrollEdge = EDGE_LEFT;
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
			scrollEdge = EDGE_RIGHT;
		} else {
			scrollEdge = EDGE_NONE;
		}
		// The correction goes into suppMatrix, so the next getDrawMatrix already includes it.
		suppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = imageView.getDrawable();
		if (d == null)
			return null;
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(displayRect);
		return displayRect;
	}

	/** fits the drawable into the view, centred, and resets the zoom */
	private void updateBaseMatrix(Drawable d) {
		if (d == null)
			return;
		float viewWidth = getImageViewWidth(), viewHeight = getImageViewHeight();
		baseMatrix.reset();
		// Before layout the view size is 0 and baseMatrix stays identity; onGlobalLayout refits
		// once the size is known.
		if (viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		suppMatrix.reset();
		imageView.setImageMatrix(getDrawMatrix());
		checkAndDisplayMatrix();
	}

	private int getImageViewWidth() {
		return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
	}

	private class AnimatedZoomRunnable implements Runnable {
		private final float focalX, focalY;
		private final long startTime;
		private final float zoomStart, zoomEnd;
		private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

		public AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			this.focalX = focalX;
			this.focalY = focalY;
			startTime = SystemClock.uptimeMillis();
			zoomStart = currentZoom;
			zoomEnd = targetZoom;
		}

		@Override
		public void run() {
			// t runs from 0 to 1 over ZOOM_DURATION (200 ms) and is then eased by the
			// interpolator.
			float t = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / ZOOM_DURATION);
			t = interpolator.getInterpolation(t);
			float scale = zoomStart + t * (zoomEnd - zoomStart);
			// The target scale is turned into a ratio of the current one, so corrections between
			// frames don't shift the end point: start 0.8, end 1 and eased t 0.5 give 0.9, and at
			// a current 0.85 the step is about 1.059.
			float deltaScale = scale / getScale();
			suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
			checkAndDisplayMatrix();
			if (t < 1f)
				imageView.postDelayed(this, 16);
		}
	}

	private class FlingRunnable implements Runnable {
		private final ScrollerBase scroller;
		private int currentX, currentY;

		public FlingRunnable() {
			scroller = ScrollerBase.getScroller(imageView.getContext());
		}

		public void cancelFling() {
			scroller.forceFinished(true);
		}

		public void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect();
			if (rect == null)
				return;
			// Scroller positions measure how far the image is scrolled, the negated left and top:
			// a 1500-wide image in a 1000-wide view with left −200 starts at 200 and may move
			// between 0 and 500.
			int startX = Math.round(-rect.left);
			int minX, maxX, minY, maxY;
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				// An axis where the image fits the view gets an empty range, so the fling doesn't
				// move along it.
				minX = maxX = startX;
			}
			int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}
			currentX = startX;
			currentY = startY;
			// The fling is skipped only when both axes already sit at their maximum.
			if (startX != maxX || startY != maxY)
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
		}

		@Override
		public void run() {
			// forceFinished in cancelFling makes this return on the next frame, which ends the
			// loop.
			if (scroller.isFinished())
				return;
			if (scroller.computeScrollOffset()) {
				int newX = scroller.getCurrX(), newY = scroller.getCurrY();
				// The offset grows as the image moves left or up, so the translation is the old
				// offset minus the new one.
				suppMatrix.postTranslate(currentX - newX, currentY - newY);
				checkAndDisplayMatrix();
				currentX = newX;
				currentY = newY;
				imageView.postDelayed(this, 16);
			}
		}
	}
}
