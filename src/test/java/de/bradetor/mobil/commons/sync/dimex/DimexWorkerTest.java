/*
 * Runs the DMS DownloadWorker and then the UploadWorker directly, without WorkManager, against a
 * MockWebServer that plays the file service for a 600000-byte random file. Downloads come in
 * 250000-byte chunks with per-chunk and whole-file MD5 headers, and chunk 1 is cut short once.
 * Uploads are accepted only in order, with matching chunk checksums and a matching whole-file
 * checksum on the last chunk. Collaborators are bound through Trampolin.jump, with the DMSEntry
 * table kept in a map behind a proxy DAO.
 */
package de.bradetor.mobil.commons.sync.dimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import de.bradetor.mobil.commons.database.dao.DMSEntryDao;
import de.bradetor.mobil.commons.database.model.DMSEntry;
import de.bradetor.mobil.commons.sync.SyncState;
import de.bradetor.mobil.commons.utils.PDSCrashManager;
import de.velvorio.ms.util.schnipsel.database.DocumentRepository;
import de.velvorio.ms.util.trampolin.Trampolin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import retrofit2.Call;
import toothpick.config.Module;

/**
 * An app's DMS document is downloaded in chunks (a corrupted chunk is fetched again), then sent back
 * in chunks to the DMS file service, which checks every chunk and the whole file.
 */
@RunWith(RobolectricTestRunner.class)
public class DimexWorkerTest {
	/**
	 * Download chunk size: 600000 bytes give (600000 + 249999) / 250000 = 3 chunks, covering bytes
	 * 0 to 249999, 250000 to 499999 and 500000 to 599999.
	 */
	static final int SERVER_CHUNK = 250000;
	final byte[] file = new byte[600000];
	/**
	 * Bytes accepted so far on the upload side; its size is the offset where the next chunk must
	 * begin.
	 */
	final ByteArrayOutputStream uploaded = new ByteArrayOutputStream();
	/**
	 * Makes only the first request for chunk 1 arrive broken.
	 */
	boolean corruptOnce = true;

