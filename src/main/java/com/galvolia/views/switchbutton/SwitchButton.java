package com.galvolia.views.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.galvolia.R;

/**
 * 开关按钮：a CompoundButton that toggles on click and shows its state by its background
 * (switchbutton_bg: on and off pictures). setChecked tells the listener whenever the state changes.
 */
public class SwitchButton extends CompoundButton {

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// A background given in XML or by a style is kept; the on/off picture is only the
		// fallback.
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.switchbutton_bg);
		}
		setClickable(true);
		setFocusable(true);
	}
}
