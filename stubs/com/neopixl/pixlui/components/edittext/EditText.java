// Stand-in for the PixlUI EditText (custom-font EditText; no registry serves it): a plain android.widget.EditText.
package com.neopixl.pixlui.components.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Inflated from layouts in place of the framework EditText; custom font attributes are ignored.
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context) {
		super(context);
	}

	public EditText(Context context, AttributeSet attrs) {
		// No custom typeface is applied; the framework's default stays.
		super(context, attrs);
	}

	public EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
