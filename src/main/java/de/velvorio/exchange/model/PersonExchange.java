/*
 * Parcelable exchange record with name, address and customer and supplier number fields, plus an
 * array of TelekommunikationsWegExchange entries. After the inherited UUID, the eleven strings are
 * written and read in one fixed order, followed by the typed array. Any field added to one side
 * must be added at the same position on the other, or every later value is misread.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class PersonExchange extends BaseExchangeData {

    public String serverID = "";
    public String firmenname = "";
    public String vorname = "";
    public String nachname = "";
    public String anrede = "";
    public String strasse = "";
    public String plz = "";
    public String ort = "";
    public String land = "";
    public String kundennummer = "";
    public String lieferantennummer = "";
    /**
     * The no-argument constructor leaves this null. writeTypedArray writes a null array as a
     * marker, and createTypedArray reads that back as null, so receivers must handle null.
     */
    public TelekommunikationsWegExchange[] telekommunikationsWegExchanges;

    public PersonExchange() {
    }

    public PersonExchange(String serverID, String firmenname, String vorname, String nachname, String anrede, String strasse, String plz, String ort, String land, String kundennummer, String lieferantennummer, TelekommunikationsWegExchange[] telekommunikationsWegExchanges) {
        this.serverID = serverID;
        this.firmenname = firmenname;
        this.vorname = vorname;
        this.nachname = nachname;
        this.anrede = anrede;
        this.strasse = strasse;
        this.plz = plz;
        this.ort = ort;
        this.land = land;
        this.kundennummer = kundennummer;
        this.lieferantennummer = lieferantennummer;
        // The array is stored by reference, so later changes by the caller show up in this record.
        this.telekommunikationsWegExchanges = telekommunikationsWegExchanges;
    }

    protected PersonExchange(Parcel in) {
        super(in);
        // Reads follow the write order exactly, starting right after the UUID consumed by
        // super(in).
        this.serverID = in.readString();
        this.firmenname = in.readString();
        this.vorname = in.readString();
        this.nachname = in.readString();
        this.anrede = in.readString();
        this.strasse = in.readString();
        this.plz = in.readString();
        this.ort = in.readString();
        this.land = in.readString();
        this.kundennummer = in.readString();
        this.lieferantennummer = in.readString();
        // createTypedArray calls the element CREATOR directly, so unlike writeParcelable in
        // ExchangeData, no class name is stored per element.
        this.telekommunikationsWegExchanges = in.createTypedArray(TelekommunikationsWegExchange.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.serverID);
        dest.writeString(this.firmenname);
        dest.writeString(this.vorname);
        dest.writeString(this.nachname);
        dest.writeString(this.anrede);
        dest.writeString(this.strasse);
        dest.writeString(this.plz);
        dest.writeString(this.ort);
        dest.writeString(this.land);
        dest.writeString(this.kundennummer);
        dest.writeString(this.lieferantennummer);
        // The array must stay last, because the constructor reads it after all eleven strings.
        dest.writeTypedArray(this.telekommunikationsWegExchanges, flags);
    }

    public static final Parcelable.Creator<PersonExchange> CREATOR = new Parcelable.Creator<PersonExchange>() {
        @Override
        public PersonExchange createFromParcel(Parcel source) {
            return new PersonExchange(source);
        }

        @Override
        public PersonExchange[] newArray(int size) {
            return new PersonExchange[size];
        }
    };
}
