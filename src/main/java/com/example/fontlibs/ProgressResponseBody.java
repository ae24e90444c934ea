/*
 * Wraps an OkHttp response body so that every read of its source reports progress. Each read, on
 * the reading thread, builds a ProgressInfo and posts it to a main-looper handler, which calls the
 * listener on the main thread. Length and media type pass straight through to the wrapped body.
 * source() wraps the original source once and reuses the buffered result.
 */
package com.example.fontlibs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * 用于包装原始的响应体，以在读取数据时获取下载进度
 */
public class ProgressResponseBody extends ResponseBody {

    public static final String TAG = ProgressResponseBody.class.getName();

    private Handler handler;

    private ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private ProgressListener progressListener;


    /**
     * 回调接口，在读取数据时调用onProgress()方法，参数为读取的字节数，总字节数，和是否读取完成
     */
    public interface ProgressListener {
        void onProgress(long bytesRead, long totalSize, boolean done);
    }


    /**
     * 构造方法，接收一个原始的响应体和一个进度监听器
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        // handler is an instance field and always null at this point, so each body gets its own
        // main-thread handler.
        if(handler == null){
            handler = new ProgressHandler();
        }
    }

    /**
     * 内部类，用于处理进度更新的消息
     */
    class ProgressHandler extends Handler {
        public ProgressHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ProgressInfo progressInfo = (ProgressInfo)msg.obj;
                    // A null listener makes progress messages no-ops.
                    if (progressListener != null) {
                        progressListener.onProgress(progressInfo.getBytesRead(),
                                progressInfo.getTotalBytes(), progressInfo.getDone());
                    }
                    break;
            }
        }
    }


    /**
     * 包装原始的源，以在读取数据时更新进度
     */
    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // At end of stream, read returns -1, which adds nothing. Example: reads of 8192
                // and 4000 followed by -1 give totals 8192, 12192, 12192.
                totalRead += read != -1 ? read : 0;
                Message message = Message.obtain();
                message.what = 1;
                ProgressInfo progressInfo = new ProgressInfo(totalRead,
                        contentLength(), totalRead == contentLength());
                message.obj = progressInfo;
                handler.sendMessage(message);
                return read;
            }
        };
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
