/*
 * Describes one stored project row through getters for its server and reference identifiers,
 * title, type, numbers, state, address with coordinates, radius and sine and cosine values, its
 * modification and last-use times and a permanent flag, plus edit() for obtaining an update
 * editor.
 */
package de.bradetor.mobil.zeit.data.project;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ProjectType;

import java.util.Date;

public interface Project extends DBObject<ProjectParcelable> {

  ProjectEditor edit();

  long getId();

  String getServerId();

  String getRefType();

  String getTitle();

  ProjectType getType();

  String getNumber();

  String getState();

  String getProjectNumber();

  String getAddressName();

  String getAddressStreet();

  String getAddressZip();

  String getAddressCity();

  double getAddressLongitude();

  double getAddressLatitude();

  int getAddressRadius();

  double getAddressLongSin();

  double getAddressLongCos();

  double getAddressLatSin();

  double getAddressLatCos();

  Date getLastModified();

  Date getLastUsed();

  boolean isPermanent();

}
