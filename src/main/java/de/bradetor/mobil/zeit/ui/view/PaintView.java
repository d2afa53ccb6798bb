/*
 * Shows an image file scaled to fit its measured space and records freehand strokes over it.
 * onMeasure loads and scales the image once, then either creates the stroke list or rescales
 * strokes that were restored. Touch events extend the last stroke, and save draws the strokes back
 * into the file. The displayed size in imgWidth/imgHeight links these steps, so save needs a
 * measure pass to have run first.
 */
package de.bradetor.mobil.zeit.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.bradetor.mobil.zeit.util.ImgUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;

public class PaintView extends View {

	/**
	 * A move counts only once x or y has shifted by at least this many pixels from the last
	 * recorded point.
	 */
	private static final int TOUCH_TOLERANCE = 4;
	private float              curX, curY;
	private File               file;
	private Bitmap             bitmap;
	/**
	 * oldWidth/oldHeight come from saved state and are the divisors when restored strokes are
	 * rescaled.
	 */
	private int                imgWidth, imgHeight, oldWidth, oldHeight;
	/**
	 * Set on touch down and cleared by any move, so a plain tap becomes a dot.
	 */
	private boolean            drawPoint;
	/**
	 * Only the last element receives touch input; the list is null until onMeasure loads an image
	 * or a list is set.
	 */
	private LinkedList<DrawnElement> drawnElements;

	public LinkedList<DrawnElement> getDrawnElements() {
		return drawnElements;
	}

	public void setDrawnElements(LinkedList<DrawnElement> drawnElements) {
		this.drawnElements = drawnElements;
		invalidate();
	}

	private void init() {
		setFocusable(true);
	}

	public PaintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PaintView(Context context) {
		super(context);
		init();
	}

	public void setFile(File f) {
		file = f;
		requestLayout();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Saves the displayed size so strokes kept across recreation can be rescaled after the
		// next measure.
		Bundle b = new Bundle();
		b.putInt("width", imgWidth);
		b.putInt("height", imgHeight);
		b.putParcelable("super", super.onSaveInstanceState());
		return b;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state != null) {
			final Bundle b = (Bundle) state;
			oldWidth = b.getInt("width");
			oldHeight = b.getInt("height");
			super.onRestoreInstanceState(b.getParcelable("super"));
		} else {
			oldWidth = -1;
			oldHeight = -1;
			super.onRestoreInstanceState(state);
		}
	}

	/**
	 * Scales the strokes from display size to the reloaded bitmap and draws them onto a copy,
	 * which then overwrites the file as JPEG. A 1000x800 bitmap shown at 500x400 gives scale 2,
	 * moving a point at (100,50) to (200,100). An IOException just ends the method.
	 */
	public void save() {
		try {
			Bitmap b = ImgUtil.getBitmap(file, 1024);
			float realMaxWidth = b.getWidth();
			float realMaxHeight = b.getHeight();
			Matrix m = new Matrix();
			m.setScale(realMaxWidth / imgWidth, realMaxHeight / imgHeight);
			// createBitmap with a size gives a mutable bitmap, which a Canvas needs.
			Bitmap img = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
			Canvas c = new Canvas(img);
			c.drawBitmap(b, 0, 0, null);
			b.recycle();

			for (DrawnElement e : drawnElements) {
				e.transform(m);
				e.draw(c);
			}

			try (FileOutputStream out = new FileOutputStream(file)) {
				img.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			img.recycle();
		} catch (IOException e) {
			return;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (file == null) {
			imgWidth = 100;
			imgHeight = 100;
		} else if (bitmap == null) {
			try {
				Bitmap b = ImgUtil.getBitmap(file, 1024);
				float realMaxWidth = b.getWidth();
				float realMaxHeight = b.getHeight();

				imgWidth = b.getWidth();
				imgHeight = b.getHeight();

				// Using the smaller factor keeps the aspect ratio and fits both bounds: 1000x800
				// in 500x600 gives mx 0.5 and my 0.75, so the image is shown at 500x400.
				float mx = ((float) measureWidth) / realMaxWidth;
				float my = ((float) measureHeight) / realMaxHeight;

				if (mx > my) {
					imgHeight = (int) (((float) b.getHeight() * my));
					imgWidth = (int) (((float) b.getWidth() * my));
				} else {
					imgHeight = (int) (((float) b.getHeight() * mx));
					imgWidth = (int) (((float) b.getWidth() * mx));
				}

				// The first load starts one red stroke; an existing list is rescaled to the new
				// size.
				if(drawnElements == null) {
					drawnElements = new LinkedList<DrawnElement>();
					drawnElements.add(new DrawnElement(Color.RED));
				} else {
					Matrix m = new Matrix();
					m.setScale(((float) imgWidth) / oldWidth, ((float) imgHeight) / oldHeight);
					for(DrawnElement e : drawnElements)
						e.transform(m);
				}

				bitmap = Bitmap.createScaledBitmap(b, imgWidth, imgHeight, true);
				b.recycle();
				invalidate();
			} catch (FileNotFoundException e) {
				imgWidth = 100;
				imgHeight = 100;
			}
		}

		int w, h;

		int widthmode = MeasureSpec.getMode(widthMeasureSpec);
		int heightmode = MeasureSpec.getMode(heightMeasureSpec);

		if (widthmode == MeasureSpec.EXACTLY)
			w = measureWidth;
		else if (widthmode == MeasureSpec.AT_MOST)
			w = Math.min(imgWidth, measureWidth);
		else
			w = imgWidth;

		if (heightmode == MeasureSpec.EXACTLY)
			h = measureHeight;
		else if (heightmode == MeasureSpec.AT_MOST)
			h = Math.min(imgHeight, measureHeight);
		else
			h = imgHeight;

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception, such as drawnElements still being null, skips the rest of this frame.
		try {
			canvas.drawBitmap(bitmap, 0, 0, null);
			for (DrawnElement e : drawnElements)
				e.draw(canvas);
		} catch(Exception e) {
			return;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (drawnElements == null)
			return false;
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touchMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touchUp();
				break;
		}

		invalidate();
		return true;
	}

	private void touchDown(float x, float y) {
		drawPoint = true;
		drawnElements.getLast().getPath().moveTo(x, y);
		curX = x;
		curY = y;
	}

	private void touchMove(float x, float y) {
		drawPoint = false;
		float dx = Math.abs(x - curX);
		float dy = Math.abs(y - curY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// Using the previous point as control and the midpoint as end smooths the line: moving
			// from (0,0) to (10,0) ends the curve at (5,0).
			drawnElements.getLast().getPath().quadTo(curX, curY, (x + curX) / 2, (y + curY) / 2);
			curX = x;
			curY = y;
		}
	}

	private void touchUp() {
		if(drawPoint)
			drawnElements.getLast().getPath().addCircle(curX,curY, 1f, Path.Direction.CW);
		invalidate();
	}

	public interface OnDrawListener {
		void onDraw(boolean empty);
	}

	public static class DrawnElement {

		private Path  path;
		private Paint paint;

		public DrawnElement(int color) {
			path = new Path();
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4f);
		}

		/**
		 * Changes the stored path itself, so repeated calls compound the scaling.
		 */
		public void transform(Matrix matrix) {
			path.transform(matrix);
		}

		public void draw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		public Path getPath() {
			return path;
		}

		public int getColor() {
			return paint.getColor();
		}
	}
}
