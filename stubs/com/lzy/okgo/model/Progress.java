// Stand-in for OkGo's com.lzy.okgo.model.Progress: the bytes done of one upload or download.
package com.lzy.okgo.model;

public class Progress {
    public String url;
    public Object tag;
    public String filePath;
    public String fileName;
    public long totalSize = -1;
    public long currentSize;
    public float fraction;

    public Progress(String url, Object tag, long totalSize, long currentSize) {
        this.url = url;
        this.tag = tag;
        this.totalSize = totalSize;
        this.currentSize = currentSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
