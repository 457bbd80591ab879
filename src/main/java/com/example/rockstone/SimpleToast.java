/*
 * A Toast whose view is a padded white-on-dark TextView. Duration and gravity stay as the caller
 * sets them; LoginAct centres it.
 */
package com.example.rockstone;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 提示：a Toast whose view is a TextView with the given text.
 */
public class SimpleToast extends Toast {

	public SimpleToast(Context context, String text) {
		super(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		// Alpha 0xCC is 204 of 255, about 80% opaque, over dark grey.
		textView.setBackgroundColor(0xCC333333);
		textView.setPadding(24, 16, 24, 16);
		setView(textView);
	}
}
