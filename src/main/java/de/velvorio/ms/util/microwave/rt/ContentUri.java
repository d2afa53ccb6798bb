/*
 * Builds content Uris under one shared authority and gives each instance an ordinal, its index in
 * a static registry in creation order. init must run before any instance is created, because the
 * constructors resolve paths against the static base Uri. fromOrdinal later maps a match code back
 * to its instance.
 */
package de.velvorio.ms.util.microwave.rt;

import android.content.ContentUris;
import android.net.Uri;

import java.util.LinkedList;

/**
 * Kapselt die Uri/Pfad um einen Datensatz in der Datenbank zu identifizieren
 */
public class ContentUri {
	private static Uri baseUri;
	private static final LinkedList<ContentUri> uris = new LinkedList<ContentUri>();
	private final String path;
	private final UriAppendix appendix;
	private final Uri uri;
	private final int ordinal;
	
	public static void init(String authority){
		baseUri = Uri.parse("content://" + authority);
	}
	
	protected ContentUri(String path){
		this.path = path;
		this.appendix = null;
		this.uri = Uri.withAppendedPath(baseUri, path);
		this.ordinal = registerUri(this);
	}
	
	protected ContentUri(String path, UriAppendix appendix){
		// path keeps the appendix in full, while uri is built from the form without parameters.
		this.path = appendix.appendTo(path);
		this.appendix = appendix;
		this.uri = Uri.withAppendedPath(baseUri, appendix.appendWithoutParameterTo(path));
		this.ordinal = registerUri(this);
	}
	
	protected ContentUri(ContentUri base, UriAppendix appendix){
		this.path = appendix.appendTo(base.getPath());
		this.appendix = appendix;
		this.uri = Uri.withAppendedPath(baseUri, appendix.appendWithoutParameterTo(base.getPath()));
		this.ordinal = registerUri(this);
	}
	
	private static int registerUri(ContentUri uri){
		uris.add(uri);
		// Index of the entry just added: the third registered instance gets 2.
		return uris.size() - 1;
	}

	public Uri getUri() {
		return uri;
	}
	
	public Uri getUri(long id) {
		return ContentUris.withAppendedId(uri, id);
	}
	
	public Uri getUri(String path){
		// The text is trimmed and encoded as a single segment, so a slash in it does not split the
		// path.
		return Uri.withAppendedPath(uri, Uri.encode(path.trim()));
	}
	
	public int ordinal(){
		return ordinal;
	}
	
	public String getPath() {
		return path;
	}
	
	public static ContentUri fromOrdinal(int i){
		return uris.get(i);
	}

}
