/*
 * Runs the app's first-time setup. On an uninitialised install it starts a background loader that
 * registers for push messages, fetches the profile, then fetches and confirms projects. On success
 * it stores an "initialised" flag in shared preferences and opens the report overview; on failure
 * it shows a blocking error dialog whose OK button closes the activity. If the flag is already
 * set, the overview opens at once. The isInitSyncRunning flag survives recreation through the
 * saved state, so a rotated activity neither starts a second load nor ignores the running one.
 */
package de.bradetor.mobil.zeit.ui.initialization;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import de.bradetor.mobil.commons.sync.fcm.FirebaseCloudMessaging;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.sync.soap.SOAPConnector;
import de.bradetor.mobil.zeit.sync.tasks.GetAndConfirmProjectsTask;
import de.bradetor.mobil.zeit.sync.tasks.GetProfileTask;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.ui.reports.ReportOverviewActivity;

import java.lang.reflect.Field;

public class InitActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Boolean> {
	
	private static final int SCAN_QR = 4242;
	private static final String DEVICE_ID = "id";
	private static final String URL = "url";
	private static final String USER_ID = "monteur";
	
	@SuppressWarnings("unused")
    private enum DataSource {
		QR_CODE,
		CONFIG_FILE
	}

	private static final String IS_INIT_RUNNING = "InitActivity.IS_INIT_RUNNING";
	
