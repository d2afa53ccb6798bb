/*
 * Path suffixes for content Uri patterns: each constant pairs a fixed path part with a placeholder
 * segment, "#" for a number and "*" for any text.
 */
package de.velvorio.ms.util.microwave.rt;

public enum UriAppendix {

	ID("/by_id", "/#"),
	QUERY("/search", "/*");

	private final String appendix;
	private final String parameter;

	private UriAppendix(String appendix, String parameter) {
		this.appendix = appendix;
		this.parameter = parameter;
	}

	/**
	 * Matches the full suffix, e.g. ID.appends("items/by_id/#") is true.
	 */
	public boolean appends(String uri) {
		return uri.endsWith(appendix + parameter);
	}

	public String appendTo(String uri) {
		return uri + appendix + parameter;
	}

	public String appendWithoutParameterTo(String uri) {
		return uri + appendix;
	}

}
