/*
 * Adapts a database cursor over the projects table to the Project interface, so each getter reads
 * a column of the row the cursor currently points to. Column positions are looked up by name on
 * first use and cached in per-column fields, and every read passes a fallback value to the
 * SafeCursor getters. Equality, hashing, editing and parceling all work from the current row, so
 * their results follow the cursor as it moves.
 */
package de.bradetor.mobil.zeit.data.project;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;
import de.bradetor.mobil.zeit.data.enums.ProjectType;

import java.util.Date;

public class ProjectCursor extends SafeCursor implements Project {

  /**
   * Every index starts at -2, a value getColumnIndex never returns (it gives -1 for a missing
   * column), so -2 alone marks a column not yet looked up; after the first lookup the result is
   * cached and not looked up again.
   */
  private int idIdx = -2;
  private int serverIdIdx = -2;
  private int refTypeIdx = -2;
  private int titleIdx = -2;
  private int typeIdx = -2;
  private int numberIdx = -2;
  private int stateIdx = -2;
  private int projectNumberIdx = -2;
  private int addressNameIdx = -2;
  private int addressStreetIdx = -2;
  private int addressZipIdx = -2;
  private int addressCityIdx = -2;
  private int addressLongitudeIdx = -2;
  private int addressLatitudeIdx = -2;
  private int addressRadiusIdx = -2;
  private int addressLongSinIdx = -2;
  private int addressLongCosIdx = -2;
  private int addressLatSinIdx = -2;
  private int addressLatCosIdx = -2;
  private int lastModifiedIdx = -2;
  private int lastUsedIdx = -2;
  private int isPermanentIdx = -2;

  public ProjectCursor(Cursor delegate) {
    super(delegate);
  }

  @Override
  public long getId() {
    if (idIdx == -2) {
      idIdx = getColumnIndex("_id");
    }
    // Reads the id as a long with 0 as the fallback value.
    return getLong(idIdx, 0);
  }

  @Override
  public String getServerId() {
    if (serverIdIdx == -2) {
      serverIdIdx = getColumnIndex("serverId");
    }
    return getString(serverIdIdx, "");
  }

  @Override
  public String getRefType() {
    if (refTypeIdx == -2) {
      refTypeIdx = getColumnIndex("refType");
    }
    return getString(refTypeIdx, "");
  }

  @Override
  public String getTitle() {
    if (titleIdx == -2) {
      titleIdx = getColumnIndex("title");
    }
    return getString(titleIdx, "");
  }

  @Override
  public ProjectType getType() {
    if (typeIdx == -2) {
      typeIdx = getColumnIndex("type");
    }
    // The stored integer is mapped back to an enum through ProjectType.getById; the fallback is
    // the AUFTRAG id, the same default ProjectDirectDBWriter.reset binds.
    return ProjectType.getById(getInt(typeIdx, ProjectType.AUFTRAG.getId()));
  }

  @Override
  public String getNumber() {
    if (numberIdx == -2) {
      numberIdx = getColumnIndex("number");
    }
    return getString(numberIdx, "");
  }

  @Override
  public String getState() {
    if (stateIdx == -2) {
      stateIdx = getColumnIndex("state");
    }
    return getString(stateIdx, "");
  }

  @Override
  public String getProjectNumber() {
    if (projectNumberIdx == -2) {
      projectNumberIdx = getColumnIndex("projectNumber");
    }
    return getString(projectNumberIdx, "");
  }

  @Override
  public String getAddressName() {
    if (addressNameIdx == -2) {
      addressNameIdx = getColumnIndex("addressName");
    }
    return getString(addressNameIdx, "");
  }

  @Override
  public String getAddressStreet() {
    if (addressStreetIdx == -2) {
      addressStreetIdx = getColumnIndex("addressStreet");
    }
    return getString(addressStreetIdx, "");
  }

  @Override
  public String getAddressZip() {
    if (addressZipIdx == -2) {
      addressZipIdx = getColumnIndex("addressZip");
    }
    return getString(addressZipIdx, "");
  }

  @Override
  public String getAddressCity() {
    if (addressCityIdx == -2) {
      addressCityIdx = getColumnIndex("addressCity");
    }
    return getString(addressCityIdx, "");
  }

  @Override
  public double getAddressLongitude() {
    if (addressLongitudeIdx == -2) {
      addressLongitudeIdx = getColumnIndex("addressLongitude");
    }
    return getDouble(addressLongitudeIdx, 0.0);
  }

  @Override
  public double getAddressLatitude() {
    if (addressLatitudeIdx == -2) {
      addressLatitudeIdx = getColumnIndex("addressLatitude");
    }
    return getDouble(addressLatitudeIdx, 0.0);
  }

  @Override
  public int getAddressRadius() {
    if (addressRadiusIdx == -2) {
      addressRadiusIdx = getColumnIndex("addressRadius");
    }
    return getInt(addressRadiusIdx, 0);
  }

  @Override
  public double getAddressLongSin() {
    if (addressLongSinIdx == -2) {
      addressLongSinIdx = getColumnIndex("addressLongSin");
    }
    return getDouble(addressLongSinIdx, 0.0);
  }

  @Override
  public double getAddressLongCos() {
    if (addressLongCosIdx == -2) {
      addressLongCosIdx = getColumnIndex("addressLongCos");
    }
    return getDouble(addressLongCosIdx, 0.0);
  }

  @Override
  public double getAddressLatSin() {
    if (addressLatSinIdx == -2) {
      addressLatSinIdx = getColumnIndex("addressLatSin");
    }
    return getDouble(addressLatSinIdx, 0.0);
  }

  @Override
  public double getAddressLatCos() {
    if (addressLatCosIdx == -2) {
      addressLatCosIdx = getColumnIndex("addressLatCos");
    }
    return getDouble(addressLatCosIdx, 0.0);
  }

  @Override
  public Date getLastModified() {
    if (lastModifiedIdx == -2) {
      lastModifiedIdx = getColumnIndex("lastModified");
    }
    // The fallback is the current time, read on each call, so two reads that both fall back can
    // give different dates.
    return new Date(getLong(lastModifiedIdx, System.currentTimeMillis()));
  }

  @Override
  public Date getLastUsed() {
    if (lastUsedIdx == -2) {
      lastUsedIdx = getColumnIndex("lastUsed");
    }
    return new Date(getLong(lastUsedIdx, System.currentTimeMillis()));
  }

  @Override
  public boolean isPermanent() {
    if (isPermanentIdx == -2) {
      isPermanentIdx = getColumnIndex("isPermanent");
    }
    return getBoolean(isPermanentIdx, false);
  }

  @Override
  public ProjectParcelable getParcelableInstance() {
    // Passes this cursor, positioned on its current row, to the parcelable constructor.
    return new ProjectParcelable(this);
  }

  @Override
  public int hashCode() {
    // Narrows the long id to int, so ids that differ by a multiple of 2^32 collide; equal ids
    // still give equal hashes, as equals requires. The value changes when the cursor moves to
    // another row.
    return (int) getId();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Project)) {
      return false;
    }
    // Any Project implementation with the same id counts as equal, whatever its other fields hold.
    return this.getId() == ((Project) o).getId();
  }

  @Override
  public ProjectEditor edit() {
    // The id is read once here, so moving the cursor afterwards does not change which row the
    // returned editor targets.
    return ProjectEditor.update(this.getId());
  }

}
