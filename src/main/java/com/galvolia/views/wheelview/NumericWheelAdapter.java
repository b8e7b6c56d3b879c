/*
 * Makes the whole numbers from minValue to maxValue, both included, into wheel items and text.
 */
package com.galvolia.views.wheelview;

/**
 * The whole numbers min..max (both included) as wheel items.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// For example, 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indices give null, which WheelView.onDraw skips.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// For example, 1..12 gives 2, the widest end.
		return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
	}
}
