/*
 * Applies the layout's font family and text style to this TextView when it is inflated; nothing
 * here changes the typeface later.
 */
package com.torvivel.fonts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltavel.torvivel.R;

/**
 * TextView whose typeface comes from the customfont attributes (android:fontFamily and
 * android:textStyle) of its layout. No font file ships for it, so a family the system does not
 * know falls back to the default system font.
 */
public class CustomText extends TextView {

	public CustomText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customfont);
		String fontFamily = a.getString(R.styleable.customfont_android_fontFamily);
		int textStyle = a.getInt(R.styleable.customfont_android_textStyle, Typeface.NORMAL);
		// Both values are copied out first, because a TypedArray must not be read after recycle.
		a.recycle();
		// Skipped only when the layout sets neither attribute; a family alone with NORMAL style,
		// or a style alone with no family, still calls Typeface.create.
		if (fontFamily != null || textStyle != Typeface.NORMAL)
			setTypeface(Typeface.create(fontFamily, textStyle));
	}
}
