/*
 * An ArrayList of LatLng points that can be sent through a Parcel. writeToParcel writes the
 * elements as a typed list, and CREATOR rebuilds the list through the Parcel constructor, which
 * reads them back in the same order.
 */
package com.prilavia.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;

public class ParcelableLatLngNestedList extends ArrayList<LatLng> implements Parcelable {


    public static final Creator<ParcelableLatLngNestedList> CREATOR = new Creator<ParcelableLatLngNestedList>() {
        @Override
        public ParcelableLatLngNestedList createFromParcel(Parcel in) {
            return new ParcelableLatLngNestedList(in);
        }

        @Override
        public ParcelableLatLngNestedList[] newArray(int size) {
            return new ParcelableLatLngNestedList[size];
        }
    };

    public ParcelableLatLngNestedList(int initialCapacity) {
        super(initialCapacity);
    }

    public ParcelableLatLngNestedList() {
        super();
    }

    public ParcelableLatLngNestedList(Collection<LatLng> c) {
        super(c);
    }

    protected ParcelableLatLngNestedList(Parcel in) {
        // Fills this new, empty list, so the parcel must be positioned at a list written by
        // writeToParcel.
        in.readTypedList(this, LatLng.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the contents, so no flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this);
    }

}
