package de.velvorio.ms.util.schnipsel.database;

import androidx.lifecycle.LiveData;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.List;

/**
 * The caller's Room DAO for its document entity extends this. get and getList return LiveData, so
 * the caller's DAO declares them as @RawQuery with its entity in observedEntities.
 */
public interface DocumentDao<DOCUMENT extends Document> {
	@Insert
	Long insertDocumentBlocking(DOCUMENT document);

	@Update
	int updateDocumentBlocking(DOCUMENT document);

	@Delete
	void deleteDocumentBlocking(DOCUMENT document);

	@RawQuery
	DOCUMENT getBlocking(SupportSQLiteQuery query);

	@RawQuery
	List<DOCUMENT> getListBlocking(SupportSQLiteQuery query);

	LiveData<DOCUMENT> get(SupportSQLiteQuery query);

	LiveData<List<DOCUMENT>> getList(SupportSQLiteQuery query);
}
