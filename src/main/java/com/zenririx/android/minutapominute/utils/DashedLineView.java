/*
 * Draws a horizontal dashed line across the vertical middle of the view. init builds a 12-pixel
 * stroke paint whose dash pattern comes from the separator_width and separator_offset dimensions.
 * onSizeChanged creates a bitmap the size of the view and a path running from the left edge to the
 * right edge at half height. onDraw paints the bitmap and then the path, but only after a nonzero
 * size has been seen. setColorResource changes the paint's color.
 */
package com.zenririx.android.minutapominute.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zenririx.android.minutapominute.R;

public class DashedLineView extends View {

	private int mColorResource;

	private Paint mPaint;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mBitmapPaint;
	private Bitmap mBitmap;

	public DashedLineView(Context context) {
		super(context);
		init();
	}

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DashedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setColorResource(int colorResource) {
		mColorResource = colorResource;

		// Takes a color resource ID, not a color value, and resolves it through the resources.
		mPaint.setColor(getResources().getColor(mColorResource));
		requestLayout();
	}

	private void init() {
		mPath = new Path();
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setPathEffect(new DashPathEffect(new float[]{
				getResources().getDimensionPixelSize(R.dimen.separator_width),
				getResources().getDimensionPixelSize(R.dimen.separator_offset)}, 0));
		// The stroke width is in raw pixels, so it does not scale with screen density.
		mPaint.setStrokeWidth(12);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// A zero width or height skips the rebuild and keeps any earlier bitmap and path.
		if (w > 0 && h > 0) {
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);

			mPath.reset();
			mPath.moveTo(0, h / 2);
			// With the control point on the same row, the curve is a straight line; for w=200 and
			// h=21, integer division gives a line from (0,10) to (200,10).
			mPath.quadTo(w / 2, h / 2, w, h / 2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing is drawn before the first nonzero size.
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.drawPath(mPath, mPaint);
		}
	}
}
