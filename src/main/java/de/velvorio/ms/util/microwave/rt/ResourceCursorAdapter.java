/*
 * Adapts a cursor that is treated as the subclass's cursor type C. bindView tags each bound view
 * with the cursor position. getItemByView and getIdByView read that tag back, climbing parent
 * views until one carries it. convertToString falls back to the framework version unless the typed
 * variant is overridden.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import de.bradetor.mobil.zeit.R;

/**
 * Erweiterung der ResourceCursorAdapter. Nutzt statt einem Cursor die Objekte selbst an.
 *
 * @param <C>
 */
public abstract class ResourceCursorAdapter<C extends DBObject> extends androidx.cursoradapter.widget.ResourceCursorAdapter {

	public ResourceCursorAdapter(Context context, int layoutResId) {
		// Starts without a cursor, so one must be supplied later, for example through swapCursor.
		super(context, layoutResId, null, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		view.setTag(R.string.microwaveCursorPosition, cursor.getPosition());
		// The unchecked cast assumes the adapter's cursor is a C.
		bindView(view, context, (C)cursor);
	}

	public C getItemByView(View convertView){
		if(convertView != null){
			if(convertView.getTag(R.string.microwaveCursorPosition) instanceof Integer){
				// getItem moves the shared cursor to the tagged position before
				// getParcelableInstance reads from it.
				return (C)((C)getItem((Integer)convertView.getTag(R.string.microwaveCursorPosition))).getParcelableInstance();
			}else if(convertView.getParent() instanceof View){
				return getItemByView((View) convertView.getParent());
			}
		}
		// Reached for null, or when no view up the parent chain carries the position tag.
		throw new IllegalArgumentException("You must provide the view that has been inflated by this adapter");
	}
	
	public long getIdByView(View convertView){
		if(convertView != null){
			if(convertView.getTag(R.string.microwaveCursorPosition) instanceof Integer){
				return getItemId((Integer)convertView.getTag(R.string.microwaveCursorPosition));
			}else if(convertView.getParent() instanceof View){
				return getIdByView((View) convertView.getParent());
			}
		}
		throw new IllegalArgumentException("You must provide the view that has been inflated by this adapter");
	}
	
	@Override
	public final CharSequence convertToString(Cursor cursor) {
		try{
			return convertToString((C)cursor);
		}catch (UnsupportedOperationException e) {
			return super.convertToString(cursor);
		}
	}
	
	public abstract void bindView(View view, Context context, C cursor);
	
	public CharSequence convertToString(C cursor) {
		throw new UnsupportedOperationException();
	}
}
