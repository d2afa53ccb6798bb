/*
 * Shows the report texts in an AlertDialog backed by a cursor adapter that a loader fills.
 * onCreateDialog builds the adapter and the dialog, then starts loader 0, whose callbacks swap
 * cursors in and out of that adapter. The click listener reads the tapped row from the same
 * adapter and posts its server id, title and type.
 */
package de.bradetor.mobil.zeit.ui.reports;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.reporttext.ReportText;
import de.bradetor.mobil.zeit.data.reporttext.ReportTextQuery;
import de.bradetor.mobil.zeit.util.ReportTextSelectedEvent;

/**
 * Lists all report texts. A click posts a ReportTextSelectedEvent on the application bus; the
 * dialog itself returns no result.
 */
public class ChooseReportTextDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Created in onCreateDialog and shared by the click listener and the loader callbacks, which
	 * therefore need onCreateDialog to have run first.
	 */
	private ReportTextAdapter adapter;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		adapter = new ReportTextAdapter(getActivity());

		// The adapter starts without a cursor; rows appear once the loader delivers.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.choose_report_text).setAdapter(adapter, (d, index) ->
		{
			// The adapter's getItem is expected to return a ReportText model, not a Cursor.
			ReportText reportText = (ReportText) adapter.getItem(index);
			PDSApplication.bus.post(new ReportTextSelectedEvent(reportText.getServerId(), reportText.getTitle(), reportText.getType()));
		}).create();

		// initLoader reuses an existing loader 0, so after recreation the dialog can get its
		// current data without a new query.
		LoaderManager.getInstance(this).initLoader(0, null, this);
		return dialog;
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle)
	{
		return ReportTextQuery.all().createLoader(getActivity());
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
	{
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader)
	{
		// Drops the cursor so the adapter keeps no reference to data the loader is releasing.
		adapter.swapCursor(null);
	}
}
