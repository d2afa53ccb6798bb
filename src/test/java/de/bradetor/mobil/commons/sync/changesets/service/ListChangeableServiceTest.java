/*
 * Records four changes for one subject through GetChangesetService and finishes them at timestamp
 * 1000. It then runs a ListChangeableService subclass against an in-memory Room database and a
 * MockWebServer that returns a customer named after each requested uuid. Rows k2 and k3 are seeded
 * with the name "alt". The test checks that k1 is inserted, k3 takes the server's name and k2,
 * whose delete follows its update, is removed. Afterwards the subject's changesets must be used up
 * and the last timestamp kept.
 */
package de.bradetor.mobil.commons.sync.changesets.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;

import de.bradetor.mobil.commons.sync.changesets.Change;
import de.bradetor.mobil.commons.sync.changesets.ChangeType;
import de.bradetor.mobil.commons.sync.changesets.ChangesetStorage;
import de.bradetor.mobil.commons.sync.changesets.GetChangesetService;
import de.bradetor.mobil.commons.sync.changesets.database.dao.BaseCrudDao;
import de.bradetor.mobil.commons.sync.changesets.database.model.BaseEntity;
import de.bradetor.mobil.commons.sync.changesets.database.repository.BaseRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.JvmClassMappingKt;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * An app records the changes the server announces as changeset CSV files, then its list service
 * fetches the changed customers and drops the deleted ones from its table.
 */
@RunWith(RobolectricTestRunner.class)
public class ListChangeableServiceTest {
	/**
	 * Single subject under which all changes are recorded and synced.
	 */
	enum Subject { KUNDE }

	/**
	 * Gson reads and writes these two fields by name, both in the dispatcher and in the converter.
	 */
	public static class Kunde implements BaseEntity {
		String uuid;
		String name;

		@Override public String getUuid() { return uuid; }

		@Override public void setUuid(String uuid) { this.uuid = uuid; }
	}

	interface KundenApi {
		@GET("kunden")
		Call<List<Kunde>> get(@Query("uuid") List<String> uuids);
	}

	/**
	 * Room finds its implementation by name as ListChangeableServiceTest_Db_Impl in the same
	 * package.
	 */
	public abstract static class Db extends RoomDatabase {
	}

	/** The app's Room DAO for Kunde, as Room would generate it. */
	static class KundeDao implements BaseCrudDao<Kunde> {
		final SupportSQLiteDatabase db;

		/**
		 * Every statement goes straight to the writable database of the given Room instance.
		 */
		KundeDao(RoomDatabase room) {
			db = room.getOpenHelper().getWritableDatabase();
		}

		/**
		 * SimpleSQLiteQuery binds the arguments in order to placeholders 1 to n of the compiled
		 * statement; the result is the number of rows changed.
		 */
		private int execute(String sql, Object... args) {
			SupportSQLiteStatement statement = db.compileStatement(sql);
			new SimpleSQLiteQuery(sql, args).bindTo(statement);
			return statement.executeUpdateDelete();
		}

		@Override public long insert(Kunde value) {
			SupportSQLiteStatement statement = db.compileStatement("INSERT INTO Kunde (uuid, name) VALUES (?, ?)");
			// The SQL text of this query is unused; it only binds uuid and name to the two
			// placeholders. executeInsert returns the new row id.
			new SimpleSQLiteQuery("", new Object[]{value.uuid, value.name}).bindTo(statement);
			return statement.executeInsert();
		}

		/**
		 * Matches by uuid, so a customer without a row changes 0 rows.
		 */
		@Override public int updateRow(Kunde value) { return execute("UPDATE Kunde SET name = ? WHERE uuid = ?", value.name, value.uuid); }

		@Override public int rawUpdateOrDelete(SimpleSQLiteQuery query) { return execute(query.getSql()); }

		/**
		 * LiveData holding the row as read at call time; it does not follow later changes.
		 */
		@Override public LiveData<Kunde> get(String uuid) { return new MutableLiveData<>(getBlocking(uuid)); }

