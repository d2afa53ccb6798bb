/*
 * Builds ContentValues for a project row and targets either the projects collection URI for
 * inserts or a single-project URI for updates. Static helpers delete one row, all rows, or the
 * rows with a given serverId through the ContentResolver and return the deleted count.
 * BulkInserter gathers the values of several editors for one bulk insert against the collection
 * URI, which ProjectHandler.bulkInsert runs in a single transaction.
 */
package de.bradetor.mobil.zeit.data.project;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.enums.ProjectType;

import java.util.Date;

public class ProjectEditor extends Editor {

  /**
   * Exposes the inherited values map to BulkInserter, which reads each editor's collected columns.
   */
  private ContentValues getValues() {
    return values;
  }

  public static ProjectEditor create() {
    // INSERT editors address the collection URI, which ProjectHandler.insert handles.
    return new ProjectEditor(ContentUri.PROJECTS.getUri(), Type.INSERT);
  }

  public static ProjectEditor update(Project item) {
    return update(item.getId());
  }

  public static ProjectEditor update(long id) {
    // UPDATE editors address one row by id; ProjectHandler.update sends this URI to updateById.
    return new ProjectEditor(ContentUri.PROJECT.getUri(id), Type.UPDATE);
  }

  public static int delete(Context context, Project item) {
    return delete(context, item.getId());
  }

  public static int delete(Context context, long id) {
    // Deletes through the single-row URI; the count is 0 when no row has the id.
    return context.getContentResolver().delete(ContentUri.PROJECT.getUri(id),
        null, null);
  }

  public static int deleteAll(Context context) {
    return context.getContentResolver().delete(ContentUri.PROJECTS.getUri(),
        null, null);
  }

  public static int deleteByServerId(Context context, String serverId) {
    // The serverId is passed as a selection argument rather than spliced into the SQL, so quotes
    // in it need no escaping; every matching row is removed.
    return context.getContentResolver().delete(ContentUri.PROJECTS.getUri(),
        "serverId" + " = ?", new String[] { serverId });
  }

  public static class BulkInserter extends BaseBulkInserter<ProjectEditor> {

    @Override
    protected Uri getUri() {
      return ContentUri.PROJECTS.getUri();
    }

    @Override
    public void add(ProjectEditor editor) {
      // Hands over only the columns set on the editor; its URI and type are not used.
      this.add(editor.getValues());
    }

  }

  private ProjectEditor(Uri uri, Type type) {
    super(uri, type);
  }

  public ProjectEditor setServerId(String v) {
    // Only columns set through these setters are put into values, so an update changes just those
    // and leaves the rest of the row as it was.
    values.put("serverId", v);
    return this;
  }

  public ProjectEditor setRefType(String v) {
    values.put("refType", v);
    return this;
  }

  public ProjectEditor setTitle(String v) {
    values.put("title", v);
    return this;
  }

  public ProjectEditor setType(ProjectType v) {
    // Stores the enum's numeric id.
    values.put("type", v.getId());
    return this;
  }

  public ProjectEditor setNumber(String v) {
    values.put("number", v);
    return this;
  }

  public ProjectEditor setState(String v) {
    values.put("state", v);
    return this;
  }

  public ProjectEditor setProjectNumber(String v) {
    values.put("projectNumber", v);
    return this;
  }

  public ProjectEditor setAddressName(String v) {
    values.put("addressName", v);
    return this;
  }

  public ProjectEditor setAddressStreet(String v) {
    values.put("addressStreet", v);
    return this;
  }

  public ProjectEditor setAddressZip(String v) {
    values.put("addressZip", v);
    return this;
  }

  public ProjectEditor setAddressCity(String v) {
    values.put("addressCity", v);
    return this;
  }

  public ProjectEditor setAddressLongitude(double v) {
    values.put("addressLongitude", v);
    return this;
  }

  public ProjectEditor setAddressLatitude(double v) {
    values.put("addressLatitude", v);
    return this;
  }

  public ProjectEditor setAddressRadius(int v) {
    values.put("addressRadius", v);
    return this;
  }

  public ProjectEditor setAddressLongSin(double v) {
    values.put("addressLongSin", v);
    return this;
  }

  public ProjectEditor setAddressLongCos(double v) {
    values.put("addressLongCos", v);
    return this;
  }

  public ProjectEditor setAddressLatSin(double v) {
    values.put("addressLatSin", v);
    return this;
  }

  public ProjectEditor setAddressLatCos(double v) {
    values.put("addressLatCos", v);
    return this;
  }

  public ProjectEditor setLastModified(Date v) {
    values.put("lastModified", v.getTime());
    return this;
  }

  public ProjectEditor setLastUsed(Date v) {
    values.put("lastUsed", v.getTime());
    return this;
  }

  public ProjectEditor setIsPermanent(boolean v) {
    // Put as a Boolean, where ProjectDirectDBWriter binds 1 or 0.
    values.put("isPermanent", v);
    return this;
  }

}
