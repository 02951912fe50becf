package com.evrelia.croplibrary.helper;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A RectF that travels in a Parcel and comes back as a MyRectF.
 */
public class MyRectF extends RectF implements Parcelable {

    public static final Parcelable.Creator<MyRectF> CREATOR = new Parcelable.Creator<MyRectF>() {
        @Override
        public MyRectF createFromParcel(Parcel in) {
            return new MyRectF(RectF.CREATOR.createFromParcel(in));
        }

        @Override
        public MyRectF[] newArray(int size) {
            return new MyRectF[size];
        }
    };

    public MyRectF(RectF r) {
        super(r);
    }
}
