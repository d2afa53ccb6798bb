/*
 * Toothpick module that binds DocumentRepository to the implementation class passed to its
 * constructor. The nested PhotoRepositoryNoOp variant binds a repository and DAO whose methods log
 * an error and return null, zero or an empty key, so the app can run without a working store.
 */
package de.velvorio.ms.util.schnipsel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import de.velvorio.ms.util.schnipsel.database.Document;
import de.velvorio.ms.util.schnipsel.database.DocumentDao;
import de.velvorio.ms.util.schnipsel.database.DocumentRepository;

import java.util.List;

import javax.inject.Inject;

public class SchnipselModule extends toothpick.config.Module {
	public SchnipselModule(Class<? extends DocumentRepository> photoRepository) {
		// Every injection of DocumentRepository then receives an instance of the given class.
		bind(DocumentRepository.class).to(photoRepository);
	}

	public static class PhotoRepositoryNoOp extends SchnipselModule {
		public PhotoRepositoryNoOp() {
			super(SchnipselNonOperationalFotoRepository.class);
			// The DAO is bound too, because the no-op repository's constructor asks for a
			// DocumentDao.
			bind(DocumentDao.class).to(SchnipselNonOperationalDocumentDao.class);
		}

		public static void warnDeveloper() {
			// Called from each no-op method so every use shows up in the log.
			Log.e("SCHNIPSEL", "NON OPERATIONAL REPOSITORY IN USE");
		}

		static class NonOperationalDocument extends Document<String> {
			@Override
			public String getPrimaryKey() {
				warnDeveloper();
				// The empty key is returned only after the warning is logged.
				return "";
			}
		}

		static class SchnipselNonOperationalFotoRepository extends DocumentRepository {

			@Inject
			protected SchnipselNonOperationalFotoRepository(Application application, DocumentDao dao) {
				// Both trailing arguments are the fixed text "noop".
				super(application, dao, "noop", "noop");
			}

			@Override
			protected Document createNewModel() {
				return new NonOperationalDocument();
			}
		}

		/**
		 * Every query method returns null and every write reports nothing done: a null id, 0 rows
		 * updated.
		 */
		static class SchnipselNonOperationalDocumentDao implements DocumentDao<NonOperationalDocument> {
			@Inject
			public SchnipselNonOperationalDocumentDao() {}

			@Override
			public Long insertDocumentBlocking(NonOperationalDocument document) {
				warnDeveloper();
				return null;
			}

			@Override
			public int updateDocumentBlocking(NonOperationalDocument document) {
				warnDeveloper();
				return 0;
			}

			@Override
			public void deleteDocumentBlocking(NonOperationalDocument document) {
				warnDeveloper();
			}

			@Override
			public NonOperationalDocument getBlocking(SupportSQLiteQuery query) {
				warnDeveloper();
				return null;
			}

			@Override
			public List<NonOperationalDocument> getListBlocking(SupportSQLiteQuery query) {
				warnDeveloper();
				return null;
			}

			@Override
			public LiveData<NonOperationalDocument> get(SupportSQLiteQuery query) {
				warnDeveloper();
				return null;
			}

			@Override
			public LiveData<List<NonOperationalDocument>> getList(SupportSQLiteQuery query) {
				warnDeveloper();
				return null;
			}
		}
	}
}
