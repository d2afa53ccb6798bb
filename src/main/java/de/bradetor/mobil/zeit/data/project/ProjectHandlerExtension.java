/*
 * Builds the recommended-project list as three merged parts: rows matching the caller's selection,
 * then up to five most recently used rows, then up to fifteen most recently modified rows, each
 * later part skipping ids already in an earlier one.
 */
package de.bradetor.mobil.zeit.data.project;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.enums.ProjectType;

public class ProjectHandlerExtension extends ProjectHandler {

  @Override
  public Cursor queryRecommendedProjects(String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db = getReadableDatabase();
    Cursor c1;
    final String typeSelection;
    // With the preference on, which is its default, no type filter applies; otherwise
    // BUCHUNGSKATEGORIE rows are left out of all three parts.
    if (getContext().getSharedPreferences("App.Preferences", Context.MODE_PRIVATE)
            .getBoolean("App.AlwaysShowAccountingCategories", true))
      typeSelection = "";
    else
      typeSelection = " AND " + "type"
              + " != "
              + ProjectType.BUCHUNGSKATEGORIE.getId();
    if (sortOrder == null) {
      // without a sort order the first part stays empty
      c1 = new MatrixCursor(projection, 0);
    } else {
      c1 = db.query("projects", projection, selection + typeSelection, selectionArgs, null, null,
              sortOrder + ", " + "lastUsed" + " DESC, "
                      + "lastModified" + " DESC");
    }
    StringBuilder sb = new StringBuilder();
    // make sure that we don't display anything more than once.
    excludeIds(c1, sb);

    // When the earlier parts are empty the list is "not in ()", which SQLite accepts and which
    // matches every row.
    Cursor c2 = db.query("projects", projection, "lastUsed" + " > 0 and "
            + "_id" + " not in (" + sb.toString() + ")" + typeSelection, null, null,
        null, "lastUsed" + " DESC, " + "lastModified"
            + " DESC", "5");
    excludeIds(c2, sb);
    Cursor c3 = db.query("projects", projection, "_id"
        + " not in (" + sb.toString() + ")" + typeSelection, null, null, null, "lastModified"
        + " DESC", "15");
    return withNotifyURI(new MergeCursor(new Cursor[] { c1, c2, c3 }),
        ContentUri.PROJECTS);
  }

  /**
   * Appends each _id of the cursor to the comma-separated list, then moves back to the first row;
   * the cursor must contain the _id column.
   */
  private void excludeIds(Cursor c, StringBuilder sb) {
    while (c.moveToNext()) {
      if (sb.length() > 0)
        sb.append(", ");
      sb.append(c.getLong(c.getColumnIndex("_id")));
    }
    c.moveToFirst();
  }
}
