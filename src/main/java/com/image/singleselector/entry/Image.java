/*
 * Describes a media file by its path, date added, name, size, type and MIME type, and can be
 * passed between Android components through Parcel. Two images are equal when their paths are
 * equal, and compare orders them by ascending dateAdded.
 */
package com.image.singleselector.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class Image implements Parcelable, Comparator<Image> {
    public String path;

    public long dateAdded;

    public String name;

    public long size;

    public int type;

    public String mimeType;


    public Image() {
    }

    @Override
    public int compare(Image image, Image image2) {
        // Nulls sort before non-null images. Other images sort by ascending dateAdded, so 100
        // against 200 gives -1 and equal dates give 0.
        if (image == null && image2 == null)
            return 0;
        if (image == null)
            return -1;
        if (image2 == null)
            return 1;
        try {
            if (image.getDateAdded() > image2.getDateAdded()) {
                return 1;
            } else if (image.getDateAdded() < image2.getDateAdded()) {
                return -1;
            } else {
                return 0;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }


    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }


    public long getDateAdded() {
        return dateAdded;
    }

    public int getType() {
        return type;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Image other = (Image) obj;
        // Equality looks only at path, so two entries for the same file with different dates or
        // sizes are equal. The path of this image must be non-null.
        if (!path.equals(other.path))
            return false;
        return true;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Image(Parcel): path, dateAdded, name, size,
        // type, mimeType.
        dest.writeString(this.path);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeInt(this.type);
        dest.writeString(this.mimeType);
    }


    /**
     * type is left at 0 and mimeType at null; they are set afterwards through their setters.
     */
    public Image(String path, long dateAdded, String name, long size) {
        super();
        this.path = path;
        this.dateAdded = dateAdded;
        this.name = name;
        this.size = size;
    }


    protected Image(Parcel in) {
        this.path = in.readString();
        this.dateAdded = in.readLong();
        this.name = in.readString();
        this.size = in.readLong();
        this.type = in.readInt();
        this.mimeType = in.readString();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

}