	static String md5(byte[] bytes) throws Exception {
		// Sign 1 makes BigInteger read the digest as positive, and %032x pads leading zeros so the
		// hex string always has 32 digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	/** The DMS file service: chunks of the stored file out, checked chunks in. */
	MockResponse serve(RecordedRequest request) throws Exception {
		if (request.getMethod().equals("GET")) {
			int chunk = Integer.parseInt(request.getRequestUrl().queryParameter("chunk"));
			byte[] part = Arrays.copyOfRange(file, chunk * SERVER_CHUNK, Math.min(file.length, (chunk + 1) * SERVER_CHUNK));
			// The headers are computed from the full chunk before any cutting, so a cut chunk no
			// longer matches its chunkChecksum.
			MockResponse response = new MockResponse().setHeader("chunk", chunk).setHeader("totalChunks", (file.length + SERVER_CHUNK - 1) / SERVER_CHUNK)
					.setHeader("chunkChecksum", md5(part)).setHeader("checksum", md5(file));
			if (chunk == 1 && corruptOnce) {
				corruptOnce = false;
				// Drops the last byte, so 249999 bytes arrive against the checksum of 250000.
				part = Arrays.copyOf(part, part.length - 1);
			}
			return response.setBody(new Buffer().write(part));
		}
		byte[] part = request.getBody().readByteArray();
		int chunk = Integer.parseInt(request.getHeader("chunk"));
		// Rejects with 400 unless the request is a POST, its MD5 matches chunkChecksum and the
		// chunk index times 262144 equals the bytes received so far: chunk 2 is taken only after
		// 524288 bytes.
		if (!request.getMethod().equals("POST") || !md5(part).equals(request.getHeader("chunkChecksum")) || chunk * 262144 != uploaded.size()) {
			return new MockResponse().setResponseCode(400);
		}
		uploaded.write(part);
		boolean last = chunk + 1 == Integer.parseInt(request.getHeader("totalChunks"));
		// Only on the last chunk, where chunk + 1 equals totalChunks, is the MD5 of everything
		// uploaded also compared with checksum.
		return new MockResponse().setResponseCode(last && !md5(uploaded.toByteArray()).equals(request.getHeader("checksum")) ? 400 : 200);
	}

	/**
	 * Keeps the download and upload states in fields, records the entry reported as synced, and
	 * declines both resending and use of a photo file.
	 */
	static class Dimex implements DimexComponent {
		final String url;
		DMSDownloadState download;
		DMSUploadState upload;
		DMSEntry synced;

		Dimex(String url) { this.url = url; }

		@Override public String getDimexUrl() { return url; }
		@Override public String getMonteurId() { return "M1"; }
		@Override public DMSDownloadState getDmsDownloadState() { return download; }
		@Override public void setDmsDownloadState(DMSDownloadState state) { download = state; }
		@Override public DMSUploadState getDmsUploadState() { return upload; }
		@Override public void setDmsUploadState(DMSUploadState state) { upload = state; }
		@Override public void removeDmsDownloadState() { download = null; }
		@Override public void removeDmsUploadState() { upload = null; }
		@Override public boolean useDmsPhotoFileOnSuccess(DMSEntry document) { return false; }
		@Override public void notifySyncSuccess(DMSEntry dmsEntry) { synced = dmsEntry; }
		@Override public void notifySyncFailure(DMSEntry dmsEntry) { }
		@Override public boolean canResendDMSEntry() { return false; }
		@Override public Call<?> resendDMSEntry(DMSEntry dmsEntry) { return null; }
	}

	/** The app's DMSEntry table, keyed by storageUuid, behind its Room DAO. */
	static DMSEntryDao dao(Map<String, DMSEntry> table) {
		// The proxy answers two methods only; any other DAO call throws
		// UnsupportedOperationException with that method's name.
		return (DMSEntryDao) Proxy.newProxyInstance(DMSEntryDao.class.getClassLoader(), new Class[]{DMSEntryDao.class}, (proxy, method, args) -> {
			if (method.getName().equals("updateDocumentBlocking")) {
				DMSEntry entry = (DMSEntry) args[0];
				// Stores the entry under its storageUuid and returns 0 for a new key, 1 when it
				// replaced an entry.
				return table.put(entry.getStorageUuid(), entry) == null ? 0 : 1;
			}
			if (method.getName().equals("getBlocking") && args[0] instanceof SupportSQLiteQuery) {
				Object[] key = new Object[1];
				((SupportSQLiteQuery) args[0]).bindTo((SupportSQLiteProgram) Proxy.newProxyInstance(SupportSQLiteProgram.class.getClassLoader(),
						new Class[]{SupportSQLiteProgram.class}, (p, m, a) -> m.getName().equals("bindString") ? key[0] = a[1] : null));
				return table.get(key[0]);
			}
			throw new UnsupportedOperationException(method.getName());
		});
	}

	static WorkerParameters params(Data input) {
		// Runnable::run as the executor runs tasks inline on the calling thread; the remaining
		// collaborators are null, as the workers are only called through doWork here.
		return new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
	}

	@Test
	public void downloadsInCheckedChunksAndUploadsAgain() throws Exception {
		// The fixed seed 7 fills the file with the same bytes on every run.
		new Random(7).nextBytes(file);
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				try {
					return serve(request);
				} catch (Exception e) {
					// Any exception inside serve turns into a 500 response.
					return new MockResponse().setResponseCode(500);
				}
			}
		});
		Application app = RuntimeEnvironment.getApplication();
		Map<String, DMSEntry> table = new HashMap<>();
		DMSEntryDao dao = dao(table);
		Dimex dimex = new Dimex(server.url("/dimex").toString());
		// Binds the HTTP client, the Dimex component, the proxy DAO, a crash manager and a
		// document repository over the same DAO in the module given to Trampolin.jump.
		Trampolin.jump(app, new Module() {{
			bind(OkHttpClient.class).toInstance(new OkHttpClient());
			bind(DimexComponent.class).toInstance(dimex);
			bind(DMSEntryDao.class).toInstance(dao);
			bind(PDSCrashManager.class).toInstance(new PDSCrashManager(null));
			bind(DocumentRepository.class).toInstance(new DocumentRepository<DMSEntry, String>(app, dao, "DMSEntry", "storageUuid") {
				@Override protected DMSEntry createNewModel() { return new DMSEntry(); }
			});
		}});
		DMSEntry entry = new DMSEntry();
		entry.setStorageUuid("S1");
		entry.setDmsUUID("D1");
		entry.setServerFilename("plan.pdf");
		// The only row in the table, stored under S1 with the DMS uuid and server filename that
		// the download input refers to.
		table.put("S1", entry);

		Data download = new Data.Builder().putString("dmsUuid", "D1").putString("storageUuid", "S1").build();
		assertEquals(ListenableWorker.Result.success(), new DownloadWorker(app, params(download)).doWork());
		File saved = new File(app.getFilesDir(), "dokumente/S1/D1.pdf");
		// The saved file must equal the served bytes even though chunk 1 first arrived broken.
		assertArrayEquals(file, Files.readAllBytes(saved.toPath()));
		assertEquals(SyncState.SYNCED, table.get("S1").getSyncData().getState());
		assertNull(dimex.download);
		// corruptOnce being false proves the broken copy of chunk 1 was served, so the matching
		// file shows the chunk was fetched again.
		assertFalse(corruptOnce);

		// Marked new so the test can see the upload clear the flag.
		entry.setNew(true);
		// The upload reads the file the download has just saved.
		Data upload = new Data.Builder().putString("uuid", entry.getUuid()).putString("storageUuid", "S1")
				.putString("filetransferUuid", "F1").putString("filePath", saved.getPath()).build();
		assertEquals(ListenableWorker.Result.success(), new UploadWorker(app, params(upload)).doWork());
		server.shutdown();

		// The upload side holds the whole file, so every chunk passed the order and checksum
		// checks.
		assertArrayEquals(file, uploaded.toByteArray());
		assertTrue(table.get("S1").getRecentlyUploadedByClient());
		assertFalse(table.get("S1").isNew());
		assertEquals(entry, dimex.synced);
		// A successful upload leaves no upload state behind in the component.
		assertNull(dimex.upload);
	}
}
