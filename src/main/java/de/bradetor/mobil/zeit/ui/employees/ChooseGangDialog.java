/*
 * Dialog fragment that lists all gangs for the user to pick one. onCreateDialog builds an
 * AlertDialog around an adapter that starts empty and starts a loader; when the cursor arrives,
 * the adapter is filled. A tap posts a GangSelectedEvent with the chosen gang's id on the
 * application-wide bus, so subscribers get the choice without holding a reference to this dialog.
 */
package de.bradetor.mobil.zeit.ui.employees;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.PDSApplication;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.gang.Gang;
import de.bradetor.mobil.zeit.data.gang.GangQuery;
import de.bradetor.mobil.zeit.util.ColorUtil;
import de.bradetor.mobil.zeit.util.GangSelectedEvent;

public class ChooseGangDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * TAG zu dem Fragment
	 */
	public final static String	TAG_CHOOSE_GANG_DIALOG	= "fragment_tag_choose_gang_dialog";
	
	/**
	 *Context der App
	 */
	private Context				ctx;
	
	/**
	 * Verwaltet die Auswahl der Gänge 
	 */
	private GangAdapter			gangAdapter;
	
	/**
	 *Der eigentliche Dialog
	 */
	private AlertDialog			gangDialog;
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState)
	{
		ctx = getActivity();
		gangAdapter = new GangAdapter();

		// index is the tapped list position; the adapter maps it to the Gang at that cursor row.
		final DialogInterface.OnClickListener dialogClickListener = (dialog, index) ->
		{
			final GangSelectedEvent selectedEvent = new GangSelectedEvent(((Gang) gangAdapter.getItem(index)).getId());
			PDSApplication.bus.post(selectedEvent);
		};
		gangDialog = new AlertDialog.Builder(ctx).setTitle(R.string.choose_gang).setAdapter(gangAdapter, dialogClickListener).create();

		// Gänge laden
		LoaderManager.getInstance(this).initLoader(0, null, this);

		return gangDialog;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The selector is applied only when the dialog has a list view; colorize runs in either
		// case.
		if(gangDialog.getListView() != null )
		{
			gangDialog.getListView().setSelector(R.drawable.apptheme_list_selector_holo_light);
		}
		ColorUtil.colorize(gangDialog);
	}
	
	/**
	 * Loader für die Gangauswahl
	 */
	@Override
	public Loader<Cursor> onCreateLoader(final int i, final Bundle bundle)
	{
		// Uses the context captured in onCreateDialog, so that method must have run before the
		// loader is created.
		return GangQuery.all().createLoader(ctx);
	}
	
	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor)
	{
		gangAdapter.swapCursor(cursor);
	}
	
	@Override
	public void onLoaderReset(final Loader<Cursor> loader)
	{
		// Passing null detaches the cursor the loader is releasing.
		gangAdapter.swapCursor(null);
	}

	/**
	 * Adapter zur Anzeige der Gänge
	 *
	 */
	public class GangAdapter extends ResourceCursorAdapter<Gang>
	{
		public GangAdapter()
		{
			super(ctx, R.layout.gang_entry);
		}
		
		@Override
		public void bindView(View view, Context context, Gang gang)
		{
			view.setTag(gang);

			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(gang.getTitle());
		}
	}
}
