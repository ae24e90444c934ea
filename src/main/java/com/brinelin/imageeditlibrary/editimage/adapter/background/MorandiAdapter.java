/*
 * Lists one downloaded background directory for BaseThumbnailAdapter, with an empty entry at index
 * 0 that the base class draws as the original item, and maps an index to a full file path. The
 * base constructor caches one listing, while getPath lists the directory again on each call.
 */
package com.brinelin.imageeditlibrary.editimage.adapter.background;

import android.content.Context;

import com.brinelin.imageeditlibrary.editimage.fragment.ResultCallback;
import com.brinelin.imageeditlibrary.editimage.thumbnail.BaseThumbnailAdapter;
import com.brinelin.imageeditlibrary.editimage.util.download.BackgroundDownloadConfig;

import java.io.File;

/**
 * Thumbnails come from the directory at BackgroundDownloadConfig.getMorandiPath. Entries are file names
 * relative to it.
 */
public class MorandiAdapter extends BaseThumbnailAdapter {

    /**
     * 构造函数。
     *
     * @param context  上下文。
     * @param listener 结果回调接口。
     */
    public MorandiAdapter(Context context, ResultCallback listener) {
        super(context, listener);
    }

    /**
     * 列出目录中的文件名，首位为空占位符。
     *
     * @param context 上下文。
     * @return 文件名数组。
     */
    @Override
    protected String[] listPaths(Context context) {
        try {
            String sourcePath7 = BackgroundDownloadConfig.getMorandiPath(context);
            // Until the download flag is set the list is empty, so the strip shows no items, not
            // even the original slot.
            if (BackgroundDownloadConfig.isMorandiDownloaded(context)) {
                File dir = new File(sourcePath7);
                String[] pngList = dir.list();
                if (pngList != null && pngList.length > 0) {
                    // 添加一个空元素作为占位符
                    String[] pngList2 = new String[pngList.length + 1];

                    // Names shift right by one: ["a.png", "b.png"] becomes ["", "a.png", "b.png"],
                    // so index 1 maps to a.png.
                    System.arraycopy(pngList, 0, pngList2, 1, pngList.length);
                    pngList2[0] = "";

                    return pngList2;
                }
            }
            return new String[]{};
        } catch (Exception e) {
            return new String[]{};
        }
    }

    /**
     * 获取指定位置的路径。
     *
     * @param context 上下文。
     * @param index   要获取的元素索引。
     * @return 路径。
     */
    @Override
    public String getPath(Context context, int index) {
        String path = " ";
        String[] list = listPaths(context);

        // Index 0 gives the directory path plus a trailing separator; an index past the end keeps
        // the single-space fallback.
        if(list.length > index) {
            path = BackgroundDownloadConfig.getMorandiPath(context) + File.separator + list[index];
        }
        return path;
    }
}
