/*
 * A RelativeLayout that passes the width spec for both axes when measuring, so its height follows
 * its width and it stays square.
 */
package de.bradetor.mobil.zeit.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquaredLayout extends RelativeLayout {

	public SquaredLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquaredLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquaredLayout(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
