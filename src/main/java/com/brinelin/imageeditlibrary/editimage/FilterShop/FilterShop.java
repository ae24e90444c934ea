/*
 * Maps filter group directory names to their lookup-table file name lists, then builds local file
 * paths and download URLs for those files. resolveGroupFiles is the shared lookup:
 * getGroupFilterUrls and getLocalFilterPaths both start from it and join each file name onto a
 * prefix for its group. A group is recognised only if an enum constant names it and
 * resolveGroupFiles has a matching branch.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import java.io.File;
import java.util.ArrayList;

public class FilterShop {

    /**
     * Constant names double as directory names. The enum does not override toString, so it returns
     * the declared name, and renaming a constant changes which directory it matches.
     */
    public enum FilterGroupLocalDirectory {

        outside_r,
        blackwhite,
        life_1,
        portrait_b,
        portrait_m,
        foodie_a,
        seaside_a_1,
        stilllife_c,
        architecture_m,
        outside_v,
        season,

        nature,
        quality,
        polaroid,
        blackwhite_2,

        delicacy,
        fantastic,
        film,
        retro_2

    }

    /**
     * Returns the file name array for a group, or null when the name matches no branch. A null
     * argument also gives null, because equals(null) is false. The array returned is the field
     * itself, not a copy.
     */
    public static String[] resolveGroupFiles(String directoryName) {
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(directoryName)) {
            return FilterShopResources.foodieLuts;

        } else if (FilterGroupLocalDirectory.portrait_b.toString().equals(directoryName)) {
            return FilterShopResources.portraitBLuts;

        } else if (FilterGroupLocalDirectory.seaside_a_1.toString().equals(directoryName)) {
            return FilterShopResources.seasideLuts;

        } else if (FilterGroupLocalDirectory.stilllife_c.toString().equals(directoryName)) {
            return FilterShopResources.stillLifeLuts;

        } else if (FilterGroupLocalDirectory.architecture_m.toString().equals(directoryName)) {
            return FilterShopResources.architectureLuts;

        } else if (FilterGroupLocalDirectory.outside_v.toString().equals(directoryName)) {
            return FilterShopResources.outsideVLuts;

        } else if (FilterGroupLocalDirectory.season.toString().equals(directoryName)) {
            return FilterShopResources.seasonLuts;

        } else if (FilterGroupLocalDirectory.portrait_m.toString().equals(directoryName)) {
            return FilterShopResources.portraitMLuts;

        } else if (FilterGroupLocalDirectory.outside_r.toString().equals(directoryName)) {
            return FilterShopResources.outsideRetroLuts;

        } else if (FilterGroupLocalDirectory.blackwhite.toString().equals(directoryName)) {
            return FilterShopResources.blackWhiteLuts;

        }  else if (FilterGroupLocalDirectory.life_1.toString().equals(directoryName)) {
            return FilterShopResources.lifeLuts;

        } else if (FilterGroupLocalDirectory.nature.toString().equals(directoryName)) {
            return FilterShopResources.natureLuts;

        } else if (FilterGroupLocalDirectory.quality.toString().equals(directoryName)) {
            return FilterShopResources.qualityLuts;

        } else if (FilterGroupLocalDirectory.polaroid.toString().equals(directoryName)) {
            return FilterShopResources.polaroidLuts;

        } else if (FilterGroupLocalDirectory.blackwhite_2.toString().equals(directoryName)) {
            return FilterShopResources.blackWhite2Luts;

        } else if (FilterGroupLocalDirectory.delicacy.toString().equals(directoryName)) {
            return FilterShopResources.delicacyLuts;

        } else if (FilterGroupLocalDirectory.fantastic.toString().equals(directoryName)) {
            return FilterShopResources.fantasticLuts;

        } else if (FilterGroupLocalDirectory.film.toString().equals(directoryName)) {
            return FilterShopResources.filmLuts;

        } else if (FilterGroupLocalDirectory.retro_2.toString().equals(directoryName)) {
            return FilterShopResources.retro2Luts;

        } else {
            return null;
        }
    }

    /**
     * No separator is inserted between FilterShopResources.filterDirectory and the group, so any
     * separator there must come from that value. A null group throws, while a null base is joined
     * in as the text null.
     */
    public static String buildLocalDirectoryPath(String baseDirectory, String filterGroupLocalDirectory) {
        if (filterGroupLocalDirectory == null) {
            throw new RuntimeException("filterGroupLocalDirectory = null !");
        }
        return baseDirectory + File.separator + FilterShopResources.filterDirectory + filterGroupLocalDirectory;
    }

    /**
     * Throws on a null item and returns null for an unknown group. Otherwise it returns one URL
     * per file name, in array order.
     */
    public static ArrayList<String> getGroupFilterUrls(FilterItem filterGroupInfo) {
        if (filterGroupInfo == null) {
            throw new RuntimeException("filterGroupInfo = null !");
        }

        String filterDirectory = filterGroupInfo.directory;
        String[] lutFileNames = resolveGroupFiles(filterDirectory);
        if (lutFileNames == null) return null;

        ArrayList<String> filterUrlArray = new ArrayList<>();
        for (String lutFileName : lutFileNames) {
            String filterUrl = buildOnlineFilterUrl(filterDirectory, lutFileName);
            if (filterUrl != null) {
                filterUrlArray.add(filterUrl);
            }
        }
        return filterUrlArray;
    }

    /**
     * Unlike getGroupFilterUrls, an unknown or null group throws here instead of returning null.
     * For example, with a slash separator, base "/b", group "film" and file "a" give "/b/" +
     * filterDirectory + "film/a".
     */
    public static String[] getLocalFilterPaths(String baseDirectory, String filterGroup) {
        String[] filterNames = resolveGroupFiles(filterGroup);
        if (filterNames == null) {
            throw new RuntimeException("filterGroup = null");
        }

        String relativePath = FilterShopResources.filterDirectory + filterGroup;
        String[] filterPaths = new String[filterNames.length];

        int count = filterNames.length;
        for (int i=0; i < count; i++) {
            filterPaths[i] = baseDirectory + File.separator + relativePath + File.separator + filterNames[i];
        }

        return filterPaths;
    }

    /**
     * Uses File.separator as the URL delimiter, which is a slash on Android. Group and file names
     * are appended without any encoding.
     */
    public static String buildOnlineFilterUrl(String group, String filter) {
        return "https://lut-server.example/camera_filter/s20_camera/Lut/" + group + File.separator + filter;
    }

}
