/*
 * Presents a database cursor over employee rows as an Employee, reading every field from the row
 * the cursor is on at call time. Each column index is looked up on first use and then cached in
 * its field, so later calls on any row skip the lookup.
 */
package de.bradetor.mobil.zeit.data.employee;

import android.database.Cursor;

import de.velvorio.ms.util.microwave.rt.SafeCursor;

public class EmployeeCursor extends SafeCursor implements Employee {

  /**
   * -2 means the index has not been looked up yet. It differs from -1, which Cursor.getColumnIndex
   * returns when a column is absent.
   */
  private int idIdx = -2;
  private int serverIdIdx = -2;
  private int personnelNumberIdx = -2;
  private int firstnameIdx = -2;
  private int lastnameIdx = -2;

  public EmployeeCursor(Cursor cursor) {
    super(cursor);
  }

  @Override
  public long getId() {
    if (idIdx == -2) {
      idIdx = getColumnIndex(EmployeeQuery.IdColumn);
    }
    return getLong(idIdx, 0L);
  }

  public String getServerId() {
    if (serverIdIdx == -2) {
      serverIdIdx = getColumnIndex(EmployeeQuery.ServerIdColumn);
    }
    return getString(serverIdIdx, "");
  }

  public String getPersonnelNumber() {
    if (personnelNumberIdx == -2) {
      personnelNumberIdx = getColumnIndex(EmployeeQuery.PersonnelNumberColumn);
    }
    return getString(personnelNumberIdx, "");
  }

  public String getFirstname() {
    if (firstnameIdx == -2) {
      firstnameIdx = getColumnIndex(EmployeeQuery.FirstnameColumn);
    }
    return getString(firstnameIdx, "");
  }

  public String getLastname() {
    if (lastnameIdx == -2) {
      lastnameIdx = getColumnIndex(EmployeeQuery.LastnameColumn);
    }
    return getString(lastnameIdx, "");
  }

  @Override
  public EmployeeParcelable getParcelableInstance() {
    return new EmployeeParcelable(this);
  }

  @Override
  public EmployeeEditor edit() {
    return EmployeeEditor.update(getId());
  }

  @Override
  public int hashCode() {
    // The cast keeps only the low 32 bits, so ids 1 and 4294967297 get the same hash, but equals
    // still tells them apart.
    return (int) getId();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    else if (!(o instanceof Employee)) {
      return false;
    }

    return getId() == ((Employee) o).getId();
  }
}
