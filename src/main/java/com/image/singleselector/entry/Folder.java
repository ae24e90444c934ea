/*
 * Groups Image objects under a display name. Images are only added when ImageFilter accepts their
 * path, and the list is created on the first accepted add.
 */
package com.image.singleselector.entry;

import com.image.singleselector.file.ImageFilter;

import java.util.ArrayList;

public class Folder {
    private String name;
    private ArrayList<Image> images;

    public Folder(String name){
        this.name = name;
    }

    public Folder(String name, ArrayList<Image> images) {
        this.name = name;
        this.images = images;
    }

    public void addImage(Image image){
        // Null images and images whose path ImageFilter.isSupported rejects are dropped without
        // any error.
        if(image == null || !ImageFilter.isSupported(image.getPath())){
            return;
        }
        if(this.images == null) {
            this.images = new ArrayList<>();
        }
        this.images.add(image);
    }

    /**
     * Returns null for a folder built with only a name that has never accepted an image.
     */
    public ArrayList<Image> getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Folder{" +
                "name='" + name + '\'' +
                ", images=" + images +
                '}';
    }
}
