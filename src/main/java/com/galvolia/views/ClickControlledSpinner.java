package com.galvolia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.galvolia.R;

import java.util.ArrayList;

/**
 * Spinner whose taps go to the OnClickMyListener instead of opening the choices, so the screen can
 * load them first. performClick() still opens the choices and does not call the listener.
 * It starts with the single item "请选择安全保护问题".
 */
public class ClickControlledSpinner extends Spinner {

	public interface OnClickMyListener {
		void onClick();
	}

	private OnClickMyListener onClickMyListener;

	public ClickControlledSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		list.add(context.getString(R.string.safequestion_placeholder));
		setAdapterData(context, list);
	}

	public void setOnClickMyListener(OnClickMyListener onClickMyListener) {
		this.onClickMyListener = onClickMyListener;
	}

	/** Replaces the items with a copy of data; the first one is selected. */
	public void setAdapterData(Context context, ArrayList<String> data) {
		// Works on a copy, so later changes to the caller's list do not reach the spinner.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, new ArrayList<String>(data));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no listener it behaves as a plain Spinner.
		if (onClickMyListener == null) {
			return super.onTouchEvent(event);
		}
		// A disabled spinner consumes the touch without calling the listener.
		if (!isEnabled()) {
			return true;
		}
		// Only a lift inside the view's bounds counts as a tap; sliding off before lifting does
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= 0 && event.getX() < getWidth()
				&& event.getY() >= 0 && event.getY() < getHeight()) {
			onClickMyListener.onClick();
		}
		// Every touch is consumed, so super never sees it and a tap never opens the choices.
		return true;
	}
}
