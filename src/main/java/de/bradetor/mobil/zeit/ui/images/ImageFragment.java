/*
 * One pager page for an Image: it shows the decoded bitmap, the image date and an editable
 * caption. The caption text at view creation is kept as a baseline. On every pause, the caption is
 * written through ImageEditor only when the text differs from that baseline. The Image is set by
 * the creator before the view exists and is also stored in saved state, so a recreated fragment
 * can show it again.
 */
package de.bradetor.mobil.zeit.ui.images;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.image.Image;
import de.bradetor.mobil.zeit.data.image.ImageEditor;
import de.bradetor.mobil.zeit.util.ImgUtil;
import de.bradetor.mobil.zeit.util.TimeUtil;

public class ImageFragment extends Fragment {

	private Image image;
	private ImageView imgFoto;
	private EditText etxDescription;
	/**
	 * Caption loaded into the field, used to skip writes when nothing changed.
	 */
	private String oldNote;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		FrameLayout v = (FrameLayout) inflater.inflate(R.layout.viewpager_image_entry, null);

		// A fragment recreated from saved state never gets setImage called, so the image comes
		// from the bundle instead.
		if (savedInstanceState != null) {
			image = (Image) savedInstanceState.getParcelable("image");
		}

		imgFoto = (ImageView) v.findViewById(R.id.img_foto);
		etxDescription = (EditText) v.findViewById(R.id.etx_description);

		if (image != null) {
			// A failed decode is only logged. The caption and date are still filled, and the
			// picture stays empty.
			try {
				imgFoto.setImageBitmap(ImgUtil.getBitmap(image));
			} catch (Exception e) {
				e.printStackTrace();
			}
			oldNote = image.getCaption();
			etxDescription.setText(image.getCaption());
			TimeUtil.fillDatetimeUI(v.findViewById(R.id.datetime), image.getDate());
		}

		return v;
	}

	public void save() {
		// note is null when no view was ever created, and then nothing is written. If "A" was
		// loaded and "A" is still in the field, nothing is written either.
		String note = etxDescription != null ? etxDescription.getText().toString() : null;
		if (note != null && !note.equals(oldNote))
			 ImageEditor.update(image)
               .setCaption(note)
               .commit(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("image", image.getParcelableInstance());
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onPause() {
		// Saving on every pause keeps caption edits when the page or the activity leaves the
		// foreground.
		save();
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		// Drops the bitmap reference when the view goes, before the view hierarchy is torn down.
		imgFoto.setImageBitmap(null);
		super.onDestroyView();
	}
	
	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

}
