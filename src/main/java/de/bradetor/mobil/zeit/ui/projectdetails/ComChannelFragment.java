/*
 * Shows one contact's communication channels in a list, under a header with the contact's name,
 * street and city. The contact id arrives as a string argument under "contact". It drives both the
 * direct header query and the loader that feeds channel rows into the adapter. bindView stores
 * each row's channel type id as the row view's tag, and the click handler reads that tag back to
 * decide whether the row's visible data text is dialed, mailed or opened as a web page.
 */
package de.bradetor.mobil.zeit.ui.projectdetails;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import de.velvorio.ms.util.microwave.rt.ResourceCursorAdapter;
import de.bradetor.mobil.zeit.R;
import de.bradetor.mobil.zeit.data.comchannel.ComChannel;
import de.bradetor.mobil.zeit.data.comchannel.ComChannelQuery;
import de.bradetor.mobil.zeit.data.contact.ContactCursor;
import de.bradetor.mobil.zeit.data.contact.ContactQuery;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;
import de.bradetor.mobil.zeit.util.EnumUtil;

import java.util.List;

public class ComChannelFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

	private ComChannelAdapter adapter;
	private Long contactId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_comchannel, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Long.valueOf throws NumberFormatException if the argument is absent or not numeric; "42"
		// gives 42L. contactId is set before initLoader runs, so onCreateLoader can build its
		// query from it.
		contactId = Long.valueOf(getArguments().getString("contact"));
		
		ListView liv = (ListView) view	.findViewById(R.id.liv_com);
		adapter = new ComChannelAdapter();
		liv.setAdapter(adapter);	
		// The adapter is attached before the loader starts; onLoadFinished swaps the cursor in and
		// onLoaderReset swaps it out again.
		LoaderManager.getInstance(this).initLoader(0, null, this);	
		
		
		// add onclick
		liv.setOnItemClickListener((adapterView, itemView, position, id) -> {
			// The target is the row's displayed data text, and the type comes from the tag set in
			// bindView; other types, such as fax, fall to the default case and the tap does
			// nothing.
			String data = ((TextView) itemView.findViewById(R.id.text_com_data)).getText().toString();
			ComChannelType comType = ComChannelType.getById((Integer) itemView.getTag());
			
			String url;
			Intent intent;
			switch (comType) {
			case PHONE:
			case MOBILE:
				url = "tel:" + data;
				intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));

				List<ResolveInfo> list = getActivity().getPackageManager()
						.queryIntentActivities(intent, 0);
				// Dialing starts only when at least one activity resolves the dial intent, so a
				// device without a dialer ignores the tap instead of throwing.
				boolean isIntentSafe = list != null && list.size() > 0;
				if (isIntentSafe) {
					startActivity(intent);
				}				
				break;
			case EMAIL:
				url = "mailto:" + data;
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse(url));

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No mail app is installed, so the tap does nothing.
				}
				break;
			case WEBSITE:
				url = data;
				if(!data.startsWith("https://") && !data.startsWith("http://")){
					url = "http://" + data;
				}
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				break;
			default:
				break;
			}
		});
		// The header is filled by a direct query rather than a loader, and the cursor is closed
		// right after, whether or not a row was found.
		ContactCursor contactCursor = ContactQuery.byId(contactId).execute(getActivity());
		if(contactCursor != null && contactCursor.moveToFirst()){
			((TextView) view.findViewById(R.id.text_contact_name)).setText(contactCursor.getName());
			((TextView) view.findViewById(R.id.text_contact_address)).setText(contactCursor.getAddressStreet());
			((TextView) view.findViewById(R.id.text_contact_city)).setText(contactCursor.getAddressCity());
		}
		if(contactCursor != null){
			contactCursor.close();
		}
		
	}
	@Nullable
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(contactId != null) {
            return ComChannelQuery.byContactId(contactId).createLoader(getActivity());
        }
		return null;
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}	

	/**
	 * Row adapter over ComChannel rows with the com_chan_list_entry layout; it takes the
	 * activity's application context, so the fragment must be attached when it is built.
	 */
	public class ComChannelAdapter extends ResourceCursorAdapter<ComChannel> {

		public ComChannelAdapter() {
			super(getActivity().getApplicationContext(), R.layout.com_chan_list_entry);
		}
		@Override
		public void bindView(View v, Context context, ComChannel cursor) {

			TextView categoryView    = (TextView) v.findViewById(R.id.text_com_category);
			TextView dataView        = (TextView) v.findViewById(R.id.text_com_data);
			TextView descriptionView = (TextView) v.findViewById(R.id.text_com_description);
			ImageView img            = (ImageView) v.findViewById(R.id.img_action_icon);

			categoryView.setText(EnumUtil.lookUpCategory(cursor.getCategory()));
			dataView.setText(cursor.getData());	
			descriptionView.setText(cursor.getDescp());
			img.setImageResource(lookUpTypeForImg(cursor.getType()));
			// The tag holds the type id as an Integer, which the click handler turns back into a
			// ComChannelType.
			v.setTag(cursor.getType().getId());

		}
	}	
	/**
	 * Maps a channel type to its row icon; types not listed here yield -1.
	 */
	private int lookUpTypeForImg(ComChannelType type){
		
		switch (type) {
		case PHONE:
			return R.drawable.ic_action_phone_start;
		case MOBILE:
			return R.drawable.ic_action_phone;
		case EMAIL:
			return R.drawable.ic_action_mail;
		case FAX:
			return R.drawable.ic_action_fax;
		case WEBSITE:
			return R.drawable.ic_action_globe;
		default:
			break;
		
		}
		return -1;
	}

}
