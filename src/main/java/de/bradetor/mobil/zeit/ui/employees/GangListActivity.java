/*
 * Lists every stored gang by title. Tapping a row opens ManageGangActivity for that gang, and the
 * add action opens it with no id to create a new one. Gangs come from a loader started in onResume
 * whose cursor is swapped into the inner GangAdapter. Each row carries its gang id as its view
 * tag, which the click listener reads back.
 */
package de.bradetor.mobil.zeit.ui.employees;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.gang.Gang;
import de.bradetor.mobil.zeit.data.gang.GangQuery;
import de.bradetor.mobil.zeit.ui.ActionBarActivityGA;
import de.bradetor.mobil.zeit.util.ActionBarNavigationUtil;

public class GangListActivity extends ActionBarActivityGA implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Passed to the navigation helper on each resume so this screen's entry is marked as selected.
     */
    public static final String SECTION = "Kolonnenverwaltung";
    private Context ctx;
    private ActionBarNavigationUtil actionBarUtil;
    private ListView livGangs;

    public static Intent newIntent(Context ctx) {
        return new Intent(ctx, GangListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this;
        setContentView(R.layout.activity_gang_list);
        actionBarUtil = new ActionBarNavigationUtil(this);

        livGangs = findViewById(R.id.liv_gangs);
        livGangs.setAdapter(new GangAdapter());
        livGangs.setOnItemClickListener((parent, view, position, id) -> {
            // The tag set in GangAdapter.bindView is the gang id, so the click needs no cursor
            // lookup.
            Long gangId = (Long) view.getTag();
            startActivity(ManageGangActivity.newIntent(ctx, gangId));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        actionBarUtil.selectNavigationItem(SECTION);
        // initLoader keeps an existing loader with id 0, so returning to this screen reuses it
        // instead of creating a second loader.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_gang_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            // The one-argument intent carries the invalid id, which ManageGangActivity treats as a
            // new gang.
            startActivity(ManageGangActivity.newIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return GangQuery.all().createLoader(ctx);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((GangAdapter) livGangs.getAdapter()).swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((GangAdapter) livGangs.getAdapter()).swapCursor(null);
    }

    /**
     * An inner class so its constructor can use the activity's ctx, which onCreate sets before
     * creating the adapter.
     */
    public class GangAdapter extends ResourceCursorAdapter<Gang> {

        public GangAdapter() {
            super(ctx, R.layout.gang_entry);
        }

        @Override
        public void bindView(View view, Context context, Gang gang) {
            // Stores the id on the row for the click listener in onCreate.
            view.setTag(gang.getId());
            TextView etxText = view.findViewById(R.id.text);
            etxText.setText(gang.getTitle());
        }

    }

}
