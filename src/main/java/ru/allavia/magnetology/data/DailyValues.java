/*
 * Holds per-day values keyed by a date number in a sorted map, so iteration runs from the smallest
 * key to the largest, and moves them across Parcels. writeToParcel writes the entry count followed
 * by each key and its DayValues. The Parcel constructor reads them back in that same order.
 */
package ru.allavia.magnetology.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.SortedMap;
import java.util.TreeMap;

public class DailyValues implements Parcelable {
    private SortedMap<Long, DayValues> dayValues = new TreeMap<Long, DayValues>();

    public DailyValues() {
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller show up in this object.
     */
    public SortedMap<Long, DayValues> getValues() {
        return dayValues;
    }

    /**
     * Putting a date that is already present replaces its earlier DayValues.
     */
    public void putValues(long date, DayValues dayValues) {
        this.dayValues.put(date, dayValues);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(dayValues.size());
        for (Long date : dayValues.keySet()) {
            out.writeLong(date);
            out.writeParcelable(dayValues.get(date), flags);
        }
    }

    public DailyValues(Parcel source){
        this();
        int size = source.readInt();
        for (int i = 0; i < size; i++) {
            Long key = source.readLong();
            // The DayValues class loader lets readParcelable find that class's CREATOR.
            DayValues value = source.readParcelable(DayValues.class.getClassLoader());
            putValues(key, value);
        }
    }

    public static final Parcelable.Creator<DailyValues> CREATOR = new Parcelable.Creator<DailyValues>() {
        public DailyValues createFromParcel(Parcel in) {
            return new DailyValues(in);
        }
        public DailyValues[] newArray(int size) {
            return new DailyValues[size];
        }
    };
}
