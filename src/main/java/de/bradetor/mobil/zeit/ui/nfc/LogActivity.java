/*
 * Shows the logged bookings for the employee on an NFC tag that was passed in through newIntent.
 * The title names that employee. Each onResume restarts the loader, which queries logged reports
 * whose employees text contains the tag's first name and name, newest first, and the results are
 * handed to LogAdapter.
 */
package de.bradetor.mobil.zeit.ui.nfc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.bradetor.mobil.commons.utils.nfc.MitarbeiterZeitNFCTag;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.loggedreport.LoggedReportQuery;
import de.bradetor.mobil.zeit.manager.NFCManager;
import de.bradetor.mobil.zeit.util.UiUtil;

public class LogActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    private static final int LOG_LOADER = 5235;
    /**
     * Read from the intent in onCreate. onCreateLoader dereferences it, so the activity has to be
     * started with a tag through newIntent.
     */
    private MitarbeiterZeitNFCTag nfcTag;

    private LogAdapter logAdapter;
    private NFCManager nfcManager;


    private static final String NFC_TAG_READ = "NFC_TAG";

    public static Intent newIntent(Context context, MitarbeiterZeitNFCTag nfcTag)
    {
        Intent intent = new Intent(context, LogActivity.class);
        intent.putExtra(NFC_TAG_READ, nfcTag);
        return intent;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtil.hideSystemUI(this);
        setContentView(R.layout.activity_logs);

        ListView livLogs = findViewById(R.id.liv_logs);
        logAdapter = new LogAdapter(this);
        livLogs.setAdapter(logAdapter);

        if(getIntent().getExtras()!=null)
        {
            // The tag is read only when the intent has extras. Without a tag, the title keeps its
            // default.
            this.nfcTag = getIntent().getParcelableExtra(NFC_TAG_READ);
            if(nfcTag!=null)
            {
                // The title shows the name, then the first name, after "Buchungen für".
                String a = String.format("Buchungen für %s, %s", nfcTag.getName(), nfcTag.getFirstname());
                if(getSupportActionBar()!=null)
                {
                    getSupportActionBar().setTitle(a);
                    // Enabling the home button is what lets the android.R.id.home case in
                    // onOptionsItemSelected fire.
                    getSupportActionBar().setHomeButtonEnabled(true);
                }

            }
        }

        nfcManager = NFCManager.getManagerForActivity(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting rather than initialising runs the query again on every return, so bookings
        // logged in the meantime appear.
        LoaderManager.getInstance(this).restartLoader(LOG_LOADER, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // For first name A and name B the pattern is "%A B%", which matches any entry whose
        // employees text contains that pair; results are ordered by date with the newest first.
        return LoggedReportQuery.all()
                .where("employees LIKE ?", "%"+nfcTag.getFirstname()+" "+nfcTag.getName()+"%")
                .orderBy("date DESC")
                .createLoader(this);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        logAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        logAdapter.swapCursor(null);
    }

}
