package unnamed;

import de.velvorio.ms.util.microwave.lang.ENUM_ID;

/**
 * Lists sync states with fixed numeric ids from 1 to 3, running from DONT_SYNC to SYNCED.
 */
public enum SyncState
{
	@ENUM_ID(1) DONT_SYNC,
	@ENUM_ID(2) NEED_TO_SYNC,
	@ENUM_ID(3) SYNCED
}
