/*
 * Holds one day's maximum value and its list of hourly values. Both are written to a Parcel in the
 * same order that the Parcel constructor reads them back.
 */
package ru.allavia.magnetology.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DayValues implements Parcelable {
    private int maxValue;
    private ArrayList<Integer> hourlyValues;

    public DayValues() {
        maxValue = 0;
        hourlyValues = new ArrayList<Integer>();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int value) {
        maxValue = value;
    }

    /**
     * Returns the live list, which DailyValuesStore passes straight to Utils.intListToBytes for
     * storage.
     */
    public ArrayList<Integer> getHourlyValues() {
        return hourlyValues;
    }

    public void addHourlyValue(int value) {
        hourlyValues.add(value);
    }

    /**
     * Copies the elements into the existing list rather than keeping the caller's list, so later
     * changes to the argument do not show here.
     */
    public void setHourlyValues(ArrayList<Integer> values) {
        hourlyValues.clear();
        hourlyValues.addAll(values);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(maxValue);
        out.writeList(hourlyValues);
    }

    public DayValues(Parcel source){
        this();
        maxValue = source.readInt();
        // The call to this() has already created the empty list that readList fills here.
        source.readList(hourlyValues, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<DayValues> CREATOR = new Parcelable.Creator<DayValues>() {
        public DayValues createFromParcel(Parcel in) {
            return new DayValues(in);
        }
        public DayValues[] newArray(int size) {
            return new DayValues[size];
        }
    };
}
