/*
 * Runs the document detection end to end on a synthetic photo. A Trampolin module supplies a
 * DocumentRepository backed by an in-memory DAO, and the fragment built for the photo file
 * analyzes it. A click on the transform view straightens the page, and an InsertImageIntoDBEvent
 * on the default EventBus saves it as a row. Between steps, await pumps the main looper until the
 * model's currentState reaches the next state. The saved image is checked for the page's ratio,
 * its size and its brightness near the corners, and a file that does not exist must report
 * FILE_NOT_READABLE.
 */
package de.velvorio.ms.util.schnipsel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import de.velvorio.ms.util.schnipsel.database.Document;
import de.velvorio.ms.util.schnipsel.database.DocumentDao;
import de.velvorio.ms.util.schnipsel.database.DocumentRepository;
import de.velvorio.ms.util.schnipsel.enums.SchnipselError;
import de.velvorio.ms.util.schnipsel.enums.SchnipselState;
import de.velvorio.ms.util.schnipsel.events.schnipsel.InsertImageIntoDBEvent;
import de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragment;
import de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselFragmentBuilder;
import de.velvorio.ms.util.schnipsel.view.dokumenterkennung.SchnipselModel;
import de.velvorio.ms.util.trampolin.Trampolin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import toothpick.config.Module;

/**
 * A host app's use of the document detection: it gives its document store, opens the fragment on
 * a photo, lets it straighten the page found and has it saved as a new document.
 */
@RunWith(RobolectricTestRunner.class)
public class SchnipselTest {
	/**
	 * The smallest Document the repository needs; its key is the id that PageDao assigns on
	 * insert.
	 */
	static class Page extends Document<Long> {
		long id;

		@Override
		public Long getPrimaryKey() {
			return id;
		}
	}

	/** The host's DAO, a list in place of a table. */
	static class PageDao implements DocumentDao<Page> {
		final List<Page> rows = new ArrayList<>();

		/**
		 * Insert writes the row count after adding as the new id, so the first page saved gets id
		 * 1.
		 */
		@Override public Long insertDocumentBlocking(Page page) { rows.add(page); return page.id = rows.size(); }
		/**
		 * Update changes nothing; it reports 1 row when Page.equals finds the page in the list,
		 * and 0 otherwise.
		 */
		@Override public int updateDocumentBlocking(Page page) { return rows.contains(page) ? 1 : 0; }
		@Override public void deleteDocumentBlocking(Page page) { rows.remove(page); }
		/**
		 * The query methods throw, so the test fails at once if saving reads through a query.
		 */
		@Override public Page getBlocking(SupportSQLiteQuery query) { throw new UnsupportedOperationException(); }
		@Override public List<Page> getListBlocking(SupportSQLiteQuery query) { throw new UnsupportedOperationException(); }
		@Override public LiveData<Page> get(SupportSQLiteQuery query) { throw new UnsupportedOperationException(); }
		@Override public LiveData<List<Page>> getList(SupportSQLiteQuery query) { throw new UnsupportedOperationException(); }
	}

	@Test
	public void findsStraightensAndSavesTheDocument() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PageDao dao = new PageDao();
		// Registered before the fragment exists; the anonymous module binds the repository class
		// to this one instance.
		Trampolin.jump(app, new Module() {{
			bind(DocumentRepository.class).toInstance(new DocumentRepository<Page, Long>(app, dao, "Page", "id") {
				// Gives the repository a fresh Page to fill for each new document.
				@Override protected Page createNewModel() { return new Page(); }
			});
		}});
		// A DIN page of 300 x 424 pixels, turned by 20 degrees, on a dark table.
		BufferedImage photo = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = photo.createGraphics();
		g.setColor(new Color(40, 40, 40));
		g.fillRect(0, 0, 800, 600);
		// Rotating about the image centre (400, 300) turns the rectangle drawn next. That
		// rectangle spans 250..550 by 88..512, so it is centred on the same point. Turned by 20
		// degrees its extent is about 186..614 by 50..550, which stays inside the 800 x 600 frame.
		g.rotate(Math.toRadians(20), 400, 300);
		g.setColor(new Color(235, 235, 225));
		// 424 / 300 is about 1.413, close to the 1 : sqrt 2 ratio that the saved image is checked
		// for.
		g.fillRect(250, 88, 300, 424);
		File photoFile = new File(app.getCacheDir(), "photo.jpg");
		ImageIO.write(photo, "jpg", photoFile);
		// setup() takes the activity through create, start and resume, so the fragment can be
		// committed to it at once.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

		SchnipselFragment fragment = new SchnipselFragmentBuilder().findDocumentInFile(photoFile).build();
		// commitNow attaches the fragment synchronously, so the fragment has its view and model
		// when the next lines read them.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		SchnipselModel<Long> model = fragment.getViewModel();
		await(model, SchnipselState.ANALYZED);
		assertEquals(SchnipselError.NONE, model.schnipselError.get());
		// The analysis must have found exactly four corner points for the page.
		assertEquals(4, model.imageData.get().points.length);
		fragment.requireView().findViewById(R.id.schnipsel_transform).performClick();
		await(model, SchnipselState.TRANSFORMED);
		// The save is requested by posting to the default EventBus rather than by calling the
		// fragment.
		EventBus.getDefault().post(new InsertImageIntoDBEvent("Seite 1", "Lieferschein", "auftrag-7"));
		await(model, SchnipselState.SAVED);

		assertEquals(1, dao.rows.size());
		BufferedImage saved = ImageIO.read(dao.rows.get(0).getPhotoFile());
		assertNotNull(saved);
		// height / width must be about 1.414 within 0.02, so the page came out upright and not
		// turned to landscape.
		assertEquals(Math.sqrt(2), saved.getHeight() / (double) saved.getWidth(), 0.02);
		// The height may differ from the drawn 424 by 5 percent, about 21 pixels, which allows 403
		// to 445.
		assertEquals(424, saved.getHeight(), 424 * 0.05);
		int w = saved.getWidth(), h = saved.getHeight();
		// Checks the centre and four points set in by 5 percent from each corner. If the crop had
		// kept some table or the page were still turned, the dark table would show at one of them.
		for (int[] p : new int[][]{{w / 2, h / 2}, {w / 20, h / 20}, {w - w / 20, h / 20}, {w / 20, h - h / 20}, {w - w / 20, h - h / 20}}) {
			// & 0xff takes the blue channel, which is 225 for the page and 40 for the table; 180
			// separates the two with room for JPEG noise.
			assertTrue("page, not table, at " + p[0] + "," + p[1], (saved.getRGB(p[0], p[1]) & 0xff) > 180);
		}

		// A file that was never written, used to exercise the error path with the same builder.
		SchnipselFragment unreadable = new SchnipselFragmentBuilder().findDocumentInFile(new File(app.getCacheDir(), "missing.jpg")).build();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, unreadable).commitNow();
		// Checked right after commitNow, without await.
		assertEquals(SchnipselError.FILE_NOT_READABLE, unreadable.getViewModel().schnipselError.get());
	}

	/**
	 * Idles the main looper and sleeps 10 ms, up to 2000 times (about 20 s), while the state
	 * differs from the one wanted. The final assert reports the state actually reached if the wait
	 * ran out.
	 */
	private static void await(SchnipselModel model, SchnipselState state) throws InterruptedException {
		for (int i = 0; i < 2000 && model.currentState.get() != state; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(state, model.currentState.get());
	}
}
