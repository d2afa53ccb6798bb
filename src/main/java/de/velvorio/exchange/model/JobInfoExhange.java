/*
 * Parcelable exchange record carrying one bezeichnung string after the inherited UUID.
 */
package de.velvorio.exchange.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.velvorio.exchange.base.BaseExchangeData;

public class JobInfoExhange extends BaseExchangeData {

    public String bezeichnung = "";

    public JobInfoExhange() {
    }

    public JobInfoExhange(String _bezeichnung) {
        this.bezeichnung = _bezeichnung;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The UUID goes first because the Parcel constructor calls super(in) before it reads
        // bezeichnung.
        super.writeToParcel(parcel, i);
        parcel.writeString(bezeichnung);
    }

    protected JobInfoExhange(Parcel in) {
        super(in);
        // readString returns null if null was written, so bezeichnung may be null after transfer
        // despite its empty-string default.
        this.bezeichnung = in.readString();
    }

    public static final Parcelable.Creator<JobInfoExhange> CREATOR = new Parcelable.Creator<JobInfoExhange>() {
        @Override
        public JobInfoExhange createFromParcel(Parcel source) {
            return new JobInfoExhange(source);
        }

        @Override
        public JobInfoExhange[] newArray(int size) {
            return new JobInfoExhange[size];
        }
    };
}
