package de.velvorio.ms.util.schnipsel.database;

import android.app.Application;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.io.File;
import java.util.UUID;

import static de.velvorio.ms.util.schnipsel.Util.copyFile;

/**
 * Stores documents through the caller's DAO in the table tableName, whose primary key column is
 * primaryKeyColumn. New photos go to filesDir/tableName/documentParent/.
 */
public abstract class DocumentRepository<DOCUMENT extends Document<PRIMARY_KEY_TYPE>, PRIMARY_KEY_TYPE> {
	private final Application application;
	private final DocumentDao<DOCUMENT> dao;
	private final String tableName;
	private final String primaryKeyColumn;

	protected DocumentRepository(Application application, DocumentDao<DOCUMENT> dao, String tableName, String primaryKeyColumn) {
		this.application = application;
		this.dao = dao;
		this.tableName = tableName;
		this.primaryKeyColumn = primaryKeyColumn;
	}

	protected abstract DOCUMENT createNewModel();

	@WorkerThread
	@Nullable
	public DOCUMENT getDocumentForIdBlocking(@Nullable PRIMARY_KEY_TYPE id) {
		if (id == null) {
			return null;
		}
		return dao.getBlocking(new SimpleSQLiteQuery("SELECT * FROM " + tableName + " WHERE " + primaryKeyColumn + " = ?", new Object[]{id}));
	}

	/**
	 * Copies file into a new document's photo file and inserts the document; null if either fails.
	 */
	@WorkerThread
	@Nullable
	public DOCUMENT insertDocumentBlocking(String name, String description, String documentParent, File file) {
		DOCUMENT document = createNewModel();
		document.setName(name);
		document.setDescription(description);
		document.setBaseDir(application.getFilesDir().getAbsolutePath());
		document.setTypeDir(tableName);
		document.setEntityDir(documentParent);
		document.setFileName(UUID.randomUUID() + ".jpg");
		File photoFile = document.getPhotoFile();
		File dir = photoFile.getParentFile();
		if ((dir.isDirectory() || dir.mkdirs()) && copyFile(file, photoFile)) {
			Long rowId = dao.insertDocumentBlocking(document);
			if (rowId != null && rowId != -1) {
				return document;
			}
		}
		photoFile.delete();
		return null;
	}

	/** The document, or null if no row was updated. */
	@WorkerThread
	@Nullable
	public DOCUMENT updateDocumentBlocking(DOCUMENT document) {
		return dao.updateDocumentBlocking(document) > 0 ? document : null;
	}
}
