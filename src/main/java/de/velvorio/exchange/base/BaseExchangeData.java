/*
 * Gives every exchange record an identity string, a random UUID made at construction, that travels
 * through parceling unchanged. equals and hashCode depend on nothing else. Subclasses call
 * super.writeToParcel and super(in) first, so the UUID is the first string of each record.
 */
package de.velvorio.exchange.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public abstract class BaseExchangeData implements Parcelable {

    private final String exportUUID;

    public String getExportUUID() {
        return exportUUID;
    }

    public BaseExchangeData() {
        exportUUID = UUID.randomUUID().toString();
    }

    public BaseExchangeData(Parcel in) {
        // exportUUID wird beim Parcelable erzeugen mit der selben ID mit übertragen
        exportUUID = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BaseExchangeData that = (BaseExchangeData) o;

        // Two records created separately with identical field values are unequal, while a record
        // and its parcelled copy are equal.
        return exportUUID != null ? exportUUID.equals(that.exportUUID) : that.exportUUID == null;
    }

    @Override
    public int hashCode() {
        return exportUUID != null ? exportUUID.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(exportUUID);
    }
}
