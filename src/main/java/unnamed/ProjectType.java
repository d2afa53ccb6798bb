package unnamed;

import de.velvorio.ms.util.microwave.lang.ENUM_ID;

/**
 * Lists project kinds with fixed numeric ids from 1 to 6. AUFTRAG is the default in Project and
 * LoggedReport.
 */
public enum ProjectType
{
	@ENUM_ID(1) PROJEKTAKTE,
	@ENUM_ID(2) AUFTRAG,
	@ENUM_ID(3) SERVICEAUFTRAG,
	@ENUM_ID(4) BUCHUNGSKATEGORIE,
	@ENUM_ID(5) AUFMASS,
	@ENUM_ID(6) ANGEBOT
}
