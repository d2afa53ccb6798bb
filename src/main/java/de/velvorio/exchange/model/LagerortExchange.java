/*
 * Parcelable exchange record holding the serverID, bezeichnung and pfad strings behind the
 * inherited UUID. No method of MaterialExchangeData accepts it.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class LagerortExchange extends BaseExchangeData {

    public String serverID = "";
    public String bezeichnung = "";
    public String pfad = "";

    public LagerortExchange() {
    }

    public LagerortExchange(String serverID, String bezeichnung, String pfad) {
        this.serverID = serverID;
        this.bezeichnung = bezeichnung;
        this.pfad = pfad;
    }

    protected LagerortExchange(Parcel in) {
        super(in);
        // Read order must match writeToParcel exactly: serverID, then bezeichnung, then pfad.
        this.serverID = in.readString();
        this.bezeichnung = in.readString();
        this.pfad = in.readString();
    }

    /**
     * This overrides the base method even without the annotation. The super call writes the UUID
     * that the Parcel constructor reads first.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.serverID);
        dest.writeString(this.bezeichnung);
        dest.writeString(this.pfad);
    }

    public static final Parcelable.Creator<LagerortExchange> CREATOR = new Parcelable.Creator<LagerortExchange>() {
        @Override
        public LagerortExchange createFromParcel(Parcel source) {
            return new LagerortExchange(source);
        }

        @Override
        public LagerortExchange[] newArray(int size) {
            return new LagerortExchange[size];
        }
    };
}