		@Override public Kunde getBlocking(String uuid) {
			try (android.database.Cursor c = db.query("SELECT uuid, name FROM Kunde WHERE uuid = ?", new Object[]{uuid})) {
				// Null for an unknown uuid, which the final assertion on k2 relies on.
				if (!c.moveToFirst()) return null;
				Kunde kunde = new Kunde();
				kunde.uuid = c.getString(0);
				kunde.name = c.getString(1);
				return kunde;
			}
		}

		@Override public int deleteBlocking(String uuid) { return execute("DELETE FROM Kunde WHERE uuid = ?", uuid); }
	}

	static class KundenService extends ListChangeableService<Kunde, Kunde, Subject> {
		final KundenApi api;

		KundenService(RoomDatabase db, ChangesetStorage<Subject> storage, BaseRepository<Kunde> repository, KundenApi api) {
			// The service gets its own lock and handles only the KUNDE subject.
			super(db, storage, repository, new ReentrantLock(), Subject.KUNDE);
			this.api = api;
		}

		@Override protected Call<?> newCall(List<String> requestedUuids) { return api.get(requestedUuids); }

		/**
		 * A change counts as applied when save returns a non-empty result.
		 */
		@Override protected boolean processAddOrUpdate(Kunde dto, BaseRepository<Kunde> repository) { return !repository.save(dto).isEmpty(); }
	}

	@Test
	public void changesetIsMergedIntoTheList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ChangesetStorage<Subject> storage = new ChangesetStorage<>(app);
		GetChangesetService<Subject> changes = new GetChangesetService<>(app, storage, Subject::values);
		changes.addChange(new Change<>(Subject.KUNDE, "k1", ChangeType.UPDATE));
		changes.addChange(new Change<>(Subject.KUNDE, "k2", ChangeType.UPDATE));
		changes.addChange(new Change<>(Subject.KUNDE, "k3", ChangeType.UPDATE));
		changes.addChange(new Change<>(Subject.KUNDE, "k2", ChangeType.DELETE));
		// finish must report true and record 1000 as the timestamp that the last assertion expects
		// to survive the sync.
		assertTrue(changes.finish(1000L));

		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				List<Kunde> found = new ArrayList<>();
				// One customer per uuid query parameter, named "Kunde " plus the uuid, so any
				// requested uuid gets an answer.
				for (String uuid : request.getRequestUrl().queryParameterValues("uuid")) {
					Kunde kunde = new Kunde();
					kunde.uuid = uuid;
					kunde.name = "Kunde " + uuid;
					found.add(kunde);
				}
				return new MockResponse().setBody(new Gson().toJson(found));
			}
		});
		// Retrofit has no built-in converter for List<Kunde>; this factory decodes every response
		// body with Gson into the declared return type.
		KundenApi api = new Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(new Converter.Factory() {
			@Override
			public Converter<okhttp3.ResponseBody, ?> responseBodyConverter(java.lang.reflect.Type type, java.lang.annotation.Annotation[] annotations, Retrofit retrofit) {
				return body -> new Gson().fromJson(body.charStream(), type);
			}
		}).build().create(KundenApi.class);
		// allowMainThreadQueries lets the DAO and the service query from the test thread.
		Db db = Room.inMemoryDatabaseBuilder(app, Db.class).allowMainThreadQueries().build();
		KundeDao dao = new KundeDao(db);
		BaseRepository<Kunde> repository = new BaseRepository<>(dao, JvmClassMappingKt.getKotlinClass(Kunde.class));
		Kunde old = new Kunde();
		old.uuid = "k2";
		old.name = "alt";
		// The same object is saved twice with its uuid changed in between; each save writes a row
		// at once, so k2 and k3 both start as "alt".
		repository.save(old);
		old.uuid = "k3";
		repository.save(old);

		ListChangeableService.ChangeResult result = new KundenService(db, storage, repository, api).sync(0);
		server.shutdown();

		assertTrue(result.getSuccess());
		assertEquals(2, result.getIndex());
		assertEquals("Kunde k1", repository.getBlocking("k1").name);
		assertEquals("Kunde k3", repository.getBlocking("k3").name);
		assertNull(repository.getBlocking("k2"));
		// After a successful sync no changeset for KUNDE is left in the storage.
		assertTrue(storage.getChangesetsForType(Subject.KUNDE).isEmpty());
		assertEquals(1000L, changes.getLastTimestamp());
	}
}
