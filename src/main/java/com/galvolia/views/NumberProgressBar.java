/*
 * Draws progress as a green bar, then the percent text, then a grey bar for the rest, all across
 * the padded width. Both setters keep their values in range and redraw, and the measured height
 * comes from the text size.
 */
package com.galvolia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress bar with the percentage drawn at the end of the reached part.
 */
public class NumberProgressBar extends View {

	private int max = 100;
	private int progress = 0;
	private Paint reachedPaint;
	private Paint unreachedPaint;
	private Paint textPaint;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedPaint.setColor(Color.rgb(0x80, 0xc2, 0x6a));
		unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.rgb(0x80, 0xc2, 0x6a));
		// The text is 10 dp; the bar's thickness and the view's height are both derived from this
		// size.
		textPaint.setTextSize(10 * density);
	}

	public int getMax() {
		return max;
	}

	/** A max of 0 or less is kept as 1, so the bar never divides by zero. */
	public void setMax(int max) {
		this.max = max > 0 ? max : 1;
		invalidate();
	}

	/** Progress is kept within 0..max. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One and a half text heights plus vertical padding: at density 2 the text is 20 px, so
		// the height is 30 px plus padding.
		int height = (int) (textPaint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
		// The width takes whatever the parent allows, while resolveSize caps the wanted height by
		// the spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A whole percent, rounded down: 37 of 120 gives 3700 / 120 = 30%.
		String text = (progress * 100 / max) + "%";
		float textWidth = textPaint.measureText(text);
		float left = getPaddingLeft();
		// The text width is held back from the track so the label still fits at the right edge at
		// 100%.
		float width = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
		float centerY = getHeight() / 2f;
		float barHeight = textPaint.getTextSize() / 4f;
		// For example, a 300 px track at 50 of 100 reaches 150 px, and the text starts there.
		float reached = width * progress / max;
		canvas.drawRect(left, centerY - barHeight / 2, left + reached, centerY + barHeight / 2, reachedPaint);
		// Moving the baseline by half of ascent plus descent centres the text on the bar's middle
		// line.
		canvas.drawText(text, left + reached, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
		// The grey part begins after the text and runs to the end of the track.
		canvas.drawRect(left + reached + textWidth, centerY - barHeight / 2, left + width + textWidth,
				centerY + barHeight / 2, unreachedPaint);
	}
}