	/**
	 * True from the moment this activity forces the load until it succeeds; onLoadFinished ignores
	 * any result while it is false.
	 */
	private boolean isInitSyncRunning;


	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000; 
	private AlertDialog alertDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init);
		setTitle("");
        // A null bundle means a fresh start, so the flag starts false and a new load is forced
        // below.
        isInitSyncRunning = savedInstanceState != null && savedInstanceState.getBoolean(IS_INIT_RUNNING);
        // initLoader must run before getLoader(0) further down, which returns null for an id that
        // was never initialised.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        final boolean isInitialized = this.getSharedPreferences("App.Preferences", MODE_PRIVATE).getBoolean("App.AppIsInitialized",false);
        if (isInitialized) {
        	Toast.makeText(this, "App ist bereits initialisiert", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, ReportOverviewActivity.class));
            finish();
        } else {
        	if (!isInitSyncRunning) {
                isInitSyncRunning = true;
                // The loader does not override onStartLoading, so nothing runs until forceLoad is
                // called.
                LoaderManager.getInstance(this).getLoader(0).forceLoad();
            }
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Keeps a recreated activity from forcing a second sync while the first is still running.
        outState.putBoolean(IS_INIT_RUNNING, isInitSyncRunning);
	}
	
	@Override
    protected void onPause() {
        if (alertDlg != null) {
            if (alertDlg.isShowing()) {
                alertDlg.dismiss();
            }
        }
        super.onPause();
    }

	@Override
    protected void onResume() {
        super.onResume();
        // A dialog dismissed in onPause is shown again when the activity returns.
        if (alertDlg != null && !alertDlg.isShowing()) {
            alertDlg.show();
        }
    }
	
	/**
	 * Cancels any pending load and replaces alertDlg. The dialog cannot be cancelled, so only its
	 * OK button, which finishes the activity, closes it.
	 */
	private void displayFatalError(String msg) {
        // getLoader returns null if no loader with id 0 exists, hence the check.
        InitialSyncTask loader = (InitialSyncTask) LoaderManager.getInstance(this).<Boolean>getLoader(0);
        if (loader != null) {
            loader.cancelLoad();
        }
        alertDlg = new AlertDialog.Builder(this)
                .setTitle("Fehler")
                .setMessage(msg)
                .setNeutralButton(android.R.string.ok, (dialogInterface, i) -> {finish();})
                .setCancelable(false)
                .create();
        // The listener runs on every show, including the re-show in onResume, so the styling is
        // applied again each time.
        alertDlg.setOnShowListener(dialogInterface -> setTextColor(alertDlg, dialogInterface, getResources().getColor(R.color.green_light)));
        alertDlg.show();
    }

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		return new InitialSyncTask(this);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		if (!isInitSyncRunning) {
			return;
		}
		// loadInBackground never returns null, so unboxing here is fine. A cancelled load goes to
		// onCanceled instead of reaching this method.
		if (result) {
			isInitSyncRunning = false;
			// commit writes synchronously, so the flag is on disk before the overview starts and
			// this activity finishes.
			this.getSharedPreferences("App.Preferences", MODE_PRIVATE).edit().putBoolean("App.AppIsInitialized",true).commit();
			startActivity(new Intent(this, ReportOverviewActivity.class));
			finish();
		} else {
			displayFatalError("Initiale Synchronisation fehlgeschlagen");
			return;
		}
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
	
	/**
	 * Asynchronous task that performs the initial synchronization: it registers the
	 * device for push messages, fetches the profile and gets and confirms the projects.
	 */
	private static class InitialSyncTask extends AsyncTaskLoader<Boolean> {
		
		/**
		 * Set by onCanceled, which the loader calls with the result of a cancelled load. Once
		 * true, later runs of loadInBackground on this instance skip every network step and return
		 * false.
		 */
		private boolean killed = false;

		public InitialSyncTask(Context context) {
			super(context);
		}
		
		// ---------------------------------------------------
		// AsyncTaskLoader implementation
		// ---------------------------------------------------

		@Override
		public void onCanceled(Boolean data) {
			super.onCanceled(data);
			killed = true;
		}

		@Override
		public Boolean loadInBackground() {
			// Stays false unless both the profile sync and the project sync succeed.
			Boolean result = false;
            SharedPreferences prefs = getContext().
                    getSharedPreferences("App.Preferences", Context.MODE_PRIVATE);
            SOAPConnector connector = SOAPConnector.getDefaultInstance(getContext());

			
			if(!killed){//Don't send reg to server if we don't have to...
				// A failed push registration ends the load with false before the profile is
				// fetched.
				if(!FirebaseCloudMessaging.sendRegistrationToServer(getContext()))
					return false;
			}
            GetProfileTask profileTask = new GetProfileTask(getContext());
            if (!killed && profileTask.sync(connector)) {
                GetAndConfirmProjectsTask projectsTask = new GetAndConfirmProjectsTask(getContext(), true);
                if (!killed && projectsTask.sync(connector)) {
                    // Records the sync time; apply writes in the background.
                    prefs.edit().putLong("App.lastSyncDate", System.currentTimeMillis()).apply();
                    result = true;
                }
            }
			
			return result;
		}
	}
	
	/**
	 * Uses reflection on the dialog's private mAlert controller to reach its title view. It
	 * colours the title, gives the third child of the title container's grandparent the divider
	 * background, and gives each existing button the dialog button background. Any exception, such
	 * as a missing field, is swallowed and the dialog keeps its default look.
	 */
	public void setTextColor(Dialog dialog, DialogInterface dialogInterface, int color) {
        if (dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            try {
                Field mAlert = dialogInterface.getClass().getDeclaredField("mAlert");
                mAlert.setAccessible(true);
                Object mAlertController = mAlert.get(dialogInterface);

                Field mTitleView = mAlertController.getClass().getDeclaredField("mTitleView");
                mTitleView.setAccessible(true);
                TextView mTitleViewTextView = (TextView) mTitleView.get(mAlertController);
                mTitleViewTextView.setTextColor(color);


                final ViewGroup parent = (ViewGroup) mTitleViewTextView.getParent();
                ((ViewGroup)parent.getParent()).getChildAt(2).setBackgroundResource(R.drawable.divider);

                final Button negative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (negative != null) {
                    negative.setBackgroundResource(R.drawable.dialog_button);
                }
                final Button positive =	alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (positive != null) {
                    positive.setBackgroundResource(R.drawable.dialog_button);
                }
                final Button neutral =alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (neutral != null) {
                    neutral.setBackgroundResource(R.drawable.dialog_button);
                }
            } catch (Exception e) {
            }
        }
    }
}
