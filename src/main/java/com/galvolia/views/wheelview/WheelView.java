package com.galvolia.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: the current item sits in the middle between two lines, its
 * neighbours above and below. Dragging moves one item per item height; each change of the current
 * item is reported to the changing listeners as (old position, new position).
 */
public class WheelView extends View {

	/** Text size in pixels; the owner may set it before the wheel is drawn. */
	public int TEXT_SIZE = 24;

	private static final int VISIBLE_ITEMS = 5;
	private static final int CURRENT_COLOR = 0xff333333;
	private static final int OTHER_COLOR = 0xff999999;
	private static final int LINE_COLOR = 0xff80c26a;

	private WheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	private float dragOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the items; the current position is kept when the new items still hold it, else it is 0. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter == null || currentItem >= adapter.getItemsCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	/** Cyclic: scrolling past the last item comes back to the first and the other way round. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item at index (wrapped on a cyclic wheel, ignored when out of range otherwise) and
	 * tells the changing listeners when the position changed. The move is drawn at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Java's % keeps the dividend's sign, hence the second modulo: -1 in 10 items gives
			// (-1 + 10) % 10 = 9.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run after currentItem is updated, so reading the wheel inside onChanged
			// gives the new position.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// One row is twice the text size: 24 gives 48 px.
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		// Room for the longest item plus two digit widths, at least 2 characters long: length 4
		// gives 6 widths of "0".
		int length = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		int width = (int) (paint.measureText("0") * (length + 2)) + getPaddingLeft() + getPaddingRight();
		// Five rows tall: 48 * 5 = 240 px plus padding.
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		int count = adapter.getItemsCount();
		// One row more above and below the five shown (i from -3 to 3), so rows sliding in during
		// a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? CURRENT_COLOR : OTHER_COLOR);
			// Lowering the baseline by a third of the text size centres the text on its row.
			float y = centerY + i * itemHeight + dragOffset + TEXT_SIZE / 3f;
			canvas.drawText(text, x, y, paint);
		}
		paint.setColor(LINE_COLOR);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setColor(Color.BLACK);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are not consumed without items or while disabled.
		if (adapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = itemHeight();
			// Dragging down by one item height shows the previous item, up the next one.
			while (dragOffset >= itemHeight && (cyclic || currentItem > 0)) {
				dragOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			// At the end of a non-cyclic wheel these loops stop and the offset keeps growing; on
			// release the one-step move is ignored there and the offset is dropped.
			while (dragOffset <= -itemHeight && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
				dragOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Snaps to the nearer row: with 48 px rows, a 30 px drag down moves to the previous
			// item, 20 px stays.
			if (Math.abs(dragOffset) > itemHeight() / 2f) {
				setCurrentItem(currentItem + (dragOffset > 0 ? -1 : 1));
			}
			dragOffset = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
