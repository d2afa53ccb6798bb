/*
 * Concrete provider that builds a new Database on the provider's context.
 */
package de.bradetor.mobil.zeit.data;

import android.database.sqlite.SQLiteOpenHelper;

public class ProviderImpl extends Provider {

	@Override
	protected SQLiteOpenHelper getOpenHelper() {
		return new Database(getContext());
	}
}
