/*
 * Builds inserts, updates and deletes for report texts against the content provider's URIs. create
 * targets the collection URI as an insert and update targets a single-row URI by id. The setters
 * fill the inherited ContentValues, while the delete methods go straight through the content
 * resolver. BulkInserter collects each editor's values for one batch against the collection URI.
 */
package de.bradetor.mobil.zeit.data.reporttext;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.enums.ReportType;

public class ReportTextEditor extends Editor
{
	/**
	 * Reads each editor's values through the private getValues accessor, which is reachable
	 * because this class is nested.
	 */
	public static class BulkInserter extends BaseBulkInserter<ReportTextEditor>
	{
		@Override
		public void add(ReportTextEditor statement)
		{
			add(statement.getValues());
		}

		@Override
		protected Uri getUri()
		{
			return ContentUri.REPORTTEXTS.getUri();
		}
	}

	private ContentValues getValues()
	{
		return this.values;
	}

	public static ReportTextEditor create()
	{
		return new ReportTextEditor(ContentUri.REPORTTEXTS.getUri(), Type.INSERT);
	}

	public static ReportTextEditor update(ReportText source)
	{
		return ReportTextEditor.update(source.getId());
	}

	public static ReportTextEditor update(long id)
	{
		return new ReportTextEditor(ContentUri.REPORTTEXT.getUri(id), Type.UPDATE);
	}

	public static int delete(Context context, ReportText target)
	{
		return ReportTextEditor.delete(context, target.getId());
	}

	public static int delete(Context context, long id)
	{
		return context.getContentResolver().delete(ContentUri.REPORTTEXT.getUri(id), null, null);
	}

	public static int deleteAll(Context context)
	{
		return context.getContentResolver().delete(ContentUri.REPORTTEXTS.getUri(), null, null);
	}

	/**
	 * Deletes every row whose serverId equals the argument, which is bound as a selection
	 * parameter, and returns the count the provider reports.
	 */
	public static int deleteByServerId(Context context, String serverId)
	{
		return context.getContentResolver().delete(ContentUri.REPORTTEXTS.getUri(),
				"serverId = ?", new String[] { serverId });
	}

	private ReportTextEditor(Uri uri, Type type)
	{
		super(uri, type);
	}

	public ReportTextEditor setServerId(String serverId)
	{
		this.values.put(ReportTextQuery.ServerIdColumn, serverId);
		return this;
	}
	public ReportTextEditor setTitle(String title)
	{
		this.values.put(ReportTextQuery.TitleColumn, title);
		return this;
	}
    public ReportTextEditor setType( final ReportType type )
    {
        // Stores the enum's numeric id, not its name, which matches what the cursor and the parcel
        // decode with getById.
        this.values.put( ReportTextQuery.TypeColumn, type.getId() );
        return this;
    }
}
