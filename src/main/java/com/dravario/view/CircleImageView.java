/*
 * Turns whatever drawable the ImageView holds into a bitmap, builds a shader scaled and centred to
 * fill the inner circle, and draws that circle plus a ring stroke for the border. The shader is
 * rebuilt whenever the image or the view's size changes, since its matrix depends on both.
 */
package com.dravario.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravario.R;

/**
 * 圆形头像: draws its image cropped to a circle, with an optional border (attrs border_width,
 * border_color, border_overlay).
 */
public class CircleImageView extends ImageView {
	private final Matrix shaderMatrix = new Matrix();
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean borderOverlay = false;
	private Bitmap bitmap;
	private boolean ready;

	public CircleImageView(Context context) {
		super(context);
		// The one-argument form keeps the default border: zero width, black, not overlaid.
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
		init();
	}

	private void init() {
		ready = true;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		// Now that ready is set, this picks up any image the superclass constructor already
		// assigned.
		initBitmap();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		initBitmap();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		initBitmap();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		initBitmap();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		initBitmap();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Size drives the radius, and so the shader's scale and offset.
		setup();
	}

	private void initBitmap() {
		// ImageView's constructor sets the image before this class's fields exist
		if (!ready)
			return;
		bitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables with no intrinsic size (a colour, for instance, reports -1) are rasterised at
		// 2 by 2.
		int w = Math.max(drawable.getIntrinsicWidth(), 2);
		int h = Math.max(drawable.getIntrinsicHeight(), 2);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return b;
	}

	/** scales the bitmap to cover the inner circle, centred */
	private void setup() {
		// Without an image or a size nothing can be scaled; invalidate still runs so that a
		// cleared image disappears.
		if (!ready || bitmap == null || getWidth() == 0 || getHeight() == 0) {
			invalidate();
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float size = getInnerRadius() * 2;
		// Covers the circle rather than fitting inside it: a 100x100 view with no padding and a 4
		// px border that is not overlaid has inner radius 46 and size 92; a 200x100 bitmap gets
		// scale max(0.46, 0.92) = 0.92, becoming 184x92, and is translated by (50 - 92, 50 - 46) =
		// (-42, 4).
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getWidth() / 2f - bitmap.getWidth() * scale / 2f,
				getHeight() / 2f - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		invalidate();
	}

	private float getRadius() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		return Math.min(w, h) / 2f;
	}

	private float getInnerRadius() {
		// With overlay the image fills the full circle and the border is drawn over its edge;
		// otherwise the image shrinks to sit inside the border.
		return borderOverlay ? getRadius() : getRadius() - borderWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null)
			return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, getInnerRadius(), bitmapPaint);
		// The stroke is centred on its path, so radius minus half the width puts the ring in the
		// outermost borderWidth pixels: with radius 50 and width 4 it covers 46 to 50.
		if (borderWidth > 0)
			canvas.drawCircle(cx, cy, getRadius() - borderWidth / 2f, borderPaint);
	}
}
