/*
 * Shows remote images as a grid of thumbnails and hands a local file path to the
 * OnImageClickListener when one is tapped. thumbUrls, originalUrls and fileNames are parallel
 * lists read at the same position. Thumbnails load with Glide from thumbUrls. A tap looks for
 * fileNames[position] in the app's external PosterMakerNetImage folder and, if the file is absent,
 * downloads originalUrls[position] there with OkGo before reporting the path. Each row's spinner
 * and percentage text show download progress, and loadingViews lets a new tap stop the spinners of
 * earlier downloads.
 */
package com.telvivo.photolib.collage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;

import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.LayoutIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ViewIds;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.common.code.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RemoteImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private Context context;
  /**
   * Drives the item count; originalUrls and fileNames need at least as many entries, since binding
   * and clicks read them at the same index.
   */
  private List<String> thumbUrls;
  private List<String> originalUrls;
  private List<String> fileNames;
  private LayoutInflater inflater;
  private int displayMode;
  private OnImageClickListener listener;
  /**
   * Set in onCreateViewHolder from getExternalFilesDir and read only in click handlers, which run
   * after at least one holder exists.
   */
  private File imageDir;
  /**
   * Moves spinner and text updates from the download callbacks onto the main thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private RequestOptions requestOptions;

  /**
   * Spinners of downloads started from taps and not yet finished; each new tap that needs a
   * download stops all of them before starting its own.
   */
  private ArrayList<RotateLoading> loadingViews = new ArrayList<>();

  public RemoteImageAdapter(Activity activity, Context context, List<String> thumbUrls,
      List<String> originalUrls, List<String> fileNames, int displayMode) {
    this.context = context;
    this.thumbUrls = thumbUrls;
    this.originalUrls = originalUrls;
    this.fileNames = fileNames;
    inflater = LayoutInflater.from(context);
    this.displayMode = displayMode;
    requestOptions = new RequestOptions();

    // Thumbnails skip the memory cache, show placeholder M5 while loading, and are sized for a 200
    // by 200 pixel target.
    requestOptions.skipMemoryCache(true).dontAnimate().dontTransform().placeholder(ResourceIds.M5).override(200, 200);
  }

  public int getDataCount() {
    return thumbUrls.size();
  }

  /**
   * Swaps in a new empty list without notifying the view and leaves originalUrls and fileNames as
   * they are; a following addData call fills it and triggers the refresh.
   */
  public void clearData() {
    thumbUrls = new ArrayList<String>();
  }

  /**
   * Null is ignored; otherwise the items are appended and every row rebinds, so thumbUrls must be
   * a list that supports addAll.
   */
  public void addData(List<String> data) {
    if (data != null) {
      this.thumbUrls.addAll(data);
      this.notifyDataSetChanged();
    }
  }

  @Override public int getItemCount() {
    return thumbUrls.size();
  }

  @Override public int getItemViewType(int position) {
    // The last row reports type 1 and all others 0; onCreateViewHolder inflates the same layout
    // for both.
    if (position == (getItemCount() - 1)) {
      return 1;
    }
    return 0;
  }

  @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (thumbUrls != null && thumbUrls.size() > 0) {
      final String thumbUrl = thumbUrls.get(position);
      final String originalUrl = originalUrls.get(position);
      RequestBuilder<Drawable> builder =
          Glide.with(context).setDefaultRequestOptions(requestOptions).load(thumbUrl)
              .thumbnail(0.1f);

      builder.into(((RemoteImageViewHolder) holder).imageView);
      ((RemoteImageViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          if (displayMode != 0) {
            int mode = displayMode;
          }
          final String filePath = imageDir.getAbsolutePath() + File.separator + fileNames.get(position);
          // A file already on disk is reported at once, without any network request.
          if (FileUtil.isFileExists(filePath)) {
            if (listener != null) {
              listener.onImageClick(filePath);
            }
          } else {
            // Earlier rows' spinners are stopped, but their downloads keep running and still call
            // the listener when they finish.
            if(loadingViews.size() > 0) {
              for (RotateLoading loadingView : loadingViews) {
                loadingView.stop();
              }
            }
            loadingViews.add(((RemoteImageViewHolder) holder).loadingView);
            ((RemoteImageViewHolder) holder).loadingView.start();
            // FileCallback saves the response as fileNames[position] in imageDir, the same path
            // the existence check uses, so a finished download is found directly on the next tap.
            OkGo.get(originalUrl)
                    .execute(new FileCallback(imageDir.getAbsolutePath(),
                            fileNames.get(position)) {
                      @Override public void onError(Response<File> response) {
                        super.onError(response);
                        mainHandler.post(() -> {
                          ((RemoteImageViewHolder) holder).loadingView.stop();
                          if (((RemoteImageViewHolder) holder).progressText.getVisibility() == View.VISIBLE) {
                            ((RemoteImageViewHolder) holder).progressText.setVisibility(View.GONE);
                          }
                        });
                        // Only this row's spinner is removed after either callback, so later taps
                        // can still stop the spinners of other running downloads.
                        loadingViews.remove(((RemoteImageViewHolder) holder).loadingView);
                      }
                      @Override public void onSuccess(Response<File> response) {
                        // The listener receives the path before the spinner is stopped on the main
                        // thread.
                        listener.onImageClick(filePath);
                        mainHandler.post(() -> {
                          ((RemoteImageViewHolder) holder).loadingView.stop();
                          if (((RemoteImageViewHolder) holder).progressText.getVisibility() == View.VISIBLE) {
                            ((RemoteImageViewHolder) holder).progressText.setVisibility(View.GONE);
                          }
                        });
                        loadingViews.remove(((RemoteImageViewHolder) holder).loadingView);
                      }

                      @Override public void downloadProgress(Progress progress) {
                        // With no known content length the total is 0 or less, and no percentage
                        // is shown.
                        if (progress.totalSize <= 0) {
                          return;
                        }
                        // Example: 512 of 2048 bytes gives 0.25 times 100, rounded to 25 and shown
                        // as "25%".
                        int percent = Math.round(
                            progress.currentSize * 1.0f / progress.totalSize * 100f * 1.0f);
                        if (progress.totalSize > 0) ((RemoteImageViewHolder) holder).progressText.setText(percent + "%");
                        ((RemoteImageViewHolder) holder).progressText.setVisibility(View.VISIBLE);
                      }
                    });
          }
        }
      });
    }
  }

  public void setOnItemClickListener(OnImageClickListener listener) {
    this.listener = listener;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Fetched again for each created holder; getExternalFilesDir creates the folder when it does
    // not yet exist.
    imageDir = context.getExternalFilesDir("PosterMakerNetImage");
    View view = inflater.inflate(LayoutIds.D, parent, false);
    return new RemoteImageViewHolder(view);
  }

  public boolean hasFooter() {
    // Always false, even though getItemViewType marks the last row with type 1.
    return false;
  }

  public interface OnImageClickListener {
    void onImageClick(String path);
  }

  static class RemoteImageViewHolder extends RecyclerView.ViewHolder {
    ImageView imageView;

    RotateLoading loadingView;

    TextView progressText;

    public RemoteImageViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(ViewIds.U5);
      loadingView = (RotateLoading) itemView.findViewById(ViewIds.x6);
      progressText = (TextView) itemView.findViewById(ViewIds.E8);
    }
  }
}
