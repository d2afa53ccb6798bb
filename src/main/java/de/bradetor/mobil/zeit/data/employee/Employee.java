/*
 * Read view of one employee record: ids, personnel number, names and an update editor.
 */
package de.bradetor.mobil.zeit.data.employee;

import de.velvorio.ms.util.microwave.rt.DBObject;

public interface Employee extends DBObject<EmployeeParcelable> {

  long getId();

  String getServerId();

  String getPersonnelNumber();

  String getFirstname();

  String getLastname();

  EmployeeEditor edit();
}
