/*
 * Receives images shared from another app. It passes the share intent to PictureIPC once on first
 * creation and shows the shared uris as a grid of thumbnails with a title and subtitle. It also
 * holds a helper that restyles an AlertDialog: it reads the dialog's internal fields by reflection
 * to recolour the title, set a divider background on a nearby view and set a background on each
 * present button.
 */
package de.bradetor.mobil.zeit.ui.images;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.util.ImgUtil;
import de.bradetor.mobil.zeit.util.PictureIPC;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.List;

public class ImageReceiverActivity extends ActionBarActivityGA {

	/**
	 * Uris parsed from the share intent. The grid adapter and the subtitle both read it.
	 */
	private List<Uri> uris;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_receiver);

    GridView grdPreview = (GridView) findViewById(R.id.grid_preview);

    uris = PictureIPC.createListFromShareIntent(getIntent());
    // The shared photos go to the current report.
    if (savedInstanceState == null) new PictureIPC(this).handleShareIntent(getIntent(), null);

		grdPreview.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and a new cell is inflated only when none is offered.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.gridview_image_entry, parent, false);
				}

				try {
					ImageView imgFoto = (ImageView)convertView.findViewById(R.id.img_foto);
					// Thumbnails are decoded with a size of 200. If a Uri cannot be opened, the
					// cell's image is cleared.
					Bitmap bmp = ImgUtil.getBitmap(uris.get(position),
                                         ImageReceiverActivity.this, 200);
					imgFoto.setImageBitmap(bmp);
				} catch (FileNotFoundException e) {
					((ImageView)convertView.findViewById(R.id.img_foto)).setImageBitmap(null);
				}
				return convertView;
			}

			@Override
			public Object getItem(int position) {
				return uris.get(position);
			}

			@Override
			public int getCount() {
				// A null list shows an empty grid.
				return uris != null ? uris.size() : 0;
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the id, since the uris have no ids of their own.
				return position;
			}
		});

		getSupportActionBar().setTitle("Auftrag auswählen");


		// One uri gets singular wording. Otherwise, the count is put in front of the plural
		// wording, for example "3 Fotos ...".
		if (uris.size() == 1) {
			getSupportActionBar().setSubtitle("Ein Foto erhalten. Welchem Auftrag soll das Foto zugeordnet werden?");

		}
		else {
			getSupportActionBar().setSubtitle(uris.size() + " Fotos erhalten. Welchem Auftrag sollen die Fotos zugeordnet werden?");
		}
	}

  /**
   * Reaches the title TextView through the private field "mAlert" on the dialog interface's class,
   * then "mTitleView" on the object it holds, and sets its colour. Any exception along the way is
   * swallowed and ends the method. If the title lookup fails, no button is styled either.
   */
  public void setTextColor(AlertDialog dialog, DialogInterface dialogInterface, int textColor) {
    try {
      Field mAlert = dialogInterface.getClass().getDeclaredField("mAlert");
      mAlert.setAccessible(true);
      Object mAlertController = mAlert.get(dialogInterface);
      Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
      mTitleView.setAccessible(true);
      TextView mTitleTextView = (TextView)mTitleView.get(mAlertController);
      mTitleTextView.setTextColor(textColor);

      // Goes two parents up from the title and takes the child at index 2 of that group as the bar
      // that gets the divider background.
      final ViewGroup titleReference = ((ViewGroup) ((ViewGroup)mTitleTextView.getParent()).getParent());
      View mHeaderTitleBar = titleReference.getChildAt(2);
      mHeaderTitleBar.setBackgroundResource(R.drawable.divider);

      // Negativ-Button
      final Button btnNegativ = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
      // getButton returns null for a button the dialog does not have. Each of the three buttons is
      // checked on its own.
      if (btnNegativ != null) {
        btnNegativ.setBackgroundResource(R.drawable.dialog_button);
      }

      // Positiv-Button
      final Button btnPositiv = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
      if (btnPositiv != null) {
        btnPositiv.setBackgroundResource(R.drawable.dialog_button);
      }

      // Neutral-Button
      final Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
      if (btnNeutral != null) {
        btnNeutral.setBackgroundResource(R.drawable.dialog_button);
      }
    } catch (Exception ignored) {
    }
  }

}
