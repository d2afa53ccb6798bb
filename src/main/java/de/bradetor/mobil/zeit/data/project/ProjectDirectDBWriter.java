/*
 * Inserts project rows straight into a SQLiteDatabase through one precompiled INSERT statement,
 * without the content-provider path and notify calls that ProjectEditor and ProjectHandler use.
 * Setters bind values into the statement's parameters and return the writer for chaining; insert()
 * executes it, and the bindings stay in place afterwards, so reset() should run before each row
 * that does not set every column. Callers construct once, then repeat reset, setters and insert
 * per row, and call close() when finished.
 */
package de.bradetor.mobil.zeit.data.project;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.bradetor.mobil.zeit.data.enums.ProjectType;

import java.util.Date;

public class ProjectDirectDBWriter {

  /**
   * One-based parameter positions, in the same order as the column list in the INSERT below;
   * SQLite numbers parameters from 1, and _id is left out so SQLite assigns it.
   */
  private static final int serverIdIdx = 1;
  private static final int refTypeIdx = 2;
  private static final int titleIdx = 3;
  private static final int typeIdx = 4;
  private static final int numberIdx = 5;
  private static final int stateIdx = 6;
  private static final int projectNumberIdx = 7;
  private static final int addressNameIdx = 8;
  private static final int addressStreetIdx = 9;
  private static final int addressZipIdx = 10;
  private static final int addressCityIdx = 11;
  private static final int addressLongitudeIdx = 12;
  private static final int addressLatitudeIdx = 13;
  private static final int addressRadiusIdx = 14;
  private static final int addressLongSinIdx = 15;
  private static final int addressLongCosIdx = 16;
  private static final int addressLatSinIdx = 17;
  private static final int addressLatCosIdx = 18;
  private static final int lastModifiedIdx = 19;
  private static final int lastUsedIdx = 20;
  private static final int isPermanentIdx = 21;

  /**
   * Compiled once per writer and reused for every row, so it holds whatever was last bound to each
   * parameter.
   */
  SQLiteStatement insert;

  public ProjectDirectDBWriter(SQLiteDatabase db) {
    // Lists 21 columns with 21 placeholders; adding a column means extending this list, the
    // placeholders, the index constants and reset together.
    insert = db.compileStatement("INSERT INTO "
        + "projects" + " ("
        + "serverId" + ", "
        + "refType" + ", "
        + "title" + ", "
        + "type" + ", "
        + "number" + ", "
        + "state" + ", "
        + "projectNumber" + ", "
        + "addressName" + ", "
        + "addressStreet" + ", "
        + "addressZip" + ", "
        + "addressCity" + ", "
        + "addressLongitude" + ", "
        + "addressLatitude" + ", "
        + "addressRadius" + ", "
        + "addressLongSin" + ", "
        + "addressLongCos" + ", "
        + "addressLatSin" + ", "
        + "addressLatCos" + ", "
        + "lastModified" + ", "
        + "lastUsed" + ", "
        + "isPermanent" + ") "
        + "VALUES("
        + " ?, ?, ?, ?, ?,"
        + " ?, ?, ?, ?, ?,"
        + " ?, ?, ?, ?, ?,"
        + " ?, ?, ?, ?, ?,"
        + " ?"
        + " );");
  }

  public ProjectDirectDBWriter setServerId(String v) {
    // SQLiteStatement.bindString rejects null with an IllegalArgumentException, so absent text
    // must be passed as an empty string, as reset does.
    insert.bindString(serverIdIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setRefType(String v) {
    insert.bindString(refTypeIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setTitle(String v) {
    insert.bindString(titleIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setType(ProjectType v) {
    // Stores the enum's numeric id, which ProjectCursor.getType turns back into a ProjectType.
    insert.bindLong(typeIdx, v.getId());
    return this;
  }

  public ProjectDirectDBWriter setNumber(String v) {
    insert.bindString(numberIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setState(String v) {
    insert.bindString(stateIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setProjectNumber(String v) {
    insert.bindString(projectNumberIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressName(String v) {
    insert.bindString(addressNameIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressStreet(String v) {
    insert.bindString(addressStreetIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressZip(String v) {
    insert.bindString(addressZipIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressCity(String v) {
    insert.bindString(addressCityIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressLongitude(double v) {
    insert.bindDouble(addressLongitudeIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressLatitude(double v) {
    insert.bindDouble(addressLatitudeIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressRadius(int v) {
    insert.bindLong(addressRadiusIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressLongSin(double v) {
    insert.bindDouble(addressLongSinIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressLongCos(double v) {
    insert.bindDouble(addressLongCosIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressLatSin(double v) {
    insert.bindDouble(addressLatSinIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setAddressLatCos(double v) {
    insert.bindDouble(addressLatCosIdx, v);
    return this;
  }

  public ProjectDirectDBWriter setLastModified(Date v) {
    // Stored as milliseconds since the epoch; a null date throws a NullPointerException.
    insert.bindLong(lastModifiedIdx, v.getTime());
    return this;
  }

  public ProjectDirectDBWriter setLastUsed(Date v) {
    insert.bindLong(lastUsedIdx, v.getTime());
    return this;
  }

  public ProjectDirectDBWriter setIsPermanent(boolean v) {
    // Booleans are stored as 1 or 0.
    insert.bindLong(isPermanentIdx, v ? 1 : 0);
    return this;
  }

  public long insert() {
    // Runs the statement with the current bindings and returns the new row id, or -1 if SQLite
    // reports no insert; the bindings remain for the next call.
    return insert.executeInsert();
  }

  // Releases the compiled statement. The writer must not be used afterwards.
  public void close() {
    insert.close();
  }

  // Clears all bindings and binds the default value of every column.
  public void reset() {
    // clearBindings sets every parameter to null; rebinding them right after gives the same
    // fallbacks ProjectCursor uses: empty strings, zero numbers, AUFTRAG, false, and the current
    // time for both timestamps, taken when reset runs rather than at insert.
    insert.clearBindings();
    insert.bindString(serverIdIdx, "");
    insert.bindString(refTypeIdx, "");
    insert.bindString(titleIdx, "");
    insert.bindLong(typeIdx, ProjectType.AUFTRAG.getId());
    insert.bindString(numberIdx, "");
    insert.bindString(stateIdx, "");
    insert.bindString(projectNumberIdx, "");
    insert.bindString(addressNameIdx, "");
    insert.bindString(addressStreetIdx, "");
    insert.bindString(addressZipIdx, "");
    insert.bindString(addressCityIdx, "");
    insert.bindDouble(addressLongitudeIdx, 0.0);
    insert.bindDouble(addressLatitudeIdx, 0.0);
    insert.bindLong(addressRadiusIdx, 0);
    insert.bindDouble(addressLongSinIdx, 0.0);
    insert.bindDouble(addressLongCosIdx, 0.0);
    insert.bindDouble(addressLatSinIdx, 0.0);
    insert.bindDouble(addressLatCosIdx, 0.0);
    insert.bindLong(lastModifiedIdx, System.currentTimeMillis());
    insert.bindLong(lastUsedIdx, System.currentTimeMillis());
    insert.bindLong(isPermanentIdx, 0);
  }

}
