/*
 * Typed access to the class-name-keyed storage of ExchangeData for one material transfer. The set
 * methods go through addSingleData, so each keeps only the latest value, while the add methods
 * append to a list. The getters look the data up by the class name of the declared type. Parceling
 * is fully inherited: CREATOR rebuilds through the protected Parcel constructor, which reads back
 * what the superclass wrote.
 */
package de.velvorio.exchange;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import de.velvorio.exchange.base.ExchangeData;
import de.velvorio.exchange.model.JobInfoExhange;
import de.velvorio.exchange.model.KostentraegerExchange;
import de.velvorio.exchange.model.PersonExchange;
import de.velvorio.exchange.model.PositionExchange;
import de.velvorio.exchange.model.ProjektakteExchange;

import java.util.ArrayList;

public class MaterialExchangeData extends ExchangeData {

    // JobInfo
    public void setJobInfo(JobInfoExhange jobInfo) {
        addSingleData(jobInfo);
    }

    public void setPerson(PersonExchange person) {
        addSingleData(person);
    }

    public void addProjektakte(ProjektakteExchange projektakte) {
        addData(projektakte);
    }

    public void setKostentraeger(KostentraegerExchange kostentraeger) {
        addSingleData(kostentraeger);
    }

    public void addPositionen(PositionExchange position) {
        addData(position);
    }

    @Nullable
    public JobInfoExhange getJobInfo() {
        // Returns null if no job info was set. Storage is keyed by the runtime class name, so an
        // instance of a subclass passed to setJobInfo would be stored under its own name and not
        // found here.
        return (JobInfoExhange) getSingleData(JobInfoExhange.class.getName());
    }

    @Nullable
    public PersonExchange getPerson() {
        return (PersonExchange) getSingleData(PersonExchange.class.getName());
    }

    @Nullable
    public ArrayList<ProjektakteExchange> getProjektakten() {
        // Returns the stored list itself, not a copy, so changes to it change this object's data.
        // Returns null if no Projektakte was ever added.
        return (ArrayList<ProjektakteExchange>) getData(ProjektakteExchange.class.getName());
    }

    @Nullable
    public KostentraegerExchange getKostentraeger() {
        return (KostentraegerExchange) getSingleData(KostentraegerExchange.class.getName());
    }

    @Nullable
    public ArrayList<PositionExchange> getPositionen() {
        return (ArrayList<PositionExchange>) getData(PositionExchange.class.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the inherited storage is written, because this class has no fields of its own.
        super.writeToParcel(dest, flags);
    }

    public MaterialExchangeData() {
    }

    protected MaterialExchangeData(Parcel in) {
        super(in);
    }

    /**
     * Android calls this when reading the object back, for example through getParcelable in
     * ExportDataUtil.
     */
    public static final Parcelable.Creator<MaterialExchangeData> CREATOR = new Parcelable.Creator<MaterialExchangeData>() {
        @Override
        public MaterialExchangeData createFromParcel(Parcel source) {
            return new MaterialExchangeData(source);
        }

        @Override
        public MaterialExchangeData[] newArray(int size) {
            return new MaterialExchangeData[size];
        }
    };
}
