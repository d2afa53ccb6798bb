/*
 * Runs a catalog worker twice through a real WorkManager under Robolectric. Each run has a fresh
 * MockWebServer that serves an info line and the archive in 100-byte blocks. The worker subclass
 * keeps its catalog info and installed file in static fields, because WorkManager creates the
 * worker itself, and the test reads them back. A half archive must end with the failure
 * notification and no install. The whole archive must end complete, with one info request plus one
 * per block, the unpacked bytes installed and the file named with true gone.
 */
package de.bradetor.mobil.commons.sync.catalog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import de.bradetor.mobil.commons.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** An app's catalog worker, enqueued by registerJob and run by WorkManager: a new catalog on the server is fetched block by block, unzipped and installed. */
@RunWith(RobolectricTestRunner.class)
public class BaseCatalogDownloadServiceTest {
	/**
	 * Block size in bytes, used both in the info handed to the worker and in the dispatcher's
	 * slicing.
	 */
	static final int BLOCK = 100;
	/**
	 * Static because WorkManager builds the worker through its public (Context, WorkerParameters)
	 * constructor; each download call replaces it.
	 */
	static MockWebServer server;
	/**
	 * Takes the place of shared preferences. The worker loads and saves through it, and its value
	 * carries over from the first download into the second.
	 */
	static CatalogInfo stored = new CatalogInfo("", 0, 0, 0, 0);
	/**
	 * Stays null until installNewCatalog runs, which is how the test sees that the broken archive
	 * was not installed.
	 */
	static File installed;

	public static class CatalogService extends BaseCatalogDownloadService {
		private final OkHttpClient client = new OkHttpClient();

		public CatalogService(Context context, WorkerParameters params) {
			super(context, params);
		}

		private byte[] get(String path) throws IOException {
			// Blocking call; the whole body is read into memory at once.
			return client.newCall(new Request.Builder().url(server.url(path)).build()).execute().body().bytes();
		}

		@Override protected CatalogInfo loadCatalogInfoFromSharedPrefs() { return stored; }

		@Override protected void saveCatalogInfoToSharedPrefs(CatalogInfo info) { stored = info; }

		@Override protected byte[] queryCatalogBlock(CatalogInfo info) {
			try {
				// Asks for the block at the info's current block index; with BLOCK 100, n=3 gets
				// bytes 300 to 399.
				return get("/block?n=" + info.getCurrentBlock());
			} catch (IOException e) {
				return null;
			}
		}

		@Override protected CatalogInfo queryCatalogInfo() {
			try {
				// The info line is "id,blocks,unpacked". For example, "K7,12,1000" gives id K7, 12
				// blocks of BLOCK bytes, 1000 as the long field and 0 as the last.
				String[] f = new String(get("/info"), StandardCharsets.UTF_8).split(",");
				return new CatalogInfo(f[0], Integer.parseInt(f[1]), BLOCK, Long.parseLong(f[2]), 0);
			} catch (IOException e) {
				// A failed request yields null instead of an exception.
				return null;
			}
		}

		@Override protected File getCatalogDir() { return new File(getApplicationContext().getFilesDir(), "catalog"); }

		@Override protected boolean installNewCatalog() {
			// Records the file named for the stored server id with false, and counts it as
			// installed only if it is not empty.
			installed = getCatalogFile(stored.getServerId(), false);
			return installed.length() > 0;
		}

		@Override protected boolean shouldNotificationPlaySound() { return false; }

		@Override protected boolean shouldNotificationVibrate() { return false; }

		/**
		 * The intent carries the broadcast type's name as extra "type".
		 */
		@Override protected Intent getIntentForNotification(CatalogBroadcastType type) { return new Intent("CATALOG").putExtra("type", type.name()); }
	}

	@Test
	public void downloadsUnzipsAndInstallsNewCatalog() throws Exception {
		byte[] db = new byte[1000];
		new Random(7).nextBytes(db); // does not shrink when zipped
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			zip.putNextEntry(new ZipEntry("catalog.db"));
			zip.write(db);
		}
		byte[] zip = zipped.toByteArray();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage reports mounted, with 1000 blocks in total, 1000 free and 1000
		// available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		Application app = RuntimeEnvironment.getApplication();
		// The platform's part: a validated network, which WorkManager's CONNECTED constraint asks for.
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
		WorkManager.initialize(app, new Configuration.Builder().build()); // the caller's app does this

		// an archive that breaks off inside its entry is not installed
		assertEquals(app.getString(R.string.commons_katalog_download_failure), download(app, "K6", Arrays.copyOf(zip, zip.length / 2), db.length));
		// installNewCatalog was never reached for the broken archive.
		assertNull(installed);

		assertEquals(app.getString(R.string.commons_katalog_download_complete), download(app, "K7", zip, db.length));
		assertTrue(stored.isComplete());
		// Each download uses a fresh server, so the count covers K7 alone: one info request plus
		// one request per block.
		assertEquals(1 + stored.getBlockCount(), server.getRequestCount());
		assertArrayEquals(db, Files.readAllBytes(installed.toPath()));
		// After installation the K7 file named with true no longer exists, while the one named
		// with false holds the unpacked bytes.
		assertFalse(BaseCatalogDownloadService.getCatalogFile(installed.getParentFile(), "K7", true).exists());
	}

	/** Offers the archive as catalog id, lets WorkManager run the worker and returns the text of the notification it leaves. */
	private static String download(Application app, String id, byte[] zip, int unpacked) throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (request.getPath().equals("/info")) {
					// The block count rounds the archive length up to whole blocks: 1150 bytes
					// give (1150 + 99) / 100 = 12.
					return new MockResponse().setBody(id + "," + (zip.length + BLOCK - 1) / BLOCK + "," + unpacked);
				}
				// Every other path is a block request. n times BLOCK is its first byte, and the
				// last block is cut to what remains: 50 bytes in the 1150-byte example.
				int from = Integer.parseInt(request.getRequestUrl().queryParameter("n")) * BLOCK;
				return new MockResponse().setBody(new Buffer().write(zip, from, Math.min(BLOCK, zip.length - from)));
			}
		});
		// The loop below polls the unique work named "CatalogDownloadService" and expects this
		// call to have put it there.
		BaseCatalogDownloadService.registerJob(app, CatalogService.class, false);
		WorkInfo.State state = null;
		// Polls at most 500 times, 10 ms apart. Idling the main looper between polls lets
		// WorkManager's main-thread callbacks run.
		for (int i = 0; i < 500 && state != WorkInfo.State.SUCCEEDED; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CatalogDownloadService").get();
			state = work.get(0).getState();
		}
		server.shutdown();
		assertEquals(WorkInfo.State.SUCCEEDED, state);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// Reads the text extra of the first notification the shadow manager holds.
		return shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString();
	}
}
