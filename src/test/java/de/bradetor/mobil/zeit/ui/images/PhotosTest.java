/*
 * Robolectric tests with native graphics take the current report's photos through the camera and
 * gallery intents, the note screen's grid, the detail pager, the paint editor and deletion. A
 * second test follows a shared image through to its upload in a booking. Each activity is built
 * through controller(), which records it so tearDown can close the ones still alive after
 * FirstStarted's async tasks finish and before SoapServer stops. Pictures are real JPEG files
 * compressed from solid-colour bitmaps, and gallery content is served by registering an input
 * stream for a content Uri with the shadow content resolver. Results are checked against the image
 * table, the decoded image files and the JSON the server received, and await polls a condition
 * while idling the main looper.
 */
package de.bradetor.mobil.zeit.ui.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.image.ImageCursor;
import de.bradetor.mobil.zeit.data.image.ImageQuery;
import de.bradetor.mobil.zeit.data.report.ReportHelper;
import de.bradetor.mobil.zeit.server.SoapServer;
import de.bradetor.mobil.zeit.ui.FirstStarted;
import de.bradetor.mobil.zeit.sync.SyncService;
import de.bradetor.mobil.zeit.ui.initialization.InitActivity;
import de.bradetor.mobil.zeit.ui.reports.NoteActivity;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;
import de.bradetor.mobil.zeit.ui.view.PaintView;
import de.bradetor.mobil.zeit.util.ImgUtil;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.microwave.rt.Query;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Photos of the current report, taken, picked, browsed, captioned, drawn on, deleted, shared in and booked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every controller built through controller(), in build order, so tearDown can close
	 * those the test left running.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	/** What the first-start steps leave behind, then the initial sync as InitActivity runs it. */
	@Before
	public void setUp() throws Exception {
		FirstStarted.reach(app, FirstStarted.sample());
	}

	@After
	public void tearDown() throws Exception {
		// Background tasks are awaited first so none of them touches an activity or the server
		// after it has been closed.
		FirstStarted.awaitAsyncTasks();
		// Activities already destroyed are skipped, such as the note screen the first test
		// destroys itself.
		for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.close();
		SoapServer.stop();
	}

	@Test
	public void photosAreTakenPickedShownCaptionedDrawnOnAndDeleted() throws Exception {
		// The bottom layout opens the note screen; pausing and stopping the overview puts it in
		// the background while the note screen is on top.
		ActivityController<ReportOverviewActivity> mainController = controller(ReportOverviewActivity.class, new Intent(app, ReportOverviewActivity.class));
		ReportOverviewActivity main = mainController.get();
		main.findViewById(R.id.layout_bottom).performClick();
		mainController.pause().stop();
		ActivityController<NoteActivity> noteController = controller(NoteActivity.class, shadowOf(main).getNextStartedActivity());
		NoteActivity note = noteController.get();

		// the camera app writes the picture where it was asked to
		note.findViewById(R.id.btn_take_photo).performClick();
		// The take-photo button starts a capture intent for a result, and its EXTRA_OUTPUT Uri is
		// where the app expects the picture file.
		IntentForResult camera = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A white 400 by 300 picture is compressed as JPEG at quality 90 straight into that Uri
		// through the content resolver.
		try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			picture(Color.WHITE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries null data, so the picture can reach the app only through the output
		// Uri it named.
		shadowOf(note).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// the gallery answers with a content Uri of its own
		note.findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult gallery = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The gallery result is a content Uri of its own that serves a blue picture.
		shadowOf(note).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPicture(7, Color.BLUE)));
		GridView grid = note.findViewById(R.id.grd_photos);
		await(() -> grid.getCount() == 2);
		// The camera photo is first in the grid and the gallery photo second, and their item ids
		// tell them apart in the rest of the test.
		long cameraId = grid.getItemIdAtPosition(0), galleryId = grid.getItemIdAtPosition(1);
		// Decoding the app's own file for the gallery image gives a strongly blue pixel at (10,
		// 10), so the picked content was stored in that file.
		assertTrue(Color.blue(pixel(galleryId, 10, 10)) > 200);
		// back on the main screen
		noteController.pause().stop().destroy();
		// Destroying the note screen and restarting and resuming the overview brings it back to
		// the front, where the count and thumbnails are then awaited.
		mainController.restart().resume();
		TextView count = main.findViewById(R.id.txt_photos);
		await(() -> "2".equals(count.getText().toString()));
		// With two photos the second thumbnail slot is shown and the third stays hidden.
		assertEquals(View.VISIBLE, thumb(main, R.id.img2).getVisibility());
		assertEquals(View.GONE, thumb(main, R.id.img3).getVisibility());

		// browse from the tapped thumbnail, caption it
		main.findViewById(R.id.layout_bottom).performClick();
		mainController.pause().stop();
		note = start(NoteActivity.class, shadowOf(main).getNextStartedActivity());
		GridView photos = note.findViewById(R.id.grd_photos);
		await(() -> photos.getCount() == 2);
		// Position 0 and the camera photo's id together select the first photo, and the detail
		// screen opens on it.
		photos.performItemClick(null, 0, cameraId);
		ActivityController<ImageDetailActivity> detailController = controller(ImageDetailActivity.class, shadowOf(note).getNextStartedActivity());
		ImageDetailActivity detail = detailController.get();
		ViewPager pager = detail.findViewById(R.id.viewpager_images);
		await(() -> pager.getAdapter().getCount() == 2);
		EditText caption = page(detail, cameraId).getView().findViewById(R.id.etx_description);
		caption.setText("Dachrinne links");
		// Pausing and resuming the detail screen is what stores the caption, since the row is read
		// right afterwards with no wait.
		detailController.pause().resume();
		ImageCursor captioned = ImageQuery.byId(cameraId).execute(app);
		assertTrue(captioned.moveToFirst());
		assertEquals("Dachrinne links", captioned.getCaption());
		captioned.close();

		// draw a red line across it and save
		assertTrue(shadowOf(detail).clickMenuItem(R.id.actionbar_paint));
		Intent paint = shadowOf(detail).getNextStartedActivity();
		ImageEditActivity edit = start(ImageEditActivity.class, paint);
		PaintView paintView = edit.findViewById(R.id.paint_view);
		// The stroke runs at half the view's height from x = 0 to its full width in 10 px moves,
		// sent as touch events dispatched to the view.
		float y = paintView.getHeight() / 2f;
		touch(paintView, MotionEvent.ACTION_DOWN, 0, y);
		for (int x = 10; x <= paintView.getWidth(); x += 10) touch(paintView, MotionEvent.ACTION_MOVE, x, y);
		touch(paintView, MotionEvent.ACTION_UP, paintView.getWidth(), y);
		assertTrue(shadowOf(edit).clickMenuItem(R.id.actionbar_save));
		assertTrue(edit.isFinishing());
		// At (200, 150), the middle of the 400 by 300 photo, the pixel must read strongly red with
		// little green, so the stroke was saved into the image file.
		int drawn = pixel(cameraId, 200, 150);
		assertTrue(Color.red(drawn) > 200 && Color.green(drawn) < 80);
		// The editor's result is handed to the detail screen by hand, and the pager still shows
		// both photos afterwards.
		shadowOf(detail).receiveResult(paint, Activity.RESULT_OK, null);
		await(() -> pager.getAdapter().getCount() == 2);

		// delete the other one
		pager.setCurrentItem(1, false);
		idle();
		assertTrue(shadowOf(detail).clickMenuItem(R.id.actionbar_delete));
		// The gallery photo's row is gone immediately after the menu item is clicked.
		assertEquals(0, rows(ImageQuery.byId(galleryId)));
		mainController.restart().resume();
		await(() -> "1".equals(count.getText().toString()));
		assertEquals(View.GONE, thumb(main, R.id.img2).getVisibility());
	}

	@Test
	public void sharedPhotoArrivesAndIsUploadedWithTheBooking() throws Exception {
		ReportOverviewActivity main = start(ReportOverviewActivity.class, new Intent(app, ReportOverviewActivity.class));
		long report = ReportHelper.getReportId(app);

		Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, galleryPicture(8, Color.GREEN));
		// Resolving the share intent checks that ImageReceiverActivity is the first activity
		// matched for an image/jpeg ACTION_SEND.
		assertEquals(ImageReceiverActivity.class.getName(), app.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);
		ImageReceiverActivity receiver = start(ImageReceiverActivity.class, share);
		assertEquals(1, ((GridView) receiver.findViewById(R.id.grid_preview)).getCount());
		TextView count = main.findViewById(R.id.txt_photos);
		// The overview stays resumed the whole time and picks up the shared photo without any
		// lifecycle call.
		await(() -> "1".equals(count.getText().toString()));
		assertEquals(View.VISIBLE, thumb(main, R.id.img1).getVisibility());
		ImageCursor image = ImageQuery.byReportId(report).execute(app);
		assertTrue(image.moveToFirst());
		long id = image.getId();
		image.close();

		// report text and project as their choosers leave them, then "Buchen"; the sync job runs as the platform starts it
		ReportHelper.getReportEditor(app).setProjectServerId("K1").setReportTextServerId("1").commit(app);
		idle();
		main.findViewById(R.id.btn_report).performClick();
		// A minute of main-looper time lets the booking schedule its sync; the started service is
		// only recorded, so it is built and given one start command here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
		// The upload is done once the received JSON mentions "dokumente", and only then is it
		// parsed.
		await(() -> SoapServer.received().contains("dokumente"));
		JsonObject doc = new JsonParser().parse(SoapServer.received()).getAsJsonObject().getAsJsonArray("bookings").get(0).getAsJsonObject().getAsJsonObject("dokumente");
		// The document name is the image id plus ".jpg", e.g. id 5 gives "5.jpg".
		assertEquals(id + ".jpg", doc.get("name").getAsString());
		assertFalse(doc.get("content").getAsString().isEmpty());
		// After the upload the image row is removed, and then its file is checked to be gone as
		// well.
		await(() -> rows(ImageQuery.byReportId(report)) == 0);
		assertFalse(ImgUtil.getFileWithId(id).exists());
	}

	private <A extends Activity> A start(Class<A> type, Intent intent) {
		return controller(type, intent).get();
	}

	/**
	 * setup() takes the activity through create, start and resume, and the idle after it runs any
	 * work posted on the main looper.
	 */
	private <A extends Activity> ActivityController<A> controller(Class<A> type, Intent intent) {
		ActivityController<A> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		controller.setup();
		idle();
		return controller;
	}

	private static Bitmap picture(int color) {
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** A picture as a gallery app serves it, under a content Uri of its own. */
	private Uri galleryPicture(int n, int color) throws Exception {
		// The cache file name and the Uri both end in n, so two pictures in one test do not
		// overwrite each other.
		File file = new File(app.getCacheDir(), "gallery" + n + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri uri = Uri.parse("content://media/external/images/media/" + n);
		// Every open of the Uri gets a fresh stream on the file, so it can be read more than once;
		// a failure to open is rethrown unchecked because the supplier cannot throw checked
		// exceptions.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return uri;
	}

	private static int pixel(long imageId, int x, int y) {
		// The whole stored file is decoded on each call, so x and y must lie inside the 400 by 300
		// picture.
		return BitmapFactory.decodeFile(ImgUtil.getFileWithId(imageId).getPath()).getPixel(x, y);
	}

	private int rows(Query<ImageCursor> query) {
		// try-with-resources closes the cursor even when getCount throws.
		try (ImageCursor c = query.execute(app)) {
			return c.getCount();
		}
	}

	private static View thumb(Activity main, int slot) {
		// The parent of the slot's img_squared view is the element whose visibility the tests
		// check.
		return (View) main.findViewById(slot).findViewById(R.id.img_squared).getParent();
	}

	private static ImageFragment page(ImageDetailActivity detail, long id) {
		// Only fragments the pager has already created are found, which is why the pager's count
		// is awaited before this is called.
		for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
			if (f instanceof ImageFragment && ((ImageFragment) f).getImage().getId() == id) return (ImageFragment) f;
		}
		throw new AssertionError("no page for " + id);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, and metaState 0 means no modifier keys.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 1000 times with a 10 ms sleep and a main-looper idle between checks, about
		// ten seconds plus idle time.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		// The final assertion turns a timeout into a test failure instead of returning silently.
		assertTrue(condition.getAsBoolean());
	}
}
