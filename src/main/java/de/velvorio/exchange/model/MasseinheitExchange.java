/*
 * Parcelable exchange record holding the serverID, kurzBezeichnung and langBezeichnung strings
 * behind the inherited UUID. No method of MaterialExchangeData accepts it.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class MasseinheitExchange extends BaseExchangeData {

    public String serverID = "";
    public String kurzBezeichnung = "";
    public String langBezeichnung = "";

    public MasseinheitExchange() {
    }

    public MasseinheitExchange(String serverID, String kurzBezeichnung, String langBezeichnung) {
        this.serverID = serverID;
        this.kurzBezeichnung = kurzBezeichnung;
        this.langBezeichnung = langBezeichnung;
    }

    protected MasseinheitExchange(Parcel in) {
        super(in);
        // Strings are read in the order writeToParcel writes them. Swapping the two descriptions
        // on only one side would exchange their values silently.
        this.serverID = in.readString();
        this.kurzBezeichnung = in.readString();
        this.langBezeichnung = in.readString();
    }

    /**
     * This overrides the base method even without the annotation. super.writeToParcel must stay
     * first so the UUID precedes the fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.serverID);
        dest.writeString(this.kurzBezeichnung);
        dest.writeString(this.langBezeichnung);
    }

    public static final Parcelable.Creator<MasseinheitExchange> CREATOR = new Parcelable.Creator<MasseinheitExchange>() {
        @Override
        public MasseinheitExchange createFromParcel(Parcel source) {
            return new MasseinheitExchange(source);
        }

        @Override
        public MasseinheitExchange[] newArray(int size) {
            return new MasseinheitExchange[size];
        }
    };
}
