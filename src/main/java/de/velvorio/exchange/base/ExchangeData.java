/*
 * Holds exchange records in lists keyed by each record's runtime class name, and writes and reads
 * that map through a Parcel. Subclasses add records with addSingleData, which replaces, or
 * addData, which appends, and read them back by class name. The parcel layout is the entry count,
 * then for each entry the element count, the key, and each element as a Parcelable. The Parcel
 * constructor reads in exactly that order.
 */
package de.velvorio.exchange.base;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class ExchangeData implements Parcelable {

    /**
     * Each list holds instances of the class named by its key. The wildcard type is why adding
     * elements needs unchecked casts.
     */
    protected HashMap<String, ArrayList<? extends BaseExchangeData>> dataStorage;

    public ExchangeData() {
        dataStorage = new HashMap<String, ArrayList<? extends BaseExchangeData>>();
    }

    // Add Single Data <T> elements
    protected <DATA extends BaseExchangeData> DATA addSingleData(DATA data) {
        String dataKey = data.getClass().getName();

        if (!dataStorage.containsKey(dataKey)) {
            ArrayList<DATA> additional = new ArrayList<>();
            additional.add(data);
            dataStorage.put(dataKey, additional);
        } else {
            // Clearing before adding keeps the list at one element, so a second call replaces the
            // first value.
            dataStorage.get(dataKey).clear();
            ((ArrayList<DATA>) dataStorage.get(dataKey)).add(data);
        }

        return data;
    }

    // Add <T> elements
    protected <DATA extends BaseExchangeData> DATA addData(DATA data) {
        String dataKey = data.getClass().getName();

        // Unlike addSingleData, an existing list is kept and grows, for example to three entries
        // after three calls with the same type.
        if (!dataStorage.containsKey(dataKey)) {
            ArrayList<DATA> additional = new ArrayList<>();
            additional.add(data);
            dataStorage.put(dataKey, additional);
        } else {
            ((ArrayList<DATA>) dataStorage.get(dataKey)).add(data);
        }

        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    protected BaseExchangeData getSingleData(String dataType) {
        if (dataStorage.get(dataType) == null) {
            return null;
        }

        // Returns the first element and relies on the list being non-empty, which both add methods
        // ensure.
        return dataStorage.get(dataType).get(0);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    protected ArrayList<? extends BaseExchangeData> getData(String dataType) {
        // Returns the live storage list, or null when the type was never added.
        return dataStorage.get(dataType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // HashMap iteration order is unspecified. That does not matter here because each entry
        // carries its own key.
        int additionalArrayCount = dataStorage.size();
        out.writeInt(additionalArrayCount);

        if (additionalArrayCount > 0) {
            for (Map.Entry<String, ArrayList<? extends BaseExchangeData>> entrySet : dataStorage.entrySet()) {

                ArrayList<BaseExchangeData> tmpArray = (ArrayList<BaseExchangeData>) entrySet.getValue();

                // The element count goes before the key, matching the order in which the
                // constructor reads them.
                out.writeInt(tmpArray.size());
                out.writeString(entrySet.getKey());
                for (BaseExchangeData baseExchangeData : tmpArray) {
                    // writeParcelable records the element's class name ahead of its fields, so the
                    // reader can find the matching CREATOR.
                    out.writeParcelable(baseExchangeData, flags);
                }
            }
        }
    }

    protected ExchangeData(Parcel in) {
        try {
            dataStorage = new HashMap<String, ArrayList<? extends BaseExchangeData>>();

            // Read additional data into array
            int additionalArrayCount = in.readInt();

            for (int i = 0; i < additionalArrayCount; i++) {
                int elementCount = in.readInt();

                // 2.) Read KEY for HashMap
                String dataKey = in.readString();

                // Stops at the first entry whose count is negative, exceeds the bytes still
                // unread, or has no key. Entries read before it are kept, and later ones are
                // dropped.
                if (elementCount < 0 || elementCount > in.dataAvail() || dataKey == null) {
                    break;
                }

                // Loads the class without initializing it, only to confirm that it is an exchange
                // record type before any element is created.
                Class<?> dataClass = Class.forName(dataKey, false, ExchangeData.class.getClassLoader());
                if (!BaseExchangeData.class.isAssignableFrom(dataClass)) {
                    break;
                }

                ArrayList<BaseExchangeData> newArray = new ArrayList<>(elementCount);

                // 4.) fill Array(Type) with data
                for (int j = 0; j < elementCount; j++) {
                    // The class loader lets readParcelable resolve the CREATOR named in each
                    // element's written class name.
                    newArray.add(in.readParcelable(dataClass.getClassLoader()));
                }

                // 5.) put data into the HashStorage
                dataStorage.put(dataKey, newArray);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class name ends reading. The map keeps the entries completed before it.
            e.printStackTrace();
        }
    }
}
