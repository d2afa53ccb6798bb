/*
 * Parcelable exchange record holding the serverID, nummer and bezeichnung strings behind the
 * inherited UUID. MaterialExchangeData keeps at most one of them through setKostentraeger.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class KostentraegerExchange extends BaseExchangeData {

    public String serverID = "";
    public String nummer = "";
    public String bezeichnung = "";

    public KostentraegerExchange() {
    }

    public KostentraegerExchange(String serverID, String nummer, String bezeichnung) {
        // Arguments are stored as given, so passing null replaces the empty-string defaults.
        this.serverID = serverID;
        this.nummer = nummer;
        this.bezeichnung = bezeichnung;
    }

    protected KostentraegerExchange(Parcel in) {
        super(in);
        // Fields are read in the same order that writeToParcel writes them. Reordering either side
        // shifts every later string into the wrong field.
        this.serverID = in.readString();
        this.nummer = in.readString();
        this.bezeichnung = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.serverID);
        dest.writeString(this.nummer);
        dest.writeString(this.bezeichnung);
    }

    public static final Parcelable.Creator<KostentraegerExchange> CREATOR = new Parcelable.Creator<KostentraegerExchange>() {
        @Override
        public KostentraegerExchange createFromParcel(Parcel source) {
            return new KostentraegerExchange(source);
        }

        @Override
        public KostentraegerExchange[] newArray(int size) {
            return new KostentraegerExchange[size];
        }
    };
}
