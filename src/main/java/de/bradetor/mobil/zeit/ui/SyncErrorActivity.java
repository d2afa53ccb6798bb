package de.bradetor.mobil.zeit.ui;

import android.os.Bundle;
import android.widget.TextView;

import de.bradetor.mobil.zeit.R;

/**
 * Diese Klasse zeigt eine nur lesbare Fehlermeldung an. Diese Möglichkeit wird genutzt wenn ein Fehler bei der Synchronisation aufgetreten ist.
 */
public class SyncErrorActivity extends ActionBarActivityGA
{
	/**
	 * Der Key für die Fehlermeldung im Intent Extra.
	 */
	public static final String	SYNC_ERROR_MSG	= "SYNC_ERROR_MESSAGE";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_error_activty);
		// Title and subtitle are fixed; only the message comes from the intent.
		getSupportActionBar().setTitle(R.string.full_app_name);
		getSupportActionBar().setSubtitle("Fehlermeldung");
		TextView txtSyncErrorMsg = (TextView) findViewById(R.id.sync_error_msg);
		// Without the SYNC_ERROR_MSG extra, getStringExtra returns null and the text stays empty.
		txtSyncErrorMsg.setText(getIntent().getStringExtra(SYNC_ERROR_MSG));
	}
}
