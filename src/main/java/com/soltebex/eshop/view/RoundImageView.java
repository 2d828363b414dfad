/*
 * Drawing is clipped to a circle centred in the view, with a diameter equal to the shorter side.
 * For a 200x100 view the centre is (100, 50) and the radius is 50.
 */
package com.soltebex.eshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView（头像用）：绘制时裁成内切圆。
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A zero-size view skips drawing entirely.
		if (w == 0 || h == 0) {
			return;
		}
		mPath.reset();
		mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restoreToCount keep the clip to this draw, so anything drawn later on the same
		// canvas is not clipped.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
