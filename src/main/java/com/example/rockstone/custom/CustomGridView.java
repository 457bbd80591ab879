/*
 * GridView that replaces the height spec with a very large AT_MOST bound, so it measures every
 * row. Its height then covers all rows instead of only the visible ones.
 */
package com.example.rockstone.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures to its full height, so all its rows show inside a ScrollView.
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size within MeasureSpec's 30 size bits; Integer.MAX_VALUE alone
		// would spill into the two mode bits.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
