/*
 * Gathers content provider operations from editors and applies them together under the Provider
 * authority. Each append or delete first builds the previous open builder into the list and then
 * starts a new one. The last operation is stored only when the next one starts or run is called.
 * Callers may keep adding to the returned builder until then.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Kapselt die Klassen {@link ContentProviderOperation}, {@link ContentResolver} und {@link OperationApplicationException}.
 * Mit append(Editor) und delete(Editor) werden Operationen gesammelt, die run() als Batch ausführt.
 */
public class Batch {
	
	private ArrayList<ContentProviderOperation> operations;
	private Context ctx;
	/**
	 * Builder of the latest operation, still editable and not yet in operations.
	 */
	private ContentProviderOperation.Builder currentBuilder;
	
	public Batch(Context ctx){
		this.ctx = ctx;
		this.operations = new ArrayList<ContentProviderOperation>();
	}

	public ContentProviderOperation.Builder append(Editor what){
		storePreviousBuilder();
		if(what.isNew()){
			currentBuilder = ContentProviderOperation.newInsert(what.uri);
		}else{
			currentBuilder = ContentProviderOperation.newUpdate(what.uri);
		}
		currentBuilder.withValues(what.values);
		return currentBuilder;
	}
	
	public ContentProviderOperation.Builder delete(Editor what){
		storePreviousBuilder();
		currentBuilder = ContentProviderOperation.newDelete(what.uri);
		return currentBuilder;
	}
	
	public ContentProviderResult[] run() throws RemoteException, OperationApplicationException{
		storePreviousBuilder();
		return ctx.getContentResolver().applyBatch(Provider.getAuthority(), operations);
	}
	
	/**
	 * The open builder is not counted yet. With two stored operations and one open, this returns
	 * 2, which is the index the open one will get.
	 */
	public int getCurrentIndex(){
		return operations.size();
	}

	private void storePreviousBuilder() {
		if(currentBuilder != null){
			operations.add(currentBuilder.build());
			currentBuilder = null;
		}
	}
	
}
