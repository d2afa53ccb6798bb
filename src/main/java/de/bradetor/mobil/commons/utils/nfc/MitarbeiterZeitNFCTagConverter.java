package de.bradetor.mobil.commons.utils.nfc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns a {@link MitarbeiterZeitNFCTag} into the JSON text written on the tag and back. "{}" reads
 * as an empty tag.
 */
public class MitarbeiterZeitNFCTagConverter
{
	private final Gson gson = new Gson();

	public String serialize(MitarbeiterZeitNFCTag tag)
	{
		return gson.toJson(tag);
	}

	/**
	 * Returns null for text that is not a JSON object of the tag's form, including "".
	 */
	public MitarbeiterZeitNFCTag deserialize(String json)
	{
		try
		{
			return gson.fromJson(json, MitarbeiterZeitNFCTag.class);
		}
		catch (JsonParseException e)
		{
			return null;
		}
	}

	/**
	 * Like {@link #deserialize(String)}, but also null for a tag that cannot be booked with: it
	 * needs the employee's uuid and names and both report text ids.
	 */
	public MitarbeiterZeitNFCTag deserializeAndValidate(String json)
	{
		MitarbeiterZeitNFCTag tag = deserialize(json);
		if (tag == null || TextUtils.isEmpty(tag.getUuid()) || tag.getFirstname() == null || tag.getName() == null
				|| tag.getReportServerIds() == null || TextUtils.isEmpty(tag.getReportServerIds().getBegin())
				|| TextUtils.isEmpty(tag.getReportServerIds().getEnd()))
		{
			return null;
		}
		return tag;
	}
}
