/*
 * Each draw is clipped to a circle centred on the view, and then ImageView draws its content as
 * usual.
 */
package com.galvolia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：an ImageView whose content is drawn inside the largest circle that fits.
 */
public class CircleImageView extends ImageView {
	/**
	 * Reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		clip.reset();
		clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the clip to this pass only.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
