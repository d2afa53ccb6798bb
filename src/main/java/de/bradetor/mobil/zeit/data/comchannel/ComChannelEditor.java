/*
 * Builds comchannels insert and update requests that go through the content provider, and offers
 * static deletes. create pairs the collection URI with INSERT, and update pairs one row's item URI
 * with UPDATE. The setters put only the given fields into the inherited values. BulkInserter
 * gathers several editors' values for one batched insert on the collection URI.
 */
package de.bradetor.mobil.zeit.data.comchannel;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import de.velvorio.ms.util.microwave.rt.BaseBulkInserter;
import de.velvorio.ms.util.microwave.rt.Editor;
import de.bradetor.mobil.zeit.data.ContentUri;
import de.bradetor.mobil.zeit.data.contact.Contact;
import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ComChannelType;

public class ComChannelEditor extends Editor {

	public static ComChannelEditor create() {
		return new ComChannelEditor(ContentUri.COMCHANNELS.getUri(), Type.INSERT);
	}

	public static ComChannelEditor update(final ComChannel item) {
		return update(item.getId());
	}

	/**
	 * The id goes into the item URI, e.g. COMCHANNEL with 7, so the handler's COMCHANNEL branch
	 * touches only row 7.
	 */
	public static ComChannelEditor update(final long id) {
		return new ComChannelEditor(ContentUri.COMCHANNEL.getUri(id), Type.UPDATE);
	}

	public static int delete(final Context context, final ComChannel item) {
		return delete(context, item.getId());
	}

	/**
	 * Returns the number of rows removed, so 0 means no row had that id.
	 */
	public static int delete(final Context context, final long id) {
		return context.getContentResolver().delete(ContentUri.COMCHANNEL.getUri(id),
				null, null);
	}

	/**
	 * No selection, so every comchannels row is removed.
	 */
	public static int deleteAll(final Context context) {
		return context.getContentResolver().delete(ContentUri.COMCHANNELS.getUri(),
				null, null);
	}

	public static int deleteByContact(final Context context, final Contact contact) {
		return deleteByContactId(context, contact.getId());
	}

	/**
	 * The id is passed as a bound argument, e.g. contact 42 gives "contactId = ?" with {"42"}.
	 */
	public static int deleteByContactId(final Context context, final long contactId) {
		return context.getContentResolver().delete(ContentUri.COMCHANNELS.getUri(),
				"contactId = ?",
				new String[] { Long.toString(contactId) });
	}

	/**
	 * Private, so editors come only from create or update, which set URI and type together.
	 */
	private ComChannelEditor(final Uri uri, final Type type) {
		super(uri, type);
	}

	public ComChannelEditor setData(final String data) {
		values.put("data", data);
		return this;
	}

	public ComChannelEditor setDescp(final String descp) {
		values.put("descp", descp);
		return this;
	}

	public ComChannelEditor setContactId(final long contactId) {
		values.put("contactId", Long.valueOf(contactId));
		return this;
	}

	public ComChannelEditor setType(final ComChannelType type) {
		values.put("type", Integer.valueOf(type.getId()));
		return this;
	}

	public ComChannelEditor setCategory(final ComChannelCategory category) {
		values.put("category", Integer.valueOf(category.getId()));
		return this;
	}

	/**
	 * Lets the nested BulkInserter read an editor's collected values.
	 */
	private ContentValues getValues() {
		return values;
	}

	/**
	 * Accepts editors instead of raw ContentValues and sends them to COMCHANNELS, which reaches
	 * the handler's bulkInsert branch.
	 */
	public static class BulkInserter extends BaseBulkInserter<ComChannelEditor> {
		@Override
		public void add(ComChannelEditor values) {
			add(values.getValues());
		}

		@Override
		protected Uri getUri() {
			return ContentUri.COMCHANNELS.getUri();
		}
	}
}
