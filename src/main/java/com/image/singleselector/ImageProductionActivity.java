/*
 * Shows the device's media in a two-page pager. Page 0 is a four-column image grid for one folder
 * and page 1 is a folder list. AlbumLoader loads the folders asynchronously, showFolder pushes one
 * folder's images into ImageAdapter, and picking a folder from the list switches back to the grid
 * showing that folder. Tapping a grid item either returns a result to the caller (pick flows
 * driven by SharedPreferences flags) or opens a preview screen. A long-press selection enables
 * share, delete and favorite actions. State is shared through ProductionLauncher statics
 * (cachedPath, selectedImages), default SharedPreferences keys, app-internal broadcasts, and a
 * SQLite favorites table that onStop rewrites.
 */
package com.image.singleselector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.common.code.util.DensityUtil;
import com.image.singleselector.adapter.FolderAdapter;
import com.image.singleselector.adapter.ImageAdapter;
import com.image.singleselector.album.AlbumLoader;
import com.image.singleselector.database.DatabaseHelper;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.SelectedPaths;
import com.image.singleselector.file.ProductionLauncher;
import com.image.singleselector.view.CustomViewPager;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;

/**
 * onCreate builds the views, the listeners and the grid adapter before it checks storage
 * permission. Folder loading ends in showFolder, which does nothing while imageAdapter is still
 * null.
 */
public class ImageProductionActivity extends AppCompatActivity {

    /**
     * normalBar is the browsing header and selectionBar replaces it during multi-select. Each
     * place that ends a selection or a folder switch sets one of them VISIBLE and the other GONE.
     * Tapping normalBar behaves like back, and tapping selectionBar cancels the selection.
     */
    private RelativeLayout normalBar;
    private RelativeLayout selectionBar;
    private RecyclerView imageRecycler;
    private RecyclerView folderRecycler;
    private TextView titleText;
    private FrameLayout scrollTopButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView favoriteButton;
    private TextView selectedCountText;
    /**
     * Holds the two pages in pager order: index 0 is imageRecycler and index 1 is folderRecycler.
     * ImagePagerAdapter serves pages straight from this list by position.
     */
    private ArrayList<RecyclerView> pageViews = new ArrayList<>();
    private AdvancedPagerSlidingTabStrip tabStrip;
    private CustomViewPager viewPager;
    private GridLayoutManager gridLayoutManager;
    private ImageAdapter imageAdapter;
    /**
     * A single timestamp shared by every click handler's 500 ms debounce. A handled tap on one
     * control therefore also blocks taps on the others for 500 ms.
     */
    private long lastClickTime;
    /**
     * The latest AlbumLoader result, replaced on every load. Index 1 is the folder shown by
     * default after a load and after coming back from the folder page.
     */
    private ArrayList<Folder> folders;
    /**
     * True while the grid shows a folder picked from the folder list. In that state, back and a
     * tap on normalBar return to the folder page instead of leaving, and paging is locked once the
     * pager settles.
     */
    private boolean showingFolders;
    /**
     * Set when the user leaves a picked folder for the folder page. The next selection of page 0
     * then loads folders.get(1) into the grid and clears this flag.
     */
    private boolean pendingFolderSwitch;
    /**
     * Created once in initViews with the message "Loading...". The delete flow switches it to
     * "Deleting..." and restores the message when it dismisses it. The "dismiss_progressdialog"
     * broadcast can also close it.
     */
    private ProgressDialog progressDialog;
    /**
     * Recomputed on the UI thread after a delete. False means nothing but type-0 items would
     * remain, which triggers a relaunch instead of a reload.
     */
    private boolean hasUnselectedImages;
    /**
     * onCreate sets this to false and maxSelectCount to 0 before setupImageGrid passes both to
     * ImageAdapter.
     */
    private boolean isSingle;
    private int maxSelectCount;
    /**
     * Handed to ProductionLauncher.launchProduction when a delete leaves no media in the grid.
     */
    private String folderPath;
    /**
     * Set in reloadImages when a folder name equals ProductionLauncher.cachedPath under one
     * specific package name, together with selectedFolderIndex. FolderAdapter receives both
     * values. onPause clears only the boolean, and the index keeps its last value.
     */
    private boolean pencilFolderMatched = false;
    private int selectedFolderIndex = 0;
    /**
     * Cached in onCreate and compared in reloadImages to decide whether the cached folder name is
     * looked up.
     */
    private String packageName;
    /**
     * Set when the user opens app settings from the permission-denied dialog, so onStart checks
     * permission again on return.
     */
    private boolean needPermissionRetry;
    /**
     * Set after a pending switch loads folders.get(1) on page 0. reloadImages then shows that same
     * folder instead of searching by cachedPath. Folder selection and onDestroy clear it.
     */
    private boolean fromFolderSwitch;

