/*
 * Lets the user draw over one stored image file, chosen by the "image_id" extra, inside a
 * PaintView. The view's list of drawn elements is the shared state. Each colour menu item appends
 * a new element with that colour. Reset clears the list but keeps the last element's colour. Save
 * writes through the view and returns RESULT_OK. The same list object is handed across
 * configuration changes and put back in onCreate.
 */
package de.bradetor.mobil.zeit.ui.images;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.view.PaintView;
import de.bradetor.mobil.zeit.ui.view.PaintView.DrawnElement;
import de.bradetor.mobil.zeit.util.ImgUtil;

import java.io.File;
import java.util.LinkedList;

public class ImageEditActivity extends ActionBarActivityGA {

	PaintView paintView;
	private File file;
	private long _id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_edit);
		
		paintView = (PaintView) findViewById(R.id.paint_view);
		
		// Only positive ids load a file. With the default -1, the view gets no file and no
		// restored elements.
		_id = getIntent().getLongExtra("image_id", -1);
		if (_id > 0) {
			file = ImgUtil.getFileWithId(_id);
			paintView.setFile(file);
			// rotate back from configuration change
			paintView.setDrawnElements((LinkedList<DrawnElement>)getLastCustomNonConfigurationInstance());
		}
	}
	
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
            // The live list goes out as the retained object, so drawings survive a rotation
            // without being saved to the file.
            return paintView.getDrawnElements();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.actionbar_photo_editing, menu);

	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions change this list in place and do not replace it.
		LinkedList<DrawnElement> drawnElements = paintView.getDrawnElements();
		switch (item.getItemId()) {
			case R.id.actionbar_yellow:
				drawnElements.addLast(new DrawnElement(Color.YELLOW));
				return true;
			case R.id.actionbar_green:
				drawnElements.addLast(new DrawnElement(Color.GREEN));
				return true;
			case R.id.actionbar_blue:
				drawnElements.addLast(new DrawnElement(Color.BLUE));
				return true;
			case R.id.actionbar_red:
				drawnElements.addLast(new DrawnElement(Color.RED));
				return true;
			case R.id.actionbar_black:
				drawnElements.addLast(new DrawnElement(Color.BLACK));
				return true;
			case R.id.actionbar_white:
				drawnElements.addLast(new DrawnElement(Color.WHITE));
				return true;
			case R.id.actionbar_reset: // delete all and reset to current color
				// The last element's colour counts as the current colour. For example, if the list
				// ends in a blue element, it shrinks to a single blue element, and the view is
				// redrawn so the erased strokes disappear.
				int col = drawnElements.getLast().getColor();
				drawnElements.clear();
				drawnElements.addLast(new DrawnElement(col));
				paintView.invalidate();
				return true;
			case R.id.actionbar_save:
				paintView.save();
				// RESULT_OK is what makes ImageDetailActivity rebuild its pages and reload the
				// images.
				setResult(RESULT_OK);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
