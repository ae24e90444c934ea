/*
 * Carries a template's list index and tag string between screens as a Parcelable. writeToParcel
 * and the Parcel constructor must handle the int first and the string second, because a parcel is
 * read back in the order it was written.
 */
package com.bramerel.collage.photo.grid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One home template for the search screen: its index in the "Home Templates" list and its tags,
 * joined by ";".
 */
public class SearchBean implements Parcelable {
    public int templateIndex;
    public String tags;

    public SearchBean(int templateIndex, String tags) {
        this.templateIndex = templateIndex;
        this.tags = tags;
    }

    protected SearchBean(Parcel in) {
        templateIndex = in.readInt();
        tags = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(templateIndex);
        dest.writeString(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this Creator to rebuild instances from a parcel. newArray only sizes the
     * array, and its slots start as null.
     */
    public static final Creator<SearchBean> CREATOR = new Creator<SearchBean>() {
        @Override
        public SearchBean createFromParcel(Parcel in) {
            return new SearchBean(in);
        }

        @Override
        public SearchBean[] newArray(int size) {
            return new SearchBean[size];
        }
    };
}
