/*
 * Reads the result and view configs from the arguments into the view model on every creation, and
 * on first creation only starts the action the arguments name: searching a given file, or a camera
 * or gallery pick. A picked image is decoded to a Bitmap and handed to the model, or turned into
 * FILE_NOT_READABLE. Button clicks and InsertImageIntoDBEvent are forwarded to the model, and the
 * static showImage adapter draws the bound ImageData with Glide.
 */
package de.velvorio.ms.util.schnipsel.view.dokumenterkennung;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;

import de.velvorio.ms.util.schnipsel.R;
import de.velvorio.ms.util.schnipsel.databinding.FragmentSchnipselBinding;
import de.velvorio.ms.util.schnipsel.enums.PickType;
import de.velvorio.ms.util.schnipsel.enums.RotationDegree;
import de.velvorio.ms.util.schnipsel.events.schnipsel.InsertImageIntoDBEvent;
import de.velvorio.ms.util.schnipsel.gears.ImageData;
import de.velvorio.ms.util.schnipsel.view.ImageResultConfig;
import de.velvorio.ms.util.trampolin.TrampolinFragment;
import de.velvorio.ms.util.trampolin.lifecycle.LifecycleEventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static de.velvorio.ms.util.schnipsel.Util.getSignature;
import static de.velvorio.ms.util.schnipsel.enums.SchnipselError.FILE_NOT_READABLE;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.FILE_ON_START;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.PICK_AND_FIND_ON_START;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.PICK_ON_START;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.RESULT_CONFIG;
import static de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder.VIEW_CONFIG;

/**
 * Shows the photo; its buttons find the document, straighten it, rotate it and save a document
 * opened by id. A new document is saved when the host posts an InsertImageIntoDBEvent. State and
 * errors reach the host as SchnipselStateEvent and SchnipselErrorEvent.
 */
public class SchnipselFragment extends TrampolinFragment<FragmentSchnipselBinding, SchnipselModel> {
	/**
	 * Request code checked in onActivityResult, so results of other requests are ignored.
	 */
	private static final int PICK_REQUEST = 1;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_schnipsel;
	}

	@Override
	protected Class<SchnipselModel> getClassOfViewModel() {
		return SchnipselModel.class;
	}

	@Override
	public LifecycleEventBus.LifecycleState registerEventBusOn() {
		// Handed to LifecycleEventBus.register in the base class's onCreate.
		return LifecycleEventBus.LifecycleState.OnCreate;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SchnipselModel model = getViewModel();
		Bundle args = requireArguments();
		// Runs on recreation too; an absent RESULT_CONFIG passes null to the model.
		model.applyResultConfig((ImageResultConfig) args.getSerializable(RESULT_CONFIG));
		SchnipselViewConfig viewConfig = (SchnipselViewConfig) args.getSerializable(VIEW_CONFIG);
		// Without VIEW_CONFIG, setExpectedDocumentRatio is not called at all.
		if (viewConfig != null) {
			model.setExpectedDocumentRatio(viewConfig.documentRatio, viewConfig.forceDocumentRatio);
		}
		// Start actions run only on first creation, so a recreated fragment does not pick or
		// search again.
		if (savedInstanceState == null) {
			// Checked in this order: FILE_ON_START wins over both pick keys, and
			// PICK_AND_FIND_ON_START wins over PICK_ON_START.
			if (args.containsKey(FILE_ON_START)) {
				model.findDocument(new File(args.getString(FILE_ON_START)));
			} else if (args.containsKey(PICK_AND_FIND_ON_START)) {
				pick((PickType) args.getSerializable(PICK_AND_FIND_ON_START), true);
			} else if (args.containsKey(PICK_ON_START)) {
				pick((PickType) args.getSerializable(PICK_ON_START), false);
			}
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		binding.schnipselFind.setOnClickListener(v -> getViewModel().analyzeDocument());
		binding.schnipselTransform.setOnClickListener(v -> getViewModel().transformDocument());
		binding.schnipselRotate.setOnClickListener(v -> getViewModel().rotateImage(RotationDegree.DEGREE_90));
		binding.schnipselSave.setOnClickListener(v -> getViewModel().updateDocument());
	}

	/** Takes a photo or an image of the gallery; find: search the document in it. */
	private void pick(PickType pickType, boolean find) {
		// Kept on the view model, not in the fragment, while the pick activity runs.
		getViewModel().findOnResult = find;
		// The capture intent carries no output URI, and the gallery intent accepts any image type;
		// both use PICK_REQUEST.
		startActivityForResult(pickType == PickType.CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				: new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request or an empty result returns without telling the model.
		if (requestCode != PICK_REQUEST || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (data.getData() != null) {
			// Gallery results come as a content URI; try-with-resources closes the stream, and an
			// IOException leaves bitmap null.
			try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException ignored) {
			}
		} else if (data.getExtras() != null) {
			// A capture without an output URI returns its small picture as a Bitmap under the data
			// extra.
			bitmap = (Bitmap) data.getExtras().get("data");
		}
		// bitmap is null after a failed read or decode, or when the result has neither URI nor
		// extras.
		if (bitmap == null) {
			getViewModel().setSchnipselError(FILE_NOT_READABLE);
		} else {
			getViewModel().findDocument(bitmap);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onInsertImageIntoDB(InsertImageIntoDBEvent event) {
		getViewModel().saveImage(event);
	}

	@BindingAdapter("imageData")
	public static void showImage(ImageView view, @Nullable ImageData imageData) {
		// A missing image or file clears the view rather than leaving the last one shown.
		if (imageData == null || imageData.file == null) {
			view.setImageDrawable(null);
		} else {
			Glide.with(view).load(imageData.file).apply(getSignature(imageData.file)).into(view);
		}
	}
}
