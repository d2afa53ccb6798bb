package de.bradetor.mobil.commons.sync;

/**
 * One piece of sync work, run against the server through the given connector.
 */
public interface SyncTask<ResultType> {
    ResultType sync(SOAPConnectorBase connector);
}
