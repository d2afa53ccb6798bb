/*
 * Shows a project's contacts as tabbed pages, one ComChannelFragment per contact, with tab titles
 * taken from each contact's type. The pager starts with a null cursor and therefore no pages.
 * setProject stores the project and restarts the contact loader, and its results are swapped into
 * ContactPagerAdapter. The adapter's single cursor is shared by getItem, getItemId and
 * getPageTitle, and each of them moves it to the requested position before reading.
 */
package de.bradetor.mobil.zeit.ui.projectdetails;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.contact.ContactCursor;
import de.bradetor.mobil.zeit.data.contact.ContactQuery;
import de.bradetor.mobil.zeit.data.project.Project;
import de.bradetor.mobil.zeit.util.EnumUtil;

public class ProjectDetailsViewpagerFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private Project project;
	private ViewPager vp;
	private ContactPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.project_details_viewpager_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		vp = (ViewPager) view.findViewById(R.id.contact_pager);
		// With no cursor yet, getCount returns 0, so the tabs stay empty until setProject is
		// called.
		adapter = new ContactPagerAdapter(getChildFragmentManager(), null);
		vp.setAdapter(adapter);
		TabLayout titleIndicator = (TabLayout) view.findViewById(R.id.title_indicator);
		titleIndicator.setupWithViewPager(vp);		
	}

	public class ContactPagerAdapter extends FragmentPagerAdapter{

		private Cursor cursor;

		public ContactPagerAdapter(FragmentManager fm, Cursor cursor) {
			super(fm);
			this.cursor = cursor;
		}

		@Override
		public Fragment getItem(int position) {
			if(cursor == null){
				return null;
			} else {
				cursor.moveToPosition(position);
				// The contact id is passed as a string under "contact", which ComChannelFragment
				// parses back into a Long.
				String contactId = String.valueOf(((ContactCursor) cursor).getId());
                Bundle b = new Bundle();
				b.putString("contact",contactId );
				ComChannelFragment cf = new ComChannelFragment();
				cf.setArguments(b);
				return cf;
			}
			
		}

		@Override
		public int getCount() {
			return cursor == null ? 0 : cursor.getCount();
		}

		@Override
		public long getItemId(int position) {
			// Pages are keyed by contact id so a new cursor does not reuse another contact's page.
			cursor.moveToPosition(position);
			return ((ContactCursor) cursor).getId();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and rebuild every page after
			// notifyDataSetChanged, so a swapped cursor leaves no stale pages.
			return POSITION_NONE;
		}

		public void swapCursor(Cursor c){
			// Swapping in the same cursor is a no-op and skips the page rebuild.
			if(cursor == c){
				return;
			}
			this.cursor = c;
			
			notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if(cursor != null){
                cursor.moveToPosition(position);
				return EnumUtil.lookUpContactType(((ContactCursor) cursor).getType());
			} else {
				return super.getPageTitle(position);
			}
		}		
	}

	public void setProject(Project p) {
		this.project = p;
		// restartLoader, not initLoader, so that a later project replaces the previous contact
		// query instead of reusing it.
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	@Nullable
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return ContactQuery.byProject(project).createLoader(getActivity());
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

}
