/*
 * Declares the reporttexts column names and prebuilt queries that select all four columns, either
 * from the collection URI or from one row by id. Results are wrapped in ReportTextCursor, and
 * CREATOR lets a query travel in a Parcel and be rebuilt through loadFromParcel.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.ms.util.microwave.rt.Query;
import de.bradetor.mobil.zeit.data.ContentUri;

public class ReportTextQuery extends Query<ReportTextCursor>
{
	public static final String IdColumn = "_id";
	public static final String ServerIdColumn = "serverId";
	public static final String TitleColumn = "title";
    public static final String TypeColumn = "type";

	public static Query<ReportTextCursor> all()
	{
		return new ReportTextQuery().select(IdColumn, ServerIdColumn, TitleColumn, TypeColumn)
				.from(ContentUri.REPORTTEXTS);
	}
	public static Query<ReportTextCursor> byId(long id)
	{
		return new ReportTextQuery().select(IdColumn, ServerIdColumn, TitleColumn, TypeColumn)
				.from(ContentUri.REPORTTEXT, id);
	}
	public static Query<ReportTextCursor> byServerId(String serverId)
	{
		// Builds on all() and adds a filter on serverId with the value passed as a bound
		// parameter.
		return ReportTextQuery.all().where(ServerIdColumn + " = ? ", serverId);
	}

	public static final Parcelable.Creator<ReportTextQuery> CREATOR = new Parcelable.Creator<ReportTextQuery>()
	{
		@Override
		public ReportTextQuery createFromParcel(Parcel source)
		{
			ReportTextQuery result = new ReportTextQuery();
			result.loadFromParcel(source);
			return result;
		}

		@Override
		public ReportTextQuery[] newArray(int size)
		{
			return new ReportTextQuery[size];
		}
	};

	@Override
	protected ReportTextCursor wrap(Cursor cursor)
	{
		// Every cursor this query yields is wrapped here, which gives callers typed column access.
		return new ReportTextCursor(cursor);
	}
}
