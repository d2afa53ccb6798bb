/*
 * Sends the given registration id under "regID" with the "setRegId" action; any response counts as
 * success, and nothing is stored locally.
 */
package de.bradetor.mobil.zeit.sync.tasks;

import android.content.Context;

import de.velvorio.external_jarjar_lib.ksoap.ksoap2.serialization.SoapObject;
import de.bradetor.mobil.commons.sync.SoapObj;

public class SetRegIdTask extends BaseSyncTask {

	private static final String REG_ID = "regID";
	private final String regId;

	public SetRegIdTask(final Context context, final String id) {
		super(context);
		this.regId = id;
	}

	@Override
	public SoapObject buildRequest() {
		final SoapObj request = newRequest();
		request.addProperty(REG_ID, regId);
		return request;
	}

	@Override
	public Boolean onResponse(final SoapObject response) {
		return true;
	}

	@Override
	protected String getAction() {
		return "setRegId";
	}

}
