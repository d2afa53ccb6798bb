/*
 * Edits the notes of the current report and shows the report's photos in a grid. The notes are
 * loaded into the EditText once and written back through the report editor on every pause. Loader
 * 0 queries the images by report id and feeds a cursor adapter. The camera and gallery buttons
 * start PictureIPC, whose result comes back through onActivityResult. Tapping a tile opens
 * ImageDetailActivity at that tile's id.
 */
package de.bradetor.mobil.zeit.ui.reports;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.image.Image;
import de.bradetor.mobil.zeit.data.image.ImageQuery;
import de.bradetor.mobil.zeit.data.report.Report;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.images.ImageDetailActivity;
import de.bradetor.mobil.zeit.util.ImgUtil;
import de.bradetor.mobil.zeit.util.PictureIPC;

import java.io.FileNotFoundException;

/**
 * Edits the notes of the current report and shows its photos. The notes are saved on pause.
 */
public class NoteActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor> {

	private EditText edtNote;
	private PhotoAdapter photoAdapter;
	/**
	 * Kept as a field so onActivityResult hands the result to the same instance that started the
	 * camera or gallery.
	 */
	private PictureIPC pictureIPC;

	public static Intent newIntent(Context context) {
		return new Intent(context, NoteActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		edtNote = (EditText) findViewById(R.id.edt_note);
		// A recreated activity keeps the text the EditText restored itself.
		Report report = ReportHelper.getReport(this);
		if (savedInstanceState == null && report != null) {
			edtNote.setText(report.getNotes());
		}

		pictureIPC = new PictureIPC(this);
		findViewById(R.id.btn_take_photo).setOnClickListener(v -> pictureIPC.takePictureWithCamera());
		findViewById(R.id.btn_pick_photo).setOnClickListener(v -> pictureIPC.takePictureFromGallery());

		photoAdapter = new PhotoAdapter();
		GridView grdPhotos = (GridView) findViewById(R.id.grd_photos);
		grdPhotos.setAdapter(photoAdapter);
		// The adapter's row id of the tapped tile becomes START_ID.
		grdPhotos.setOnItemClickListener((parent, view, position, id) ->
				startActivity(new Intent(this, ImageDetailActivity.class).putExtra(ImageDetailActivity.START_ID, id)));

		// The loader is created once and reused across recreation, so the report id in
		// onCreateLoader is read when it is first created.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	protected void onPause() {
		// Runs before super.onPause and on every pause, including rotation and the photo pickers
		// taking the screen, so the text is stored even when unchanged.
		ReportHelper.getReportEditor(this).setNotes(edtNote.getText().toString()).commit(this);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new photo reaches the grid through the loader.
		pictureIPC.handleActivityResult(requestCode, resultCode, data, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up button is handled. It finishes, returning to the previous activity rather
		// than starting a parent.
		if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
		finish();
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Restricts the grid to images of the current report id.
		return ImageQuery.byReportId(ReportHelper.getReportId(this)).createLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		photoAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		photoAdapter.swapCursor(null);
	}

	/**
	 * Inflates gridview_image_entry for each row; bindView gets the row as an Image.
	 */
	private class PhotoAdapter extends ResourceCursorAdapter<Image> {
		PhotoAdapter() {
			super(NoteActivity.this, R.layout.gridview_image_entry);
		}

		@Override
		public void bindView(View view, Context context, Image image) {
			ImageView imgFoto = (ImageView) view.findViewById(R.id.img_foto);
			// A missing file leaves an empty tile.
			try {
				imgFoto.setImageBitmap(ImgUtil.getThumb(image));
			} catch (FileNotFoundException e) {
				imgFoto.setImageBitmap(null);
			}
		}
	}
}
