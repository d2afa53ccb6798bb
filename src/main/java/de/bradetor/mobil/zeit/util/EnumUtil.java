/*
 * Maps three enums to German display labels with switch statements. Constants not listed fall
 * through to a default label, and a null argument throws NullPointerException because switching on
 * a null enum does.
 */
package de.bradetor.mobil.zeit.util;

import de.bradetor.mobil.zeit.data.enums.ComChannelCategory;
import de.bradetor.mobil.zeit.data.enums.ContactType;
import de.bradetor.mobil.zeit.data.enums.ProjectType;

public class EnumUtil {

    public static String lookUpCategory(ComChannelCategory cat) {
        switch (cat) {
            case PRIVATE:
                // Category labels come in parentheses so they can be appended after a value, but
                // the default "Unbekannt" has none.
                return "(Privat)";
            case COMMERCIAL:
                return "(Geschäftlich)";
            case OTHER:
                return "(Andere)";
            default:
                return "Unbekannt";
        }
    }

    public static String lookUpContactType(ContactType type) {
        switch (type) {
            case GESCHAEFTSPARTNER:
                return "Geschäftspartner";
            case ANSPRECHPARTNER:
                return "Ansprechpartner";
            case EINSATZORT:
                return "Einsatzort";
            case BEARBEITER:
                return "Bearbeiter";
            case KONTAKTPERSON:
                return "Kontaktperson";
            default:
                // Any contact type not listed above, including constants added later, is shown as
                // "Andere".
                return "Andere";
        }
    }

    public static String lookUpProjectType(ProjectType type){
        switch (type){
            case AUFTRAG:
                return "Auftrag";
            case ANGEBOT:
                return "Angebot";
            case SERVICEAUFTRAG:
                return "Serviceauftrag";
            case PROJEKTAKTE:
                return "Projektakte";
            case AUFMASS:
                return "Aufmaß";
            case BUCHUNGSKATEGORIE:
                return "Buchungskategorie";
            default:
                // Any project type not listed above is shown as "Unbekannt".
                return "Unbekannt";
        }
    }
}
