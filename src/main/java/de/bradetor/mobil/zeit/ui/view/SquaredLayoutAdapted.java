package de.bradetor.mobil.zeit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SquaredLayoutAdapted extends SquaredLayout {

	public SquaredLayoutAdapted(Context context) {
		super(context);
	}

	public SquaredLayoutAdapted(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquaredLayoutAdapted(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Whichever spec has the smaller size is passed for both axes, which keeps the layout
	 * square.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (View.MeasureSpec.getSize(heightMeasureSpec) < View.MeasureSpec.getSize(widthMeasureSpec)) // Small height
			super.onMeasure(heightMeasureSpec, heightMeasureSpec);
		else
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
