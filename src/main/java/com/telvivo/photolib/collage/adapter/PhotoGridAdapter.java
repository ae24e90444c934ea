/*
 * Shows a list of image folders, each row holding a nested grid of the files in the subfolder of
 * folder named by folderNames. onBindViewHolder lists a folder's files, sorts them by numeric
 * suffix and hands them to a new ImageAdapter. When the folder is missing or has fewer than two
 * entries, the row shows a spinner and polls once a second through a per-holder Handler, which
 * stopPolling cancels on rebind and on recycle. ImageAdapter loads each file with Glide, shows or
 * hides a lock icon from two purchase preferences, and on click calls the OnPhotoClickListener
 * callback chosen by the folder's type code. All inner grids share loadingViews, so at most one
 * pending click spinner is tracked.
 */
package com.telvivo.photolib.collage.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.loading.RotateLoading;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.ResourceIds2;
import com.common.code.util.DensityUtil;
import com.common.code.util.ScreenUtil;
import lib.net.http.HttpRequest;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.FolderViewHolder> {

    private Context context;
    private File folder;
    /**
     * Column count of every nested grid, passed to a new GridLayoutManager on each bind.
     */
    private byte columnCount;
    /**
     * One outer row per entry; each entry is also the subfolder name joined onto folder's path,
     * and getItemCount returns its length.
     */
    private String[] folderNames;
    /**
     * Indexed by folder position, not file position; the value 1, 2, 3 or 4 picks which listener
     * callback a click makes.
     */
    private ArrayList<Byte> typeCodes;
    /**
     * Stays null when the five-argument constructor is used. It is indexed by file position, and
     * only type-4 folders read it.
     */
    private boolean[] lockedFlags;
    /**
     * Both constructors set the same options: skip the memory cache, cache everything on disk, and
     * no animation or transformation. Every Glide load in the nested grids uses them.
     */
    private RequestOptions options = new RequestOptions();
    private OnPhotoClickListener listener;
    /**
     * Shared by every ImageAdapter. A click adds its spinner only when the list is empty and
     * clears it otherwise, so it never holds more than one spinner.
     */
    private ArrayList<RotateLoading> loadingViews=new ArrayList();

    public interface OnPhotoClickListener {
        void onImageClick(RotateLoading loadingView, String folderName, String fileName, int index, boolean isEdit);
        void onLayerImageClick(RotateLoading loadingView, String folderName, String fileName, int index, boolean isEdit);
        void onLockableImageClick(RotateLoading loadingView, String folderName,  String fileName, int index, boolean flag, boolean isPurchased);
    }

    /**
     * Leaves lockedFlags null, so clicks in type-4 folders reach the catch block and report
     * isPurchased as false.
     */
    public PhotoGridAdapter(Context context, File folder, byte columnCount, String[] folderNames, ArrayList<Byte> typeCodes) {
        this.context = context;
        this.folder = folder;
        this.columnCount = columnCount;
        this.folderNames = folderNames;
        this.typeCodes = typeCodes;

        options.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform();
    }

    /**
     * Same setup as the shorter constructor, plus the per-file flags that type-4 folders use to
     * pick the isPurchased argument.
     */
    public PhotoGridAdapter(Context context, File folder, byte columnCount, String[] folderNames,
                            ArrayList<Byte> typeCodes, boolean[] lockedFlags) {
        this.context = context;
        this.folder = folder;
        this.columnCount = columnCount;
        this.folderNames = folderNames;
        this.typeCodes = typeCodes;
        this.lockedFlags = lockedFlags;

        options.skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .dontTransform();
    }

    @Override
    public void onBindViewHolder(final FolderViewHolder holder, final int index) {
        try{


        // A recycled holder may still have a poll pending for the folder it showed before.
        // Cancelling it first stops that poll from later putting the old folder's grid into this
        // row.
        stopPolling(holder);
        holder.titleView.setText(folderNames[index]);
        // A new layout manager on each bind, since the holder's grid may already hold one from an
        // earlier bind.
        holder.gridView.setLayoutManager(new GridLayoutManager(context, columnCount));
        // The trailing separator is harmless to File; the path is folder, then the folder name, as
        // a directory.
        final File folderDir = new File(folder.getAbsolutePath() + File.separator + folderNames[index]
                + File.separator);
        // list() is read up to three times here and once more below, so the directory is listed
        // anew each time. A folder with zero or one entry goes to the polling branch.
        if(folderDir.exists()&&folderDir.list()!=null&&folderDir.list().length>1){
                String[] fileNames = folderDir.list();
                // Sort by the number between the last "_" and the extension
                Arrays.sort(fileNames, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        // Takes the number between the last "_" and the last ".". For example,
                        // "new_shape_41.png" gives 41 and sorts after "new_shape_06.png", which
                        // gives 6. Equal numbers fall back to the name. A name without such a
                        // number sorts after all numbered names, then by name.
                        try {
                            int s1 = 0, s2 = 0;
                            s1 = o1.lastIndexOf("_") + 1;
                            s2 = o1.lastIndexOf(".");
                            int i1 = o2.lastIndexOf("_") + 1;
                            int i2 = o2.lastIndexOf(".");
                            String o11 = o1.substring(s1, s2);
                            String o22 = o2.substring(i1, i2);
                            int n1 = Integer.valueOf(o11);
                            int n2 = Integer.valueOf(o22);
                            return n1 != n2 ? Integer.compare(n1, n2) : o1.compareTo(o2);
                        } catch (Exception ignored) {
                        }
                        int c = Integer.compare(suffixNumber(o1), suffixNumber(o2));
                        return c != 0 ? c : o1.compareTo(o2);
                    }
                });
                // The adapter keeps the folder index and sorted names, which it uses to rebuild
                // each file path and pick the click callback.
                ImageAdapter adapter = new ImageAdapter(index, fileNames);
                holder.gridView.setAdapter(adapter);
                // Hides a spinner left visible if this holder was last bound to a folder that was
                // still loading.
                holder.loadingView.setVisibility(View.GONE);

        }else{

                // Clears the grid so a reused holder does not show the previous folder's images
                // while this one loads.
                holder.gridView.setAdapter(null);
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.loadingView.start();
                // Poll every second until the folder has its files
                holder.pollHandler = new Handler(Looper.getMainLooper()) {
                    // Rechecks every 1000 ms on the main looper with no retry limit until the
                    // folder exists and lists more than one entry, or the holder is rebound or
                    // recycled. The holder and index stay captured from this bind.
                    @Override
                    public void handleMessage(Message msg) {
                        // Each branch that does not find files schedules the next check, so
                        // polling only ends on success or when stopPolling removes the messages.
                        super.handleMessage(msg);
                        if(folderDir.exists()&&folderDir.list()!=null){
                            if (folderDir.list().length>1) {
                                try {
                                String[] fileNames = folderDir.list();
                                // Same ordering as the bind-time comparator: numeric suffix first,
                                // then name, with unnumbered names last.
                                Arrays.sort(fileNames, new Comparator<String>() {
                                    @Override
                                    public int compare(String o1, String o2) {
                                        try {
                                            int s1 = 0, s2 = 0;
                                            s1 = o1.lastIndexOf("_") + 1;
                                            s2 = o1.lastIndexOf(".");
                                            int i1 = o2.lastIndexOf("_") + 1;
                                            int i2 = o2.lastIndexOf(".");
                                            String o11 = o1.substring(s1, s2);
                                            String o22 = o2.substring(i1, i2);
                                            int n1 = Integer.valueOf(o11);
                                            int n2 = Integer.valueOf(o22);
                                            return n1 != n2 ? Integer.compare(n1, n2) : o1.compareTo(o2);
                                        } catch (Exception ignored) {
                                        }
                                        int c = Integer.compare(suffixNumber(o1), suffixNumber(o2));
                                        return c != 0 ? c : o1.compareTo(o2);
                                    }
                                });
                                    ImageAdapter adapter = new ImageAdapter(index, fileNames);
                                holder.gridView.setAdapter(adapter);
                                holder.loadingView.setVisibility(View.GONE);
                                }catch (Exception e){
                                    // A failure while sorting or setting the adapter is treated
                                    // like an empty folder and checked again a second later.
                                    sendEmptyMessageDelayed(0,1000);
                                }
                            }else{
                                sendEmptyMessageDelayed(0,1000);
                            }
                        }else{
                            sendEmptyMessageDelayed(0,1000);
                        }
                    }
                };
                // The first check runs one second after binding, not at once.
                holder.pollHandler.sendEmptyMessageDelayed(0, 1000);
        }

        } catch (Exception ignored) {
        }
    }

    /**
     * Nested grid of one folder's files. It reads the outer adapter's folder, folderNames,
     * typeCodes, lockedFlags, options, listener and loadingViews.
     */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
        private int folderIndex;
        private String[] fileNames;

        public ImageAdapter(int folderIndex, String[] fileNames) {
            this.folderIndex = folderIndex;
            this.fileNames = fileNames;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(ResourceIds2.itemFolderImage, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int index) {
            try {
                // Rebuilds the absolute path from the outer folder, the folder name at folderIndex
                // and the sorted file name, for both the Glide load and the lock check.
                String path = folder.getAbsolutePath() + File.separator + folderNames[folderIndex]
                        + File.separator + fileNames[index];
                // When either preference "is_pay_success" or "is_sub_success" is true, no item
                // shows a lock. Otherwise paths containing any of the five listed names show a
                // lock on every item, and other folders show it from the ninth item on (index 8
                // and up).
                if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                        "is_pay_success", false) && !PreferenceManager
                        .getDefaultSharedPreferences(context).getBoolean(
                                "is_sub_success", false)) {
                    if (!path.contains("E-commerce") && !path.contains("Flower") && !path.contains("Notion")
                            && !path.contains("Office Character") && !path.contains("Neon")) {
                        if (index < 8) {
                            holder.lockIcon.setVisibility(View.GONE);
                        } else {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.lockIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                }
                // The image is loaded from the file path each bind; because of options it is never
                // served from the memory cache.
                Glide.with(context)
                        .setDefaultRequestOptions(options)
                        .load(path)
                        .into(holder.imageView);
                // The listener field is read at click time, so setOnPhotoClickListener must have
                // been called before any item is clicked.
                holder.itemView.setOnClickListener(view -> {
                    // If a spinner is pending, all HttpRequest downloads are cancelled, every tracked
                    // spinner stops, and the new one is not tracked. Otherwise the new spinner is
                    // tracked. Either way the clicked item's spinner starts.
                    if (loadingViews.size() > 0) {
                            HttpRequest.getInstance().cancelAll();
                            for (View view1 : loadingViews) {
                                    ((RotateLoading)view1).stop();
                            }
                            loadingViews.clear();
                    }else {
                        loadingViews.add(holder.loadingView);
                    }
                        holder.loadingView.start();
                         // Type 1 calls onImageClick with isEdit false. A few set file positions
                         // in "Lines" and "Shape" are matched by folder name, file name and index
                         // together, so a different sort order changes which file they match.
                         if (1 == typeCodes.get(folderIndex)) {
                        if(folderNames[folderIndex].equals("Lines")&&fileNames[index].equals("line_01.png")&&index==0){
                            listener.onImageClick(holder.loadingView,
                                    folderNames[folderIndex], fileNames[index], index, false);
                        }else if(folderNames[folderIndex].equals("Shape")&&fileNames[index].equals("new_shape_41.png")&&index==40){
                            // Sets the shared ImageUtil.isRecording flag, then reports file
                            // "new_shape_05.png" at index 4 instead of the clicked file.
                            ImageUtil.isRecording=true;
                            listener.onImageClick(holder.loadingView,
                                    "Shape", "new_shape_05.png", 4, false);
                        }else if(folderNames[folderIndex].equals("Shape")&&fileNames[index].equals("new_shape_06.png")&&index==5){
                            // Sets the shared ImageUtil.isFlashOn flag, then reports the same
                            // substitute file, "new_shape_05.png" at index 4.
                            ImageUtil.isFlashOn=true;
                            listener.onImageClick(holder.loadingView,
                                    "Shape", "new_shape_05.png", 4, false);
                        }else{
                                listener.onImageClick(holder.loadingView,
                                        folderNames[folderIndex], fileNames[index], index, false);
                            }
                    } else if (2 == typeCodes.get(folderIndex)) {
                        // Type 2 calls onLayerImageClick, with isEdit true only for the four named
                        // folders.
                        if ("Frame".equals(folderNames[folderIndex]) || "Animal".equals(folderNames[folderIndex])
                                || "Brush".equals(folderNames[folderIndex]) || "Paper".equals(folderNames[folderIndex])) {
                                listener.onLayerImageClick(holder.loadingView,
                                        folderNames[folderIndex], fileNames[index], index, true);
                        } else {
                                listener.onLayerImageClick(holder.loadingView,
                                        folderNames[folderIndex], fileNames[index], index, false);
                        }
                    } else if (3 == typeCodes.get(folderIndex)) {
                            listener.onImageClick(holder.loadingView,
                                    folderNames[folderIndex], fileNames[index], index, true);
                    } else if (4 == typeCodes.get(folderIndex)) {
                        try {
                            // The flag's value becomes the isPurchased argument. A null array or
                            // an index past its end goes to the catch below, which passes false.
                            if (lockedFlags[index]) {
                                    listener.onLockableImageClick(holder.loadingView, folderNames[folderIndex], fileNames[index], index, false,true);
                            } else {
                                        listener.onLockableImageClick(holder.loadingView, folderNames[folderIndex], fileNames[index], index, false,false);
                            }
                        } catch (Exception ignored) {
                                listener.onLockableImageClick(holder.loadingView, folderNames[folderIndex], fileNames[index], index, false,false);
                        }
                    }

                });
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            return fileNames.length;
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            private FrameLayout itemFrame;
            private ImageView imageView;
            private ImageView lockIcon;
            private RotateLoading loadingView;

            /**
             * Each cell is sized before any binding, so all cells in every grid share one size.
             */
            public ImageViewHolder(View itemView) {
                super(itemView);
                itemFrame = (FrameLayout) itemView.findViewById(ViewIds.imageFrame);
                imageView = (ImageView) itemView.findViewById(ViewIds.imageView);
                lockIcon = (ImageView) itemView.findViewById(ViewIds.imageLock);
                loadingView = (RotateLoading) itemView.findViewById(ViewIds.imageLoading);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) itemFrame.getLayoutParams();
                // Cells are square at a quarter of the screen width minus 40 dp. For example, if
                // dpToPx(40) gives 120 on a screen 1080 px wide, space is 960 and each side is 240
                // px.
                int space = ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(40.0F);
                params.width = space / 4;
                params.height = space / 4;
                itemFrame.setLayoutParams(params);
            }
        }
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceIds2.itemFolder, parent, false);
        return new FolderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return folderNames.length;
    }

    /**
     * Stops any pending folder poll so a recycled holder is not updated from a stale folder check.
     */
    @Override
    public void onViewRecycled(FolderViewHolder holder) {
        super.onViewRecycled(holder);
        stopPolling(holder);
    }

    /**
     * Removing all messages with a null token clears every pending poll. Nulling the field makes a
     * second call do nothing.
     */
    private static void stopPolling(FolderViewHolder holder) {
        if (holder.pollHandler != null) {
            holder.pollHandler.removeCallbacksAndMessages(null);
            holder.pollHandler = null;
        }
    }

    /**
     * Parses the text between the last "_" and the last ".", or returns Integer.MAX_VALUE so the
     * name sorts last. For example "shape_12.png" gives 12, while "cover.png" tries to parse
     * "cover" and gives MAX_VALUE. A name with no "." also gives MAX_VALUE, because the substring
     * end is -1.
     */
    private static int suffixNumber(String name) {
        try {
            return Integer.valueOf(name.substring(name.lastIndexOf("_") + 1, name.lastIndexOf(".")));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Outer row: folder title, nested grid, loading spinner, and the poll handler of its current
     * bind.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView gridView;
        private RotateLoading loadingView;
        /**
         * Non-null only while this row is waiting for its folder to fill; stopPolling clears it.
         */
        private Handler pollHandler;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.folderTitle);
            gridView = (RecyclerView) itemView.findViewById(ViewIds.folderGrid);
            loadingView = (RotateLoading) itemView.findViewById(ViewIds.folderLoading);
        }
    }


}
