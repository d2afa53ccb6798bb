/*
 * Read access to one stored report text row (id, server id, title and type), plus an editor for
 * updating that row.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import de.velvorio.ms.util.microwave.rt.DBObject;
import de.bradetor.mobil.zeit.data.enums.ReportType;

public interface ReportText extends DBObject<ReportTextParcelable>
{
	long getId();

	String getServerId();

	String getTitle();

    ReportType getType();

	ReportTextEditor edit();
}
