/*
 * Holds a detached copy of one employee row that can be passed as a Parcel. It is filled either
 * from an EmployeeCursor at a valid row or by reading a Parcel, and writeToParcel and the Parcel
 * constructor must keep the same field order. Equality and hashing depend on the id alone, the
 * same way as in EmployeeCursor.
 */
package de.bradetor.mobil.zeit.data.employee;

import android.os.Parcel;
import android.os.Parcelable;

public class EmployeeParcelable implements Employee, Parcelable {

  public static final Creator<EmployeeParcelable> CREATOR = new Creator<EmployeeParcelable>() {
    @Override
    public EmployeeParcelable createFromParcel(Parcel in) {
      return new EmployeeParcelable(in);
    }

    @Override
    public EmployeeParcelable[] newArray(int size) {
      return new EmployeeParcelable[size];
    }
  };

  private long id;
  private String serverId;
  private String personnelNumber;
  private String firstname;
  private String lastname;

  /**
   * Rejects a cursor that is closed or not on a row, because the getters would have no current row
   * to read.
   */
  protected EmployeeParcelable(EmployeeCursor employee) {
    if (employee.isClosed() || employee.isAfterLast() || employee.isBeforeFirst()) {
      throw new IllegalArgumentException("Cursor is not at a valid position");
    }

    id = employee.getId();
    serverId = employee.getServerId();
    personnelNumber = employee.getPersonnelNumber();
    firstname = employee.getFirstname();
    lastname = employee.getLastname();
  }

  private EmployeeParcelable(Parcel in) {
    // Reads in exactly the order writeToParcel writes: one long, then serverId, personnelNumber,
    // firstname and lastname. Changing only one side shifts every later field.
    id = in.readLong();
    serverId = in.readString();
    personnelNumber = in.readString();
    firstname = in.readString();
    lastname = in.readString();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are set.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeLong(id);
    parcel.writeString(serverId);
    parcel.writeString(personnelNumber);
    parcel.writeString(firstname);
    parcel.writeString(lastname);
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public String getServerId() {
    return serverId;
  }

  @Override
  public String getPersonnelNumber() {
    return personnelNumber;
  }

  @Override
  public String getFirstname() {
    return firstname;
  }

  @Override
  public String getLastname() {
    return lastname;
  }

  @Override
  public EmployeeEditor edit() {
    return EmployeeEditor.update(getId());
  }

  @Override
  public EmployeeParcelable getParcelableInstance() {
    // This object is already a snapshot, so no new copy is made.
    return this;
  }

  @Override
  public int hashCode() {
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
