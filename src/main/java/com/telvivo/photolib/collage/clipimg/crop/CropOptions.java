/*
 * Parcelable holder for source and output Uris, an output width and height, and a crop mode. Its
 * only constructor reads those five values back from a Parcel, so writeToParcel and the
 * constructor must keep the same order.
 */
package com.telvivo.photolib.collage.clipimg.crop;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropOptions implements Parcelable {
    private Uri sourceUri;
    private Uri outputUri;
    private int outputWidth;
    private int outputHeight;
    private int cropMode = 0;

    /**
     * The read order matches writeToParcel exactly: two Uris, then width, height and mode.
     * Reordering either side breaks restoring.
     */
    protected CropOptions(Parcel in) {
        sourceUri = in.readParcelable(Uri.class.getClassLoader());
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputWidth = in.readInt();
        outputHeight = in.readInt();
        cropMode = in.readInt();
    }

    public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
        @Override
        public CropOptions createFromParcel(Parcel in) {
            return new CropOptions(in);
        }

        @Override
        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sourceUri, flags);
        dest.writeParcelable(outputUri, flags);
        dest.writeInt(outputWidth);
        dest.writeInt(outputHeight);
        dest.writeInt(cropMode);
    }

}
