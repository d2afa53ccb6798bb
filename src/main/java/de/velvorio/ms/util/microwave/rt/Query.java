/*
 * Holds the parts of a content resolver query: projection, selection with arguments, sort order
 * and target Uri. They are set through chainable methods that return this. execute runs the query
 * at once, and createLoader hands it to a GenericCursorLoader; on both paths the subclass's wrap
 * turns the raw cursor into its own type. The class is Parcelable, and equals and hashCode use all
 * five fields.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.util.Arrays;

/**
 * Nutzt die generische Provider Klasse um Queries für die Datenbank zusammenzubauen. 
 *
 * @param <C> generische Methode für Objekte möglich
 */
public abstract class Query<C extends SafeCursor> implements Parcelable{

	private String[] select = null;
	private String whereClause = null;
	private String[] whereArgs = null;
	private String orderBy = null;
	private Uri uri;
	
	public Query(){}
	
	/**
	 * Copies references only, so the arrays are shared with the source query.
	 */
	public Query(Query query){
		select = query.select;
		whereClause = query.whereClause;
		whereArgs = query.whereArgs;
		orderBy = query.orderBy;
		uri = query.uri;
	}
	
	public Query<C> select(String... cols){
		select = cols;
		return this;
	}
	
	public Query<C> from(Uri uri){
		this.uri = uri;
		return this;
	}
	
	public Query<C> from(ContentUri contentUri){
		this.uri = contentUri.getUri();
		return this;
	}
	
	public Query<C> from(ContentUri contentUri, String path){
		this.uri = contentUri.getUri(path);
		return this;
	}
	
	public Query<C> from(ContentUri contentUri, long id){
		this.uri = contentUri.getUri(id);
		return this;
	}
	
	/**
	 * Replaces any earlier clause and arguments; appendWhere combines instead.
	 */
	public Query<C> where(String where, String... args){
		this.whereClause = where;
		this.whereArgs = args;
		return this;
	}
	
	public Query<C> appendWhere(String where, String... args){
		this.whereClause = extend(whereClause, where);
		this.whereArgs = extendArgs(whereArgs, args);
		return this;
	}
	
	/**
	 * A null or empty left side returns b unchanged. Otherwise a is parenthesized, so "x=?" and
	 * "y=?" give "(x=?) AND y=?".
	 */
	private String extend(String a, String b){
		if(a == null || "".equals(a)){
			return b;
		}else{
			return "(" + a + ") AND " + b;
		}
	}
	
	/**
	 * Concatenates in clause order: ["1"] and ["2","3"] give ["1","2","3"]. A null first array
	 * returns b as is, which may be null.
	 */
	private String[] extendArgs(String[] a, String... b){
		if(a == null){
			return b;
		}
		if(b == null){
			b = new String[0];
		}
		String[] o = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, o, a.length, b.length);
		return o;
	}
	
	public Query<C> orderBy(String ob){
		this.orderBy = ob;
		return this;
	}
	
	protected abstract C wrap(Cursor c);

	public boolean hasOrderBy(){
		return orderBy != null && !orderBy.isEmpty();
	}
	
	/**
	 * Replaces the whole selection, including anything added by appendWhere.
	 */
	public Query<C> filterById(long id){
		return where(BaseColumns._ID + "= ?", Long.toString(id));
	}
	
	/**
	 * Builds one placeholder per id, so ids 4 and 9 give "_id in ( ?, ?)" with arguments "4" and
	 * "9". An empty array leaves the query untouched.
	 */
	public Query<C> filterByIds(long[] ids){
		if(ids.length == 0){
			return this;
		}
		String[] sids = new String[ids.length];
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < ids.length; i++){
			if(b.length() == 0){
				b.append(BaseColumns._ID);
				b.append(" in ( ?");
			}else{
				b.append(", ?");
			}
			sids[i] = Long.toString(ids[i]);
		}
		return where(b.append(")").toString(), sids);
	}
	
	public Query<C> shuffled(){
		return orderBy("RANDOM() ASC");
	}
	
	public GenericCursorLoader createLoader(Context ctx){
		return new GenericCursorLoader(ctx, uri, select, whereClause, whereArgs, orderBy, this);
	}
	
	public C execute(Context ctx){
		// Unlike the loader path, a null result from the resolver is passed to wrap as is.
		return wrap(ctx.getContentResolver().query(uri, select, whereClause, whereArgs, orderBy));
	}

	/**
	 * Reads uri, select, whereClause, whereArgs and orderBy in exactly the order writeToParcel
	 * writes them, so both sides must change together.
	 */
	public void loadFromParcel(Parcel source) {
		uri = source.readParcelable(Uri.class.getClassLoader());
		select = source.createStringArray();
		whereClause = source.readString();
		whereArgs = source.createStringArray();
		orderBy = source.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
		dest.writeStringArray(select);
		dest.writeString(whereClause);
		dest.writeStringArray(whereArgs);
		dest.writeString(orderBy);
	}
	
	@Override
	public boolean equals(Object o){
		if (this == o) return true;
	    if (o == null) return false;
	    if (!(o instanceof Query)) return false;
	    
	    Query<?> that = (Query<?>) o;
	    if (this.orderBy != null ? !this.orderBy.equals(that.orderBy) : that.orderBy != null) return false;
	    if (!Arrays.equals(this.select, that.select)) return false;
	    if (this.uri != null ? !this.uri.equals(that.uri) : that.uri != null) return false;
	    if (!Arrays.equals(this.whereArgs, that.whereArgs)) return false;
	    if (this.whereClause != null ? !this.whereClause.equals(that.whereClause) : that.whereClause != null) return false;
	    return true;
	}
	
	@Override
	public int hashCode(){
		int h = uri != null ? uri.hashCode() : 0;
		h = 31 * h + (select != null ? Arrays.hashCode(select) : 0);
		h = 31 * h + (whereClause != null ? whereClause.hashCode() : 0);
		h = 31 * h + (whereArgs != null ? Arrays.hashCode(whereArgs) : 0);
		h = 31 * h + (orderBy != null ? orderBy.hashCode() : 0);
		
		return h;
	}
}
