/*
 * Fills the view with backgroundColor everywhere except a circular hole, drawn over a square whose
 * side is the view's width. The path and paint are built once, on the first layout pass, when the
 * width is known, and onDraw then paints that stored path on each draw. The view is put on a
 * software layer when it is created.
 */
package de.bradetor.mobil.commons.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import de.bradetor.mobil.commons.R;

public class HoleView extends View {

    int backgroundColor;
    Paint paint;
    Path path;
    boolean firstLayout = true;

    public HoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HoleView);

        // The colour is read as a plain int and defaults to fully transparent when the attribute
        // is not set.
        backgroundColor = a.getInt(R.styleable.HoleView_backgroundColor, Color.TRANSPARENT);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The guard means the shape keeps the width from the first layout, and later size changes
        // do not rebuild it.
        if (firstLayout) {
            int w = getWidth();
            // The hole leaves a 10 px ring inside the square, so a width of 200 gives a radius of
            // 90.
            int r = w / 2 - 10;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.FILL);

            path = new Path();
            paint = new Paint();
            paint.setColor(backgroundColor);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // square filled around a circular hole (even-odd fill)
            path.moveTo(0, 0);
            path.lineTo(w, 0);
            path.lineTo(w, w);
            path.lineTo(0, w);
            path.close();
            path.addCircle(w / 2, w / 2, r, Path.Direction.CW);
            // With even-odd filling, points inside both the square and the circle count as
            // outside, so the circle stays unpainted.
            path.setFillType(Path.FillType.EVEN_ODD);

            firstLayout = false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(path, paint);
    }
}