    /**
     * Handles the five app-internal actions that onCreate registers. Two of them finish this
     * screen with the exit animation, one reloads the media, one reveals the hidden grid, and one
     * closes the progress dialog.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Both "finish_activity" and "receiver_finish" close this activity the same way. The
            // delete flow sends "finish_activity" to this very receiver when it relaunches the
            // screen.
            if (action.equals("finish_activity")) {
                ImageProductionActivity.this.finish();
                ImageProductionActivity.this.overridePendingTransition(0, AnimRes.exitAnim);

            } else {
                if (action.equals("receiver_finish")) {
                    ImageProductionActivity.this.finish();
                    ImageProductionActivity.this.overridePendingTransition(0, AnimRes.exitAnim);
                    return;
                }
                if (action.equals("reload_image_from_sdcard")) {
                    ImageProductionActivity.this.reloadImages();
                    return;
                }

                // Loads and folder switches set the pager and grid alpha to 0. No code in this
                // class sets them back to 1, so the grid stays invisible until this broadcast
                // arrives.
                if (action.equals("show_folder_image")) {
                    if (ImageProductionActivity.this.viewPager != null) {
                        ImageProductionActivity.this.viewPager.setAlpha(1.0f);
                    }
                    if (ImageProductionActivity.this.imageRecycler != null) {
                        ImageProductionActivity.this.imageRecycler.setAlpha(1.0f);
                        return;
                    }
                    return;
                }

                // The dialog is dismissed only if it exists and is showing. Otherwise the
                // broadcast is ignored.
                if (action.equals("dismiss_progressdialog") && ImageProductionActivity.this.progressDialog != null && ImageProductionActivity.this.progressDialog.isShowing()) {
                    ImageProductionActivity.this.progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Hides the grid and then loads the folders, either at once or after the runtime grant.
     * Request code 17 is the value onRequestPermissionsResult tests for.
     */
    private void checkStoragePermission() {
        if (imageRecycler != null) {
            imageRecycler.setAlpha(0.0f);
        }
        // WRITE_EXTERNAL_STORAGE is requested only on API 23 through 32. Earlier versions grant it
        // at install time, and from 33 on this code loads without asking.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
            if (ContextCompat.checkSelfPermission(getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 17);
            }
        } else {
            loadFolders();
        }
    }

    /**
     * Turns a tap at raw adapter position into one of three outcomes, chosen by SharedPreferences
     * flags: return a path, return a content Uri, or open the preview. Any exception is printed
     * and the tap is dropped.
     */
    private void onImageItemSelected(int position) {
        try {
            // -1 is the position value that means no item. Without an adapter there are no items
            // to read.
            if (imageAdapter == null || position == -1) {
                return;
            }
            ArrayList<Image> images = imageAdapter.getItems();
            String imagePath = images.get(position).getPath();
            // Only items of type 1 go to the preview, so the selected index has to be found inside
            // this filtered list. For example, with items [A type 0, B type 1, C type 1], tapping
            // position 2 gives path C, the list [B, C] and index 1.
            ArrayList<Image> imageList = new ArrayList();
            for (Image img : images) {
                if (img.getType() == 1) {
                    imageList.add(img);
                }
            }
            ArrayList<String> imagePaths = new ArrayList<>();
            for (Image img : imageList) {
                imagePaths.add(img.getPath());
            }
            int count = imageList.size();
            // The loop does not stop at a match, so if paths repeat, the last match wins. An entry
            // with a null path resets the index to 0: a later match still overrides it, but an
            // earlier match is lost.
            int selectedIndex = 0;
            for (int i = 0; i < count; i++) {
                String path = imageList.get(i).getPath();
                if (path != null) {
                    if (path.equals(imagePath)) {
                        selectedIndex = i;
                    }
                } else {
                    selectedIndex = 0;
                }
            }
            // The current title is the shown folder's name. Caching it lets reloadImages find the
            // same folder again after returning from the preview.
            if (titleText != null) {
                String folderName = titleText.getText().toString();
                if (!TextUtils.isEmpty(folderName)) {
                    ProductionLauncher.cachedPath = folderName;
                }
            }
            // This flag requests a plain path result. It is cleared right after the finish, so
            // only one tap is answered this way.
            if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("select_picture_path", false)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", imagePath);
                setResult(Activity.RESULT_OK, returnIntent);
                ImageProductionActivity.this.finish();
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("select_picture_path", false).apply();
                return;
            }
            // checkPickIntent sets this flag for PICK and GET_CONTENT launches, and the caller
            // receives the file as a Uri in the result data.
            if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("deal_with_third_party_gallery_photo", false)) {
                File imageFile = new File(imagePaths.get(selectedIndex));
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= 24) {
                    imageUri = ImageProductionActivity.this.getMediaUri(imageFile);
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }
                // If no Uri could be found or created, the activity still finishes, but no result
                // data is set.
                if (imageUri != null) {
                    Intent dataIntent = new Intent();
                    dataIntent.setData(imageUri);
                    setResult(Activity.RESULT_OK, dataIntent);
                }
                ImageProductionActivity.this.finish();
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("deal_with_third_party_gallery_photo", false).apply();
                return;
            }
            // The preview reads its paths from the static SelectedPaths and receives only the
            // source tag and the index through the Intent.
            SelectedPaths.setSelectedPaths(imagePaths);
            Intent previewIntent = new Intent(ImageProductionActivity.this, ShowProductionImageActivity.class);
            previewIntent.putExtra("select_image_from_where", "select_image_from_gallery");
            previewIntent.putExtra("select_position", selectedIndex);
            ImageProductionActivity.this.startActivity(previewIntent);
            ImageProductionActivity.this.overridePendingTransition(AnimRes.enterAnim, 0);
            // Saves the raw adapter position, not the filtered index. onWindowFocusChanged reads
            // it back to scroll the grid when is_select_image_from_gallery is set.
            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putInt("select_photo_position", position).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs at the end of onCreate. It only ever sets the flag to true; onImageItemSelected clears
     * it after returning a result.
     */
    private void checkPickIntent() {
        Intent intent = getIntent();
        String action;
        if (intent != null) {
            action = intent.getAction();
            if (action != null && (action.equals("android.intent.action.PICK") || action.equals("android.intent.action.GET_CONTENT"))) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("deal_with_third_party_gallery_photo", true).apply();
            }
        }
    }

    /**
     * Keeps the first occurrence of each element, in order, and compares elements with their own
     * equals. For example, [a, b, a, c] becomes [a, b, c], and an empty list gives an empty list.
     * contains is linear, so the cost grows with the square of the size.
     */
    private ArrayList removeDuplicates(ArrayList list) {
        ArrayList result = new ArrayList();
        for (Object item : list) {
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Gives folderRecycler a fresh FolderAdapter after each load, so the highlight arguments
     * reflect the latest pencilFolderMatched and selectedFolderIndex. With no folders, the
     * previous adapter is left in place.
     */
    private void setupFolderList() {
        if (folders != null && !folders.isEmpty()) {
            folderRecycler.setLayoutManager(new LinearLayoutManager(this));
            FolderAdapter folderAdapter = new FolderAdapter(this, folders, pencilFolderMatched, selectedFolderIndex);
            folderAdapter.setOnFolderSelectListener(new FolderAdapter.FolderSelectListener() {
                @Override
                public void onFolderSelected(Folder folder) {
                    // The tab strip is hidden and the pager and grid go transparent until the
                    // "show_folder_image" broadcast restores them.
                    tabStrip.setVisibility(View.GONE);
                    viewPager.setAlpha(0.0f);
                    imageRecycler.setAlpha(0.0f);
                    // Marks the grid as showing a picked folder. Clearing both switch flags keeps
                    // onPageSelected and reloadImages from replacing this folder with
                    // folders.get(1).
                    showingFolders = true;
                    fromFolderSwitch = false;
                    pendingFolderSwitch = false;
                    // Ends multi-select and drops positions and selected images, so a selection
                    // made in the previous folder does not carry over.
                    imageAdapter.multiSelect = false;
                    imageAdapter.setSelectedPositions(null);
                    imageAdapter.clearSelectedImages();
                    imageAdapter.notifyDataSetChanged();
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    selectionBar.setVisibility(View.GONE);
                    normalBar.setVisibility(View.VISIBLE);
                    // reloadImages matches folder names against cachedPath, so storing the name
                    // here lets a later reload return to this folder.
                    ProductionLauncher.cachedPath = folder.getName();
                    titleText.setText(ProductionLauncher.cachedPath);

                    folder.getName().equals(ImageProductionActivity.this.getResources().getString(StringIds.specialFolderName));

                    // setCurrentItem(0) triggers onPageSelected(0). pendingFolderSwitch was
                    // cleared above, so that handler only caches the title and does not load
                    // folders.get(1).
                    viewPager.setCurrentItem(0);
                    ImageProductionActivity.this.showFolder(folder);
                }
            });
            folderRecycler.setAdapter(folderAdapter);
        }
    }

    /**
     * Builds the four-column grid and its adapter, and connects a tap to onImageItemSelected and
     * selection changes to the header bars.
     */
    private void setupImageGrid() {
        gridLayoutManager = new GridLayoutManager(this, 4);
        // Any item for which imageAdapter.getItemViewType returns 0 spans all 4 columns. Every
        // other item fills one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (imageAdapter.getItemViewType(position) == 0) {
                    return 4;
                }
                return 1;
            }
        });
        // The adapter is assigned before its listeners. The scroll, share, delete and favorite
        // handlers read imageAdapter only when they run, so it exists by then.
        imageRecycler.setHasFixedSize(true);
        imageRecycler.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(this, maxSelectCount, isSingle);
        imageRecycler.setAdapter(imageAdapter);
        ((SimpleItemAnimator) imageRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        imageAdapter.setOnItemClickListener(new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Image image, int position) {
                ImageProductionActivity.this.onImageItemSelected(position);
            }
        });
        // A positive count shows the action buttons and swaps in selectionBar with text such as "3
        // " followed by the suffix string. At 0, only the text changes; the bars stay until
        // selectionBar is tapped or back is pressed.
        imageAdapter.setOnItemLongClickListener(new ImageAdapter.OnItemLongClickListener() {
            @Override
            public void onItemSelectionChanged(Image image, boolean selected, int totalSelected) {
                if (totalSelected > 0) {
                    shareButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    favoriteButton.setVisibility(View.VISIBLE);
                    selectedCountText.setText(totalSelected + " " + ImageProductionActivity.this.getResources().getString(StringIds.selectedSuffix));
                    selectionBar.setVisibility(View.VISIBLE);
                    normalBar.setVisibility(View.GONE);
                } else {
                    selectedCountText.setText("0 " + ImageProductionActivity.this.getResources().getString(StringIds.selectedSuffix));
                }
            }
        });
    }

    /**
     * Wires the two header bars, grid scrolling, the share, delete and favorite actions, and the
     * scroll-to-top button. Each click handler uses the shared 500 ms debounce.
     */
    private void setupClickListeners() {
        // Does the same as the two lower branches of onKeyDown: it returns from a picked folder to
        // the folder page, or else leaves the screen.
        normalBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* As long as Guaranteed a single click event */
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    // The tab strip comes back at alpha 0. Selecting page 1 makes onPageSelected
                    // restore its alpha to 1 after 150 ms, and pendingFolderSwitch makes the next
                    // return to page 0 load folders.get(1).
                    if (showingFolders) {
                        tabStrip.setVisibility(View.VISIBLE);
                        tabStrip.setAlpha(0);
                        viewPager.setCurrentItem(1);
                        showingFolders = false;
                        viewPager.setIsCanScroll(true);
                        titleText.setText(getResources().getString(StringIds.defaultTitle));
                        pendingFolderSwitch = true;

                    } else {

                        // onCreate stores this flag when the Intent's "notification" extra equals
                        // "notification". In that case the screen asks for the main activity by
                        // broadcast and does not finish itself here.
                        if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("notification", false)) {
                            sendBroadcast(new Intent("start_main_activity").setPackage(getPackageName()));
                        } else {
                            sendBroadcast(new Intent("finish_production_activity").setPackage(getPackageName()));
                            finish();
                            overridePendingTransition(0, AnimRes.exitAnim);
                            // Clearing from_homepage_edit stops onResume from reloading the media
                            // when this screen is opened again.
                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("from_homepage_edit", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("new_user_statistics", true);

                        }
                    }
                    // The timestamp is updated only when a tap was handled, so taps ignored during
                    // the debounce window do not extend it.
                    lastClickTime = System.currentTimeMillis();

                }

            }
        });

        // Cancels multi-select by restoring normalBar, hiding the action buttons, and clearing the
        // adapter's mode, positions and selected images.
        selectionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As long as Guaranteed a single click event
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    normalBar.setVisibility(View.VISIBLE);
                    selectionBar.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    favoriteButton.setVisibility(View.GONE);
                    imageAdapter.multiSelect = false;
                    imageAdapter.setSelectedPositions(null);
                    imageAdapter.notifyDataSetChanged();
                    imageAdapter.clearSelectedImages();
                    lastClickTime = System.currentTimeMillis();

                }

            }
        });

        imageRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // State 0 is SCROLL_STATE_IDLE, and states 1 and 2 are dragging and settling. On
                // idle, the scroll-to-top button hides again after 3.5 s. It only appears when the
                // last visible position exceeds 10.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            if (firstVisibleItem == 0) {
                                scrollTopButton.setVisibility(View.GONE);
                            } else {
                                if (lastVisibleItem > 10) {
                                    scrollTopButton.setVisibility(View.VISIBLE);
                                    scrollTopButton.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollTopButton.setVisibility(View.GONE);

                                        }
                                    }, 3500);

                                }

                            }
                            // Once scrolling stops, each selected image's path is mapped back to
                            // its index in the current items, so the adapter's positions follow
                            // any change in the list. For example, paths [p0, p1, p2] with p2
                            // selected give [2]. A path that appears twice adds both indexes.
                            ArrayList<Integer> indexes = new ArrayList<>();
                            ArrayList<String> imagePaths = new ArrayList<>();

                            ArrayList<Image> images = imageAdapter.getItems();
                            // With an empty or null item list, setSelectedPositions is not called
                            // and the earlier positions stay.
                            if (images != null && images.size() > 0) {
                                for (Image image : images) {
                                    imagePaths.add(image.getPath());
                                }
                                int count = imagePaths.size();
                                ArrayList<Image> selectedImages = imageAdapter.getSelectedImages();
                                if (selectedImages != null && selectedImages.size() > 0) {
                                    int selectedCount = selectedImages.size();
                                    for (int i = 0; i < selectedCount; i++) {
                                        String selectedPath = selectedImages.get(i).getPath();
                                        for (int j = 0; j < count; j++) {
                                            String tmpPath = imagePaths.get(j);
                                            if (tmpPath.equals(selectedPath)) {
                                                indexes.add(j);
                                            }
                                        }
                                    }
                                }
                                imageAdapter.setSelectedPositions(indexes);
                            }
                            break;

                        } catch (Exception e) {
                            break;

                        }
                    // Dragging and settling share one branch: the button shows unless the first
                    // item is visible.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (firstVisibleItem == 0) {
                            scrollTopButton.setVisibility(View.GONE);
                            break;
                        } else {
                            scrollTopButton.setVisibility(View.VISIBLE);
                            break;
                        }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any vertical movement shows the button. The idle handler decides afterwards
                // whether it stays visible.
                if (Math.abs(dy) > 0) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Collects a Uri for every selected file that still exists and sends them together in one
        // ACTION_SEND_MULTIPLE chooser.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As long as Guaranteed a single click event
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    ArrayList<Image> selectedImages = imageAdapter.getSelectedImages();
                    ArrayList<Uri> imageUris = new ArrayList<>();
                    if (selectedImages != null && selectedImages.size() > 0) {
                        int count = selectedImages.size();
                        for (int i = 0; i < count; i++) {
                            String imagePath = selectedImages.get(i).getPath();
                            File imageFile = new File(imagePath);
                            // A path containing ".mp4" is treated as a video and gets a Uri from
                            // the Video table. Any other path is treated as an image.
                            if (!imagePath.contains(".mp4")) {
                                if (imageFile.exists() && imageFile.isFile()) {
                                    if (Build.VERSION.SDK_INT >= 24) {
                                        imageUris.add(getMediaUri(imageFile));
                                    } else {
                                        imageUris.add(Uri.fromFile(imageFile));
                                    }
                                }
                            } else if (imageFile.exists() && imageFile.isFile()) {
                                // A video missing from MediaStore is skipped, because
                                // getVideoMediaUri returns null and never creates a row.
                                if (Build.VERSION.SDK_INT >= 24) {
                                    Uri videoUri = getVideoMediaUri(imageFile);
                                    if (videoUri != null) {
                                        imageUris.add(videoUri);
                                    }
                                } else {
                                    imageUris.add(Uri.fromFile(imageFile));
                                }
                            }
                        }
                    }
                    // Nothing is sent when no selected file exists on disk.
                    if (imageUris.size() > 0) {
                        try {
                            Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                            shareIntent.setType("image/*");
                            shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(StringIds.shareTitle));
                            shareIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", imageUris);
                            // The read and write grant flags let the receiving app open the
                            // content Uris without holding storage permission.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(StringIds.shareTitle)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    lastClickTime = System.currentTimeMillis();

                }

            }
        });

        // Asks for confirmation and then deletes the selected files on a worker thread. Afterwards
        // it either relaunches the screen or reloads it on the UI thread.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* As long as Guaranteed a single click event */
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ImageProductionActivity.this);
                    // The buttons start with null listeners. Their real handlers are attached in
                    // onShow, because getButton returns null before the dialog is shown.
                    builder.setMessage(StringIds.deleteMessage).setPositiveButton(StringIds.positiveLabel, null).setNegativeButton(StringIds.negativeLabel, null);

                    AlertDialog alertDialog = builder.create();
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            positiveButton.setTextColor(-1207793);
                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirmation closes before the progress dialog opens, so
                                    // the two are never shown at once.
                                    alertDialog.dismiss();

                                    try {
                                        if (progressDialog != null && !progressDialog.isShowing()) {
                                            progressDialog.setMessage("Deleting...");
                                            progressDialog.show();
                                        }
                                    } catch (Exception e) {
                                    }

                                    imageAdapter.setShowProgress(false);
                                    try {
                                        // File and MediaStore work runs on a new thread. Only the
                                        // final UI updates go back through runOnUiThread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<Image> selectedImageList = imageAdapter.getSelectedImages();
                                                if (selectedImageList != null && selectedImageList.size() > 0) {
                                                    int selectedCount = selectedImageList.size();
                                                    for (int i = 0; i < selectedCount; i++) {
                                                        String imagePath = selectedImageList.get(i).getPath();
                                                        // For each selected path that exists: delete its
                                                        // MediaStore row, delete the file, ask for a media
                                                        // scan, and drop the path from the favorites list. A
                                                        // path that no longer exists is skipped entirely.
                                                        if (imagePath.contains(".mp4")) {
                                                            File imageFile = new File(imagePath);
                                                            if (imageFile.exists()) {
                                                                String[] projection = {"_id", "_data"};
                                                                // The query has no selection, so it scans every
                                                                // video row and compares _data by hand. It stops at
                                                                // the first row whose path matches.
                                                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                                                if (cursor != null) {
                                                                    while (cursor.moveToNext()) {
                                                                        String rowPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                                        if (imageFile.getPath().equals(rowPath)) {
                                                                            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                            getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                                                                            break;
                                                                        }
                                                                    }
                                                                    cursor.close();
                                                                }
                                                                imageFile.delete();
                                                                // MediaScanHelper connects, scans this path and
                                                                // disconnects when the scan completes; nothing here
                                                                // waits for it.
                                                                new MediaScanHelper(getApplicationContext(), imageFile.getPath());
                                                                try {
                                                                    // ProductionLauncher.class guards the static
                                                                    // favorites list, as in onStop. Walking indexes
                                                                    // downward lets remove(j) run without shifting
                                                                    // entries not yet checked. For example, with a size
                                                                    // of 3 the loop checks 2, then 1, then 0.
                                                                    synchronized (ProductionLauncher.class) {
                                                                        if (ProductionLauncher.selectedImages.size() > 0) {
                                                                            int favoriteCount = ProductionLauncher.selectedImages.size();
                                                                            for (int j = favoriteCount - 1; j >= 0; j--) {
                                                                                if (ProductionLauncher.selectedImages.get(j).getPath().equals(imagePath)) {
                                                                                    ProductionLauncher.selectedImages.remove(j);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } catch (Exception e3) {
                                                                }
                                                            }
                                                        } else {
                                                            try {
                                                                File imageFile = new File(imagePath);
                                                                if (imageFile.exists()) {
                                                                    String[] projection = {"_id", "_data"};
                                                                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                                                    if (cursor != null) {
                                                                        while (cursor.moveToNext()) {
                                                                            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                                            if (imageFile.getPath().equals(path)) {
                                                                                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                                                                                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=" + id, null);
                                                                                break;
                                                                            }
                                                                        }
                                                                        cursor.close();
                                                                    }
                                                                    imageFile.delete();
                                                                    imageFile.exists();
                                                                    new MediaScanHelper(getApplicationContext(), imageFile.getPath());
                                                                    // An image path can also be a SharedPreferences key.
                                                                    // That entry is removed together with the file.
                                                                    String cacheID = imagePath;
                                                                    if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getString(cacheID, null) != null) {
                                                                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().remove(cacheID).apply();
                                                                    }
                                                                    synchronized (ProductionLauncher.class) {
                                                                        if (ProductionLauncher.selectedImages.size() > 0) {
                                                                            int favoriteCount = ProductionLauncher.selectedImages.size();
                                                                            for (int j = favoriteCount - 1; j >= 0; j--) {
                                                                                if (ProductionLauncher.selectedImages.get(j).getPath().equals(imagePath)) {
                                                                                    ProductionLauncher.selectedImages.remove(j);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e4) {
                                                            }
                                                        }
                                                    }
                                                }
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                            progressDialog.setMessage("Loading...");
                                                        }

                                                        // photoCount counts the type-0 items. For example,
                                                        // 10 items with 2 of type 0 and 3 deleted gives 7 >
                                                        // 2, so the grid reloads. 5 items with 2 of type 0
                                                        // and 3 deleted gives 2 > 2, which is false, so the
                                                        // screen is relaunched.
                                                        ArrayList<Image> allImages = imageAdapter.getItems();
                                                        int allCount = allImages.size();
                                                        int photoCount = 0;
                                                        if (allCount > 0) {
                                                            for (int i = 0; i < allCount; i++) {
                                                                if (allImages.get(i).getType() == 0) {
                                                                    photoCount++;
                                                                }
                                                            }
                                                        }
                                                        if (allCount - selectedImageList.size() > photoCount) {
                                                            hasUnselectedImages = true;
                                                        } else {
                                                            hasUnselectedImages = false;
                                                        }

                                                        // "finish_activity" reaches this activity's own
                                                        // receiver and closes it, and launchProduction opens
                                                        // a new one. cachedPath is cleared so that the new
                                                        // screen starts on the default folder.
                                                        if (!hasUnselectedImages) {
                                                            sendBroadcast(new Intent("finish_activity").setPackage(getPackageName()));
                                                            ProductionLauncher.launchProduction(ImageProductionActivity.this, 1, true, 0, ImageProductionActivity.this.folderPath);
                                                            ProductionLauncher.cachedPath = null;
                                                        } else {
                                                            // Resets the selection UI and the title, then
                                                            // reloads. The grid stays hidden until
                                                            // "show_folder_image" arrives.
                                                            if (imageRecycler != null) {
                                                                imageRecycler.setAlpha(0.0f);
                                                            }
                                                            normalBar.setVisibility(View.VISIBLE);
                                                            selectionBar.setVisibility(View.GONE);
                                                            shareButton.setVisibility(View.GONE);
                                                            deleteButton.setVisibility(View.GONE);
                                                            favoriteButton.setVisibility(View.GONE);
                                                            imageAdapter.multiSelect = false;
                                                            imageAdapter.setSelectedPositions(null);
                                                            imageAdapter.notifyDataSetChanged();
                                                            if (ProductionLauncher.cachedPath != null) {
                                                                titleText.setText(ProductionLauncher.cachedPath);
                                                            } else {
                                                                titleText.setText(getResources().getString(StringIds.defaultTitle));
                                                            }
                                                            hasUnselectedImages = false;
                                                            ImageProductionActivity.this.reloadImages();
                                                        }
                                                        // Runs in both branches, after the adapter has
                                                        // already been reset or the relaunch sent.
                                                        imageAdapter.clearSelection();
                                                    }
                                                });
                                            }
                                        }).start();
                                    } catch (Exception e2) {
                                    }
                                }
                            });
                            // Cancel only closes the dialog, and nothing is deleted.
                            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            negativeButton.setTextColor(-1207793);
                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    });
                    // Back can dismiss the confirmation, but a touch outside it cannot.
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(false);
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                    }
                    lastClickTime = System.currentTimeMillis();

                }

            }
        });

        // Adds each selected file to ProductionLauncher.selectedImages with its MediaStore
        // date_added value. A video's duration is stored in the size field, and images get a size
        // of 0. onStop writes the list to SQLite.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As long as Guaranteed a single click event
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    ArrayList<Image> selectedImages = imageAdapter.getSelectedImages();
                    if (selectedImages != null && selectedImages.size() > 0) {
                        int count = selectedImages.size();
                        for (int i = 0; i < count; i++) {
                            Image newImage = new Image();
                            String imagePath = selectedImages.get(i).getPath();
                            newImage.setPath(imagePath);
                            if (imagePath.contains(".mp4")) {
                                String[] projection = {"_data", "duration", "date_added"};
                                // Scans every video row without a selection. If paths repeat, the
                                // last matching row wins, and a file with no row keeps time and
                                // duration at 0.
                                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                File imageFile = new File(imagePath);
                                long time = 0;
                                long duration = 0;
                                if (cursor != null) {
                                    while (cursor.moveToNext()) {
                                        String rowPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                        if (imageFile.getPath().equals(rowPath)) {
                                            time = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                            duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                                        }
                                    }
                                    cursor.close();
                                }
                                newImage.setDateAdded(time);
                                newImage.setSize(duration);
                                ProductionLauncher.selectedImages.add(newImage);
                            } else {
                                try {
                                    // Same scan for images, wrapped in a try block, so an image
                                    // that throws is left out of the favorites while the loop
                                    // continues.
                                    String[] projection = {"_data", "date_added"};
                                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
                                    File imageFile = new File(imagePath);
                                    long time = 0;
                                    if (cursor != null) {
                                        while (cursor.moveToNext()) {
                                            if (cursor.getString(cursor.getColumnIndexOrThrow("_data")).equals(imageFile.getPath())) {
                                                time = cursor.getLong(cursor.getColumnIndexOrThrow("date_added"));
                                            }
                                        }
                                        cursor.close();
                                    }
                                    newImage.setDateAdded(time);
                                    newImage.setSize(0);
                                    ProductionLauncher.selectedImages.add(newImage);
                                } catch (Exception e) {
                                }
                            }
                        }
                        // This reset and reload happen only when at least one item was selected.
                        // An empty selection only updates the debounce time.
                        normalBar.setVisibility(View.VISIBLE);
                        selectionBar.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        favoriteButton.setVisibility(View.GONE);
                        imageAdapter.multiSelect = false;
                        imageAdapter.setSelectedPositions(null);
                        imageAdapter.notifyDataSetChanged();
                        imageAdapter.clearSelection();
                        reloadImages();
                        // Running removeDuplicates after adding keeps an image favorited twice
                        // down to one entry, as judged by Image.equals. It replaces the static
                        // list with a new one.
                        ProductionLauncher.selectedImages = removeDuplicates(ProductionLauncher.selectedImages);

                    }

                    lastClickTime = System.currentTimeMillis();

                }

            }
        });

        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                /* As long as Guaranteed a single click event */
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    if (imageAdapter != null) {
                        ArrayList<Image> images = imageAdapter.getItems();
                        if (images != null) {
                            int count = images.size();
                            // Lists of more than 10 items get a scrollToPosition(10) call before
                            // smoothScrollToPosition(0). Shorter lists only get
                            // smoothScrollToPosition(0).
                            if (count > 10) {
                                if (imageRecycler != null) {
                                    imageRecycler.scrollToPosition(10);
                                    imageRecycler.smoothScrollToPosition(0);
                                }
                            } else {
                                if (imageRecycler != null) {
                                    imageRecycler.smoothScrollToPosition(0);
                                }
                            }
                        }
                    }
                    lastClickTime = System.currentTimeMillis();

                }

            }
        });

    }

    /**
     * Creates the reusable progress dialog, finds the layout views, and builds both pager pages in
     * code.
     */
    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        normalBar = (RelativeLayout) findViewById(IdRes.normalBar);
        selectionBar = (RelativeLayout) findViewById(IdRes.selectionBar);
        imageRecycler = new RecyclerView(this);
        folderRecycler = new RecyclerView(this);
        imageRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        folderRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The pages must be in pageViews before setAdapter, because the pager asks
        // ImagePagerAdapter for page views and that adapter reads this list.
        pageViews.add(imageRecycler);
        pageViews.add(folderRecycler);
        titleText = (TextView) findViewById(IdRes.titleText);
        scrollTopButton = (FrameLayout) findViewById(IdRes.scrollTopButton);
        shareButton = (ImageView) findViewById(IdRes.shareButton);
        deleteButton = (ImageView) findViewById(IdRes.deleteButton);
        favoriteButton = (ImageView) findViewById(IdRes.favoriteButton);
        selectedCountText = (TextView) findViewById(IdRes.selectedCountText);
        viewPager = (CustomViewPager) findViewById(IdRes.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter());
        tabStrip = (AdvancedPagerSlidingTabStrip) findViewById(IdRes.tabStrip);
        // The tab strip is bound after the pager has its adapter, so it can read the page count
        // and icons.
        tabStrip.setViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("new_user_statistics", true);
                // On page 0, a pending switch loads folders.get(1) into the hidden grid and sets
                // fromFolderSwitch. The title is then cached as the current folder name.
                if (position == 0) {
                    if (pendingFolderSwitch && folders != null && folders.size() > 0) {
                        if (imageRecycler != null) {
                            imageRecycler.setAlpha(0.0f);
                        }
                        showFolder(folders.get(1));
                        pendingFolderSwitch = false;
                        fromFolderSwitch = true;
                    }
                    if (titleText != null) {
                        String folderName = titleText.getText().toString();
                        if (!TextUtils.isEmpty(folderName)) {
                            ProductionLauncher.cachedPath = folderName;
                        }
                    }
                } else {
                    // Leaving for the folder page hides the scroll-to-top button and brings the
                    // tab strip back from alpha 0 after 150 ms.
                    if (scrollTopButton != null) {
                        scrollTopButton.setVisibility(View.GONE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabStrip.setAlpha(1.0f);

                        }
                    }, 150);

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager settles while a picked folder is shown, swiping is disabled. Only
                // back, or a tap on normalBar, enables it again.
                if (state == ViewPager.SCROLL_STATE_IDLE && showingFolders) {
                    viewPager.setIsCanScroll(false);
                }
            }
        });

    }

    /**
     * First load after permission is granted. The callback stores the folders, and then
     * runOnUiThread shows folders.get(1) and builds the folder list.
     */
    private void loadFolders() {
        AlbumLoader.loadImagesAsync(this, new AlbumLoader.FolderCallback() {
            @Override
            public void onFoldersLoaded(ArrayList<Folder> resultFolders) {
                folders = resultFolders;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            showFolder(folders.get(1));
                            setupFolderList();
                        }
                    }
                });
            }
        });
    }

    /**
     * Packs the select count, the single flag and the folder path as extras and opens this
     * activity with startActivity.
     */
    public static void start2(Activity activity, int requestCode, boolean single, int selectCount, String path) {
        Intent intent = new Intent(activity, ImageProductionActivity.class);
        intent.putExtra("max_select_count", selectCount);
        intent.putExtra("is_single", single);
        intent.putExtra("folder_path", path);
        activity.startActivity(intent);
    }

    /**
     * Hides the grid and reloads every folder, then picks which folder to show and rebuilds the
     * folder list.
     */
    private void reloadImages() {
        if (imageRecycler != null) {
            imageRecycler.setAlpha(0.0f);
        }
        AlbumLoader.loadImagesAsync(this, new AlbumLoader.FolderCallback() {
            @Override
            public void onFoldersLoaded(ArrayList<Folder> resultFolders) {
                folders = resultFolders;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (folders != null && !folders.isEmpty()) {
                            int count = folders.size();
                            // After a pending switch, the grid keeps showing folders.get(1).
                            // Otherwise, the folder whose name equals cachedPath is shown, but
                            // only under one fixed package name. If several names match,
                            // showFolder runs for each match and the last one wins.
                            if (fromFolderSwitch) {
                                showFolder(folders.get(1));
                            } else {
                                for (int i = 0; i < count; i++) {
                                    String folderName = folders.get(i).getName();
                                    if (folderName != null && folderName.equals(ProductionLauncher.cachedPath)) {
                                        if (packageName.equals("com.camera.sketch.camera.pencil")) {
                                            pencilFolderMatched = true;
                                            selectedFolderIndex = i;
                                            showFolder(folders.get(i));
                                        }
                                    }
                                }
                                // pencilFolderMatched is cleared only in onPause. Once it is set,
                                // later reloads in the same resumed period skip this default, even
                                // when no name matches.
                                if (!pencilFolderMatched) {
                                    showFolder(folders.get(1));
                                }
                            }
                            setupFolderList();

                        }

                    }
                });
            }
        });

    }

    /**
     * A null folder, or a call made before setupImageGrid has created imageAdapter, changes
     * nothing. Scrolling to the top first means the new folder opens at its first item.
     */
    private void showFolder(Folder folder) {
        if (folder != null && imageAdapter != null) {
            imageRecycler.scrollToPosition(0);
            imageAdapter.loadImages(folder.getImages());
        }
    }

    /**
     * The dialog cannot be dismissed by back. Cancel closes the activity; Ok opens app settings
     * and arms needPermissionRetry so onStart checks again.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this).setCancelable(false).setTitle("Tip").setMessage("Storage read/write permission is required to save photos").setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ImageProductionActivity.this.finish();
            }
        }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ImageProductionActivity.this.openAppSettings();
                needPermissionRetry = true;
            }
        }).show();
    }

    /**
     * Opens the system app-details screen for this package, where storage permission can be
     * granted by hand.
     */
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * A one-shot scan request. The constructor connects, onMediaScannerConnected scans the stored
     * path, and onScanCompleted disconnects. The call sites pass the application context, so no
     * activity is held.
     */
    private static class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scanner;
        private String filePath;

        public MediaScanHelper(Context context, String path) {
            this.filePath = path;
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public Uri getMediaUri(File file) {
        Cursor cursor = null;
        try {
            String path = file.getAbsolutePath();
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{path}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (file.exists()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("_data", path);
                    return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                }
            } else {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                Uri baseUri = Uri.parse("content://media/external/images/media");
                cursor.close();
                return Uri.withAppendedPath(baseUri, "" + id);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Unlike getMediaUri, this never inserts a row. A video missing from MediaStore, or a failed
     * query, yields null.
     */
    private Uri getVideoMediaUri(File file) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{file.getAbsolutePath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + cursor.getLong(0));
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Serves the two RecyclerViews in pageViews by position. The same View objects are reused, so
     * destroyItem must detach a page before instantiateItem can add it again.
     */
    private class ImagePagerAdapter extends PagerAdapter implements AdvancedPagerSlidingTabStrip.IconTabProvider {
        private ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            super.destroyItem(container, position, view);
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = pageViews.get(position);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Integer getPageIcon(int position) {

            // Position 0, the image grid, gets the image tab icons and any other position gets the
            // folder icons. getPageSelectIcon follows the same rule.
            if (position == 0) {
                return DrawableRes.imageTabIcon;

            }
            return DrawableRes.folderTabIcon;
        }

        @Override
        public Integer getPageSelectIcon(int position) {

            if (position == 0) {
                return DrawableRes.imageTabAltIcon;

            }
            return DrawableRes.folderTabAltIcon;
        }

        @Override
        public Rect getPageIconBounds(int position) {
            // Every tab icon is drawn in a 32 dp square, converted to pixels through DensityUtil.
            return new Rect(0, 0, DensityUtil.dpToPx(32.0f), DensityUtil.dpToPx(32.0f));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return " ";
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On API 23 and later, the status bar is given a fixed color with dark icons. Earlier
        // versions use full screen instead.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(-1);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(LayoutRes.activityImageProduction);
        Intent startIntent = getIntent();
        // The "notification" preference is rewritten on every launch from the Intent extra, and
        // onDestroy sets it back to false.
        if (startIntent != null) {
            String fromWhere = startIntent.getStringExtra("notification");
            if (fromWhere != null && fromWhere.equals("notification")) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();
            }
        }
        packageName = getPackageName();
        maxSelectCount = 0;
        isSingle = false;
        // Views are created first, then listeners, then the grid adapter. checkStoragePermission
        // comes last, so showFolder finds imageAdapter ready when the folders arrive.
        initViews();
        setupClickListeners();
        setupImageGrid();
        checkStoragePermission();
        getWindow().setBackgroundDrawable(null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_activity");
        intentFilter.addAction("reload_image_from_sdcard");
        intentFilter.addAction("show_folder_image");
        intentFilter.addAction("dismiss_progressdialog");
        intentFilter.addAction("receiver_finish");
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach
        // the receiver. Every broadcast this class sends is limited with
        // setPackage(getPackageName()), which keeps it within that limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(this.actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.actionReceiver, intentFilter);
        }
        checkPickIntent();
    }

    /**
     * Unregisters the receiver and clears the static cachedPath and the notification flag, so the
     * next launch starts on the default folder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        ProductionLauncher.cachedPath = null;
        fromFolderSwitch = false;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("notification", false).apply();
    }

    /**
     * Back is handled in priority order: cancel multi-select, then return from a picked folder to
     * the folder page, then leave the screen. Returning true consumes the key in every one of
     * these cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (imageAdapter.multiSelect) {
                normalBar.setVisibility(View.VISIBLE);
                selectionBar.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                favoriteButton.setVisibility(View.GONE);
                imageAdapter.multiSelect = false;
                imageAdapter.setSelectedPositions(null);
                imageAdapter.notifyDataSetChanged();
                imageAdapter.clearSelectedImages();
            } else if (showingFolders) {
                tabStrip.setVisibility(View.VISIBLE);
                tabStrip.setAlpha(0);
                viewPager.setCurrentItem(1);
                showingFolders = false;
                viewPager.setIsCanScroll(true);
                titleText.setText(getResources().getString(StringIds.defaultTitle));
                pendingFolderSwitch = true;
            } else {
                if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notification", false)) {
                    sendBroadcast(new Intent("start_main_activity").setPackage(getPackageName()));
                } else {
                    sendBroadcast(new Intent("finish_production_activity").setPackage(getPackageName()));
                    finish();
                    overridePendingTransition(0, AnimRes.exitAnim);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("from_homepage_edit", false).apply();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clearing pencilFolderMatched lets the next reload fall back to folders.get(1) unless a
     * cached name matches again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        pencilFolderMatched = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which arrives when the request is interrupted, counts as a
        // denial and shows the dialog.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFolders();
            } else {
                showPermissionDeniedDialog();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // from_homepage_edit asks for a fresh load on every resume while it is true. Leaving
        // through back or normalBar clears it.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("from_homepage_edit", false)) {
            reloadImages();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs once after returning from the settings screen. If permission is still missing, the
        // request is made again.
        if (needPermissionRetry) {
            needPermissionRetry = false;
            checkStoragePermission();
        }
        // A one-shot request from elsewhere in the app: reload once, then clear the flag.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_reload_image_from_sdcard", false)) {
            reloadImages();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_reload_image_from_sdcard", false).apply();
        }
    }

    /**
     * Rewrites the favorites table from ProductionLauncher.selectedImages by dropping it,
     * recreating it and inserting every entry. Nothing is written when the list is empty, so the
     * earlier table stays as it was. Any exception is swallowed.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            synchronized (ProductionLauncher.class) {
            if (ProductionLauncher.selectedImages != null && ProductionLauncher.selectedImages.size() > 0) {
                SQLiteDatabase db = DatabaseHelper.getInstance(this).getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS favorite_table");
                db.execSQL("CREATE TABLE favorite_table (favorite_path varchar(20) primary key, favorite_time integer, favorite_duration integer);");
                int count = ProductionLauncher.selectedImages.size();
                for (int i = 0; i < count; i++) {
                    ContentValues values = new ContentValues();
                    values.put("favorite_path", ProductionLauncher.selectedImages.get(i).getPath());
                    values.put("favorite_time", Long.valueOf(ProductionLauncher.selectedImages.get(i).getDateAdded()));
                    values.put("favorite_duration", Long.valueOf(ProductionLauncher.selectedImages.get(i).getSize()));
                    // favorite_path is the primary key, so a repeated path makes insert return -1
                    // and that row is skipped, without an exception.
                    db.insert("favorite_table", null, values);
                }
            }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The 200 ms delay lets the list lay out first. The stored raw adapter position from
            // the preview click is passed to imageRecycler.scrollToPosition. The flag is cleared
            // whether or not that succeeds.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getBoolean("is_select_image_from_gallery", false)) {
                            int position = PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).getInt("select_photo_position", 0);
                            imageRecycler.scrollToPosition(position);
                            PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                        }
                    } catch (Exception e) {
                        PreferenceManager.getDefaultSharedPreferences(ImageProductionActivity.this).edit().putBoolean("is_select_image_from_gallery", false).apply();
                    }
                }
            }, 200);
        }
    }
}
