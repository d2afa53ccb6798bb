package unnamed;

import de.velvorio.ms.util.microwave.lang.ENUM_ID;

/**
 * Lists contact kinds with numeric ids starting at 1, whereas the channel enums start at 0.
 */
public enum ContactType
{
	@ENUM_ID(1) GESCHAEFTSPARTNER,
	@ENUM_ID(2) EINSATZORT,
	@ENUM_ID(3) KONTAKTPERSON,
    @ENUM_ID(4) BEARBEITER,
    @ENUM_ID(5) ANSPRECHPARTNER
}
