/*
 * Shows the user's saved designs and shared designs in two staggered grids, with a full-screen
 * menu dialog to rename, open, copy, share, delete, compress and tag or upload one design. Both
 * lists are loaded from a DesignStorage in onCreate and edited in memory by the click handlers and
 * designReceiver. They are written back under the "SCanvas" and "SCanvasShare" keys, followed by
 * commitEdits, after a delete, after a received design and in onDestroy. Every menu action works
 * on selectedIndex, which only showDesignMenu sets, so the menu has to be opened before any of
 * them runs. An upload sets the uploading flag, and only uploadFinishReceiver clears it.
 */
package com.bramerel.collage.photo.grid.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.LoadingDialog;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.bean.DesignStorage;
import com.telvivo.photolib.collage.bean.MyPosterBean;
import com.telvivo.photolib.collage.bean.ShareDesignBean;
import com.telvivo.photolib.collage.view.NewUserCustomActivity;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.FileTextUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ToastUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.toast.ToastUtil;
import com.bramerel.collage.photo.grid.MainActivity;
import com.bramerel.collage.photo.grid.ScanvasApplication;
import com.bramerel.collage.photo.grid.SearchActivity;
import com.bramerel.collage.photo.grid.adapter.MyPosterAdapter;
import com.bramerel.collage.photo.grid.adapter.SharedDesignAdapter;
import com.bramerel.collage.photo.grid.adapter.TagSuggestionAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import poster.maker.art.design.R;

public class MyDesignFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TagSuggestionAdapter.OnTagClickListener {
    private View rootView;
    private RecyclerView myDesignList, shareDesignList;
    private MyPosterAdapter designAdapter;
    private SharedDesignAdapter shareAdapter;
    /**
     * Set through setOnEditListener and called by designReceiver on each matching broadcast; while
     * it is null nobody is told.
     */
    private MyDesignFragment.OnEditListener editListener;
    private Activity activity;
    /**
     * Index 0 holds the newest design, because every insert uses add(0, ...). onDestroy sets the
     * list to null, and designReceiver's worker reloads it from storage in that case.
     */
    private ArrayList<MyPosterBean> designs = new ArrayList();
    private List<ShareDesignBean> shareDesigns;
    private ScrollView scrollView;
    private Dialog moreDialog;
    private View renameContainer, editOptionLayout;
    /**
     * Position in designs that every menu action reads; only showDesignMenu writes it, and a copy
     * or delete can shift which entry it names.
     */
    private int selectedIndex;
    private DesignStorage designStorage;
    private EditText renameEditText;
    private ImageView thumbnailView;
    private LinearLayout shareTextLayout, createPosterLayout;
    /**
     * flag, ratio, width, height, fileName and picturePath are copied from the broadcast extras so
     * the posted runnable can read them later; fileName is the design's JSON path and picturePath
     * its image path.
     */
    private String flag;
    private float ratio, width, height;
    private String fileName;
    private String picturePath;

    /**
     * share decides whether a received design also goes into the shared list; exists and
     * existingIndex are scratch results of the duplicate search in saveDesign.
     */
    private boolean share, exists;
    private int existingIndex;
    /**
     * Boxed, and unboxed in saveDesign; designReceiver always sets it, with true as the default.
     */
    private Boolean isFromMyDesign;
    /**
     * Index into designs taken from the broadcast's "position" extra (default 0); saveDesign
     * copies the name and sort of the entry at this index when the design came from this list.
     */
    private int position;
    /**
     * Bound to the main looper, so runnables posted from the save thread touch views and adapters
     * on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last accepted grid tap, used by onDesignItemClicked for its 1500 ms debounce; it
     * starts at 0, so the first tap is always accepted.
     */
    private long lastClickTime;

    /**
     * Notified when a design broadcast is received.
     */
    public interface OnEditListener {
        /**
         * Called from designReceiver before the save thread starts, so the new design is not yet
         * in the list when this runs.
         */
        void onDesignsChanged();
    }

    /**
     * Set when an upload starts and cleared only by uploadFinishReceiver; while it is true,
     * further taps on the upload button return at once.
     */
    private boolean uploading = false;
    /**
     * These three views are looked up in showDesignMenu only when the user mode is 0; until then
     * they stay null.
     */
    private TextView compressThumbText;
    private SeekBar compressSeekBar;
    private TextView compressNumText;

    public static MyDesignFragment newInstance() {
        return new MyDesignFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast means the fragment can only be attached to a MainActivity; any other host
        // throws ClassCastException here.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs activity, so it depends on onAttach having run first, which the fragment lifecycle
        // guarantees.
        designStorage = new DesignStorage(activity.getApplicationContext(), "SCanvas");
        // Both lists are loaded once per fragment instance; later view creations reuse these same
        // objects, so the adapters stay bound to them.
        designs = designStorage.loadPosters();
        shareDesigns = designStorage.loadShares();
        shareAdapter = new SharedDesignAdapter(activity, shareDesigns);

        // Listens only for "is_upload_finish", which clears the upload guard and closes the menu.
        IntentFilter filter = new IntentFilter();
        filter.addAction("is_upload_finish");
        // From API 26, RECEIVER_NOT_EXPORTED limits this receiver to broadcasts sent from inside
        // the app. It is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(
                    uploadFinishReceiver,
                    filter,
                    Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            getActivity().registerReceiver(uploadFinishReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a second onCreateView returns the same tree
        // instead of inflating a new one; the finds below simply run again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mydesign_layout, null);
        }
        myDesignList = rootView.findViewById(R.id.rl_mydesign);
        // Nested scrolling is turned off for both lists, so they do not scroll on their own inside
        // nested scrolling; the two grids are also in the same rootView as scroll_design.
        myDesignList.setNestedScrollingEnabled(false);
        shareDesignList = rootView.findViewById(R.id.share_mydesign);
        shareDesignList.setNestedScrollingEnabled(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The menu dialog is built once here and reused for every design; showDesignMenu only
        // changes its contents and visibility.
        moreDialog = new Dialog(activity, R.style.MineMoreDialog);
        moreDialog.setContentView(R.layout.layout_mine_more);
        Window window = moreDialog.getWindow();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 24) {
            // Below API 24 the dialog window is also marked full screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setWindowAnimations(R.style.MineMoreAnimation);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window's attributes are set to fill the screen in both directions.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A tap on the dialog's outer container closes the menu and resets the rename mode; see
        // the matching branch in onClick.
        moreDialog.findViewById(R.id.more_dialog_container).setOnClickListener(this);
        thumbnailView = moreDialog.findViewById(R.id.mine_thumbnail_iv);
        renameContainer = moreDialog.findViewById(R.id.rename_mine_container);
        editOptionLayout = moreDialog.findViewById(R.id.edit_option_layout);
        renameEditText = moreDialog.findViewById(R.id.rename_mine_et);
        moreDialog.findViewById(R.id.edit_rename).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_edit).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_copy).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_share).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_delete).setOnClickListener(this);
        moreDialog.findViewById(R.id.cancel_rename_tv).setOnClickListener(this);
        moreDialog.findViewById(R.id.confirm_rename_tv).setOnClickListener(this);

        rootView.findViewById(R.id.tv_create).setOnClickListener(this);
        scrollView = rootView.findViewById(R.id.scroll_design);
        shareTextLayout = rootView.findViewById(R.id.share_text);
        createPosterLayout = rootView.findViewById(R.id.create_new_poster);

        // Both grids use two vertical columns, each with its own layout manager instance, since a
        // layout manager can serve only one RecyclerView.
        CustomStaggeredGridLayoutManager manager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        shareDesignList.setLayoutManager(manager);
        shareDesignList.setAdapter(shareAdapter);

        CustomStaggeredGridLayoutManager manager1 = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        myDesignList.setLayoutManager(manager1);
        designAdapter = new MyPosterAdapter(activity, designs);
        // A tap on an item opens the design, with a debounce; the edit icon opens the menu for
        // that index instead.
        designAdapter.setOnItemClickListener(this::onDesignItemClicked);
        designAdapter.setOnEditClickListener(this::showDesignMenu);
        myDesignList.setAdapter(designAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by the add-tag button and 886 the result code that carries
        // a "tag" extra. The tag is appended to tagList, which showDesignMenu must have created
        // first.
        if (requestCode == 101 && resultCode == 886) {
            String tag = data.getStringExtra("tag");
            tagList.add(tag);
            tagAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both grids are re-measured on each resume, since their contents may have changed while
        // the fragment was not in front.
        if (shareDesignList != null)
            shareDesignList.requestLayout();
        if (myDesignList != null)
            myDesignList.requestLayout();
        try {
            // With no designs, the create-poster prompt is shown and the adapter is told to redraw
            // so an emptied grid clears; otherwise the prompt is hidden.
            if (designs.size() == 0) {
                createPosterLayout.setVisibility(View.VISIBLE);
                if (designAdapter != null)
                    designAdapter.notifyDataSetChanged();
            } else {
                createPosterLayout.setVisibility(View.GONE);
            }

            // In mode 0 the shared-designs header is shown and its grid refreshed. Any exception
            // in this block, for example views not yet found, is swallowed.
            if (AppSettings.mode == 0) {
                shareTextLayout.setVisibility(View.VISIBLE);
                if (shareAdapter != null)
                    shareAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both lists are persisted before designs is nulled; once designs is null,
            // designReceiver's worker reloads it from storage instead of using this instance's
            // list.
            designStorage.saveList("SCanvas", designs);
            designStorage.saveList("SCanvasShare", shareDesigns);
            designStorage.commitEdits();
            designs.clear();
            designs = null;
            getActivity().unregisterReceiver(uploadFinishReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Switches the menu into rename mode by hiding the thumbnail and options and filling the
        // field with the current name, cursor at the end.
        if (v.getId() == R.id.edit_rename) {
            renameContainer.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.GONE);
            editOptionLayout.setVisibility(View.GONE);
            String design_name = designs.get(selectedIndex).getName();
            renameEditText.setText(design_name);
            renameEditText.setSelection(design_name.length());
            // The keyboard is requested 100 ms later, after the rename field has been made visible
            // above.
            new Handler(Looper.getMainLooper()).postDelayed(this::showRenameKeyboard, 100);
        } else if (v.getId() == R.id.edit_edit) {
            openDesign(selectedIndex);
            moreDialog.dismiss();
        } else if (v.getId() == R.id.edit_copy) {
            if (designs != null) {
                MyPosterBean myPosterBean1 = new MyPosterBean();
                MyPosterBean myPosterBean2 = designs.get(selectedIndex);
                myPosterBean1.setName(myPosterBean2.getName());
                myPosterBean1.setSort(myPosterBean2.getSort());
                myPosterBean1.setRatio(myPosterBean2.getRatio());
                myPosterBean1.setWidth(myPosterBean2.getWidth());
                myPosterBean1.setHeight(myPosterBean2.getHeight());
                // One random-digit name serves both copies: the thumbnail under designThumbnail
                // and the JSON (same name plus ".json") under PosterMakeUserJson.
                String imageName = TemplateExporter.generateRandomDigits();

                String image = activity.getExternalFilesDir("designThumbnail") + File.separator + imageName;
                FileUtil.copyFile(myPosterBean2.getBitmap(), image);

                String json = activity.getExternalFilesDir("PosterMakeUserJson") + File.separator + imageName + ".json";
                FileUtil.copyFile(myPosterBean2.getFileName(), json);
                myPosterBean1.setBitmap(image);
                myPosterBean1.setFileName(json);
                // The copy goes to index 0, which moves every existing entry up by one. It is not
                // saved here; it is persisted at the next saveList call.
                designs.add(0, myPosterBean1);
            }
            designAdapter.notifyDataSetChanged();
            myDesignList.scrollToPosition(0);
            moreDialog.dismiss();
        } else if (v.getId() == R.id.edit_share) {
            // On API 29 and above the thumbnail is decoded scaled and written to the gallery
            // through MediaStoreHelper under DCIM/ShareMine as "<millis>.jpg", and imgPath is
            // built to point at that same place. Older versions copy the file straight to that
            // path.
            String bitmapPath = designs.get(selectedIndex).getBitmap();
            String imgPath = "";
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= Build.VERSION_CODES.Q) {
                Bitmap bitmap = BitmapLoader.loadScaledBitmap(getContext(), bitmapPath);
                String imageName = System.currentTimeMillis() + ".jpg";
                imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "ShareMine" + File.separator + imageName).getPath();
                MediaStoreHelper.saveJpegToGallery(getContext(), bitmap, imageName, "ShareMine");
            } else {
                imgPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "ShareMine" + File.separator + System.currentTimeMillis() + ".jpg";
                FileUtil.copyFile(bitmapPath, imgPath);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(imgPath);
            // If no regular file exists at imgPath after the save or copy, a toast is shown and
            // the share stops there.
            if (!file.exists() || !file.isFile()) {
                ToastUtil.makeText(activity, "Could not find thumbnail picture file.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // From API 24 a content Uri from MediaStoreHelper is attached; older versions
                // attach a plain file Uri.
                if (sdk >= Build.VERSION_CODES.N) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, MediaStoreHelper.getImageUri(activity, imgPath));
                } else {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                ToastUtil.makeText(activity, "Share Error!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.edit_delete) {
            // Deleting asks for confirmation in a separate small dialog; the menu dialog stays
            // open until the user confirms.
            @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_delete, null);
            final TextView tv_msg = view.findViewById(R.id.delete_msg);
            final TextView tv_cancel = view.findViewById(R.id.cancel);
            final TextView tv_delete = view.findViewById(R.id.delete);
            tv_msg.setText("Do you truly want to delete this draft?");
            Dialog dialog = new Dialog(activity);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            String dividerId = "android:id/titleDivider";
            // The platform title divider is looked up by name; if it exists it is made
            // transparent, and if not, nothing changes.
            View divider = dialog.findViewById(getResources().getIdentifier(dividerId, null, null));
            if (null != divider) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both dialogs close first. Then the design's JSON file is deleted and its
                    // entry removed; an exception in either step is ignored, so a failing delete
                    // also skips the removal.
                    moreDialog.dismiss();
                    dialog.dismiss();
                    try {
                        FileUtil.deleteFile(designs.get(selectedIndex).getFileName());
                        designs.remove(selectedIndex);
                    } catch (Exception ignored) {
                    }
                    // The list is saved right away, unlike rename or copy, so the delete survives
                    // even if onDestroy never runs.
                    designStorage.saveList("SCanvas", designs);
                    designStorage.saveList("SCanvasShare", shareDesigns);
                    designStorage.commitEdits();
                    // When the last design is gone, a fresh DesignStorage clears its canvas data
                    // and the empty-state prompt is shown.
                    if (designs.size() == 0) {
                        designStorage = new DesignStorage(activity.getApplicationContext(), "SCanvas");
                        designStorage.clearCanvas();
                        createPosterLayout.setVisibility(View.VISIBLE);
                    }
                    designAdapter.notifyDataSetChanged();
                }
            });

            try {
                // The dialog is shown first, then resized to 330 dp wide, content-high and
                // centered vertically; exceptions while showing are ignored.
                dialog.show();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = Math.round(DensityUtil.dp2px(330));
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER_VERTICAL;
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.getWindow().setAttributes(params);
            } catch (Exception ignored) {
            }
        } else if (v.getId() == R.id.cancel_rename_tv) {
            // Cancelling hides the keyboard and brings back the thumbnail and option views without
            // changing the name.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(renameEditText.getWindowToken(), 0);
            renameContainer.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            editOptionLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.confirm_rename_tv) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(renameEditText.getWindowToken(), 0);
            renameContainer.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            editOptionLayout.setVisibility(View.VISIBLE);
            // The new name, empty or not, is stored only in memory; it reaches storage at the next
            // saveList call.
            designs.get(selectedIndex).setName(renameEditText.getText().toString());
            designAdapter.notifyDataSetChanged();
            moreDialog.dismiss();
        } else if (v.getId() == R.id.more_dialog_container) {
            renameContainer.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.VISIBLE);
            editOptionLayout.setVisibility(View.VISIBLE);
            moreDialog.dismiss();
        } else if (v.getId() == R.id.tv_create) {
            // Starts the flow for creating a new design.
            startActivity(new Intent(activity, NewUserCustomActivity.class));
        } else if (v.getId() == R.id.design_compress_preview) {
            // Compress into a temporary file only to preview the result
            File directory = activity.getExternalFilesDir("TempCompressFile");
            // The FFmpeg arguments are: -y to overwrite, -i with the current thumbnail path, and
            // -q with the number in compressNumText (the seek bar value). For example, a value of
            // 5 gives " -y -i <thumb> -q 5 <temp>/<millis>.jpg". FFmpeg.execute runs synchronously
            // on this thread.
            String outPutPath = directory.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
            String command = " -y -i " + designs.get(selectedIndex).getBitmap() + " -q " + compressNumText.getText().toString() + " " + outPutPath;
            FFmpeg.execute(command);
            // Shows the compressed preview and its size; the original thumbnail and the bean are
            // left unchanged.
            Bitmap b = BitmapFactory.decodeFile(outPutPath);
            thumbnailView.setImageBitmap(b);
            compressThumbText.setText("压缩 " + FileUtil.getPathSize(outPutPath));
        } else if (v.getId() == R.id.design_compress_btn) {
            // The real compression writes a new timestamp-named file into designThumbnail next to
            // the existing thumbnails.
            File directory = activity.getExternalFilesDir("designThumbnail");
            File outPutFile = new File(directory.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
            String command = " -y -i " + designs.get(selectedIndex).getBitmap() + " -q " + compressNumText.getText().toString() + " " + outPutFile.getAbsolutePath();
            int ret = FFmpeg.execute(command);
            // The current thumbnail is deleted and the bean is pointed at the new file only when
            // the return code is 0.
            if (ret == 0) {
                // The old thumbnail is deleted and the bean repointed, the list is saved, and the
                // new image and size are shown. Resetting the seek bar to 0 also sets the quality
                // text back to 0 through onProgressChanged.
                FileUtil.deleteFile(designs.get(selectedIndex).getBitmap());
                designs.get(selectedIndex).setBitmap(outPutFile.getAbsolutePath());
                designStorage.saveList("SCanvas", designs);
                Bitmap b = BitmapFactory.decodeFile(outPutFile.getAbsolutePath());
                thumbnailView.setImageBitmap(b);
                compressThumbText.setText("压缩 " + FileUtil.getFileSize(outPutFile));
                compressSeekBar.setProgress(0);
                designAdapter.notifyDataSetChanged();
                ToastUtil.makeText(activity, "Compress successfully.", Toast.LENGTH_LONG).show();
            }
            // The TempCompressFile directory with the preview files is deleted whatever the result
            // of the compression.
            FileUtil.deleteFile(activity.getExternalFilesDir("TempCompressFile"));
        } else if (v.getId() == R.id.design_add_tag_tv) {
            // The search screen is opened in tag-picking mode with request code 101, which
            // onActivityResult checks for.
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("isGraspTag", true);
            activity.startActivityForResult(intent, 101);
        } else if (v.getId() == R.id.design_create_tag_tv) {
            // The typed text is added as a tag only when the positive button is pressed; the
            // keyboard is requested 100 ms after the dialog is shown.
            EditText editText = new EditText(activity);
            new androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle("创建标签")
                    .setView(editText)
                    .setPositiveButton("确定", (dialog, which) -> addTag(editText, dialog, which))
                    .create().show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> showKeyboard(editText), 100);
        } else if (v.getId() == R.id.design_upload) {
            // Blocks a second upload until uploadFinishReceiver clears the flag.
            if (uploading)
                return;
            uploading = true;
            String path = designs.get(selectedIndex).getFileName();
            // The design's JSON is read and parsed as an object; its "tag" property is replaced by
            // the selected tags.
            String content = FileTextUtils.readText(path);
            JsonParser parser = new JsonParser();
            JsonObject object = (JsonObject) parser.parse(content);
            // Duplicates are dropped through a HashSet, so order is not kept. For example, tags a,
            // b, a give "a;b" or "b;a"; no tags give an empty string, because the trailing ';' is
            // removed only when something was appended.
            HashSet<String> tagNotRepeatedList = new HashSet<>(tagList);
            StringBuilder sb = new StringBuilder();
            for (String tag : tagNotRepeatedList) {
                sb.append(tag).append(';');
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            object.addProperty("tag", sb.toString());
            // The updated JSON is written back in UTF-8 over the same file; an IOException is
            // printed and the upload goes on with whatever was written.
            try (FileOutputStream fos = new FileOutputStream(path);
                 Writer writer = new OutputStreamWriter(fos, "UTF-8")) {
                writer.write(object.toString());
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The name runs from the last separator, which it keeps, up to the last dot. For
            // example, ".../PosterMakeUserJson/123.json" gives "/123", and the zip path becomes
            // the tempates directory, a separator, "/123" and ".zip".
            String name = path.substring(path.lastIndexOf(File.separatorChar), path.lastIndexOf('.'));
            String zipFileName = activity.getExternalFilesDir("tempates").getAbsolutePath() + File.separator + name + ".zip";

            File imagePath = new File(designs.get(selectedIndex).getBitmap());
            // The thumbnail is renamed to the JSON's base name plus ".jpg" in its own directory,
            // and the bean is repointed to match, so image and JSON share a name.
            FileUtil.rename(imagePath, name + ".jpg");
            designs.get(selectedIndex).setBitmap(imagePath.getParent() + File.separator + name + ".jpg");
            // The upload runs only when the saved "usermode" preference, which defaults to
            // AppSettings.mode, is 0.
            int userMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("usermode", AppSettings.mode);
            if (userMode == 0) {
                TemplateExporter.uploadTemplate(getActivity(), "https://templates.example/api/upload.php", path, designs.get(selectedIndex).getBitmap(), zipFileName, designs.get(selectedIndex).getSort());
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress value becomes the quality number that both compress commands read from
        // compressNumText.
        compressNumText.setText(progress + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setOnEditListener(MyDesignFragment.OnEditListener listener) {
        editListener = listener;
    }

    // Receives a saved design and puts it at the top of the list
    public BroadcastReceiver designReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "receiver_my_design" action is handled. Defaults for missing extras: ratio
            // 1, width and height 0, isFromMyDesign true, position 0, share false.
            if ("receiver_my_design".equals(intent.getAction())) {
                // The loading dialog is dismissed only at the end of the save path in the posted
                // runnable.
                LoadingDialog.showDialog(ImageUtil.appContext, "");
                flag = intent.getStringExtra("flag");
                ratio = intent.getFloatExtra("ratio", 1);
                fileName = intent.getStringExtra("filename");
                width = intent.getFloatExtra("width", 0);
                height = intent.getFloatExtra("height", 0);
                isFromMyDesign = intent.getBooleanExtra("isFromMyDesign", true);
                position = intent.getIntExtra("position", 0);
                share = intent.getBooleanExtra("share", false);
                picturePath = intent.getStringExtra("picturePath");
                if (editListener != null) {
                    editListener.onDesignsChanged();
                }
                // The scroll view is hidden while the save runs and shown again, scrolled to the
                // top, once the lists are updated.
                if (scrollView != null)
                    scrollView.setVisibility(View.GONE);
                // Work starts on a new thread so the reload and the 500 ms wait happen off the UI
                // thread; with the 100 ms post delay, the UI update comes at least about 600 ms
                // after the broadcast.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been destroyed, leaving designStorage or designs
                        // null. In that case both are reloaded from storage before saving.
                        if (designStorage == null || designs == null) {
                            // Reloading uses the application instance as context, so it works even
                            // after the fragment has lost its activity.
                            designStorage = new DesignStorage(ScanvasApplication.getInstance(), "SCanvas");
                            designs = designStorage.loadPosters();
                            if (share)
                                shareDesigns = designStorage.loadShares();
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ignored) {
                        }
                        // The lists, the adapters, the views and the save are all handled here on
                        // the main thread. The share flag is read when this runs, not when it was
                        // posted.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A broadcast missing either picturePath or flag updates nothing,
                                // and the loading dialog stays up.
                                if (picturePath != null && flag != null) {
                                    // saveDesign and addShareDesign each insert at index 0, so the
                                    // new design appears first in its grid.
                                    saveDesign(picturePath, flag, ratio, width, height);
                                    if (share)
                                        addShareDesign(picturePath, flag, ratio);
                                    // Only the grid that changed is refreshed and scrolled to its
                                    // first item; a shared design refreshes only the shared grid,
                                    // even though saveDesign also changed designs.
                                    if (share) {
                                        if (shareAdapter != null) {
                                            shareAdapter.notifyDataSetChanged();
                                            if (shareAdapter.getItemCount() > 0 && shareDesignList != null) {
                                                shareDesignList.scrollToPosition(0);
                                            }
                                        }
                                    } else {
                                        if (designAdapter != null) {
                                            designAdapter.notifyDataSetChanged();
                                            if (designAdapter.getItemCount() > 0 && myDesignList != null) {
                                                myDesignList.scrollToPosition(0);
                                            }
                                        }
                                    }

                                    if (scrollView != null) {
                                        scrollView.scrollTo(0, 0);
                                        scrollView.setVisibility(View.VISIBLE);
                                    }
                                    // The empty-state prompt follows the list size after the
                                    // insert, the same rule onResume applies.
                                    if (designs.size() == 0) {
                                        if (createPosterLayout != null)
                                            createPosterLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        if (createPosterLayout != null)
                                            createPosterLayout.setVisibility(View.GONE);
                                    }
                                    // The shared list is saved only when this design was shared;
                                    // commitEdits then writes both changes.
                                    designStorage.saveList("SCanvas", designs);
                                    if (share)
                                        designStorage.saveList("SCanvasShare", shareDesigns);
                                    designStorage.commitEdits();
                                    LoadingDialog.dismissDialog();
                                    // These are cleared only after the UI update. A later
                                    // broadcast that arrives without both extras then skips saving instead
                                    // of saving the previous picture again.
                                    picturePath = null;
                                    flag = null;
                                }
                            }
                        }, 100);
                    }
                }).start();
            }
        }
    };

    /**
     * Taps less than 1500 ms after the last accepted one are ignored. For example, with a tap
     * accepted at 1000 ms, one at 2000 ms is dropped and one at 2600 ms opens.
     */
    private void onDesignItemClicked(int position) {
        if (System.currentTimeMillis() - lastClickTime > 1500) {
            openDesign(position);
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Opens the editor on the design at position, passing its JSON path, sort, thumbnail and
     * position, with the recovering and from-my-design flags set. An empty list does nothing.
     */
    private void openDesign(int position) {
        if (designs.size() != 0) {
            Intent intent = new Intent(getContext(), PuzzleActivity.class);
            intent.putExtra("filename", designs.get(position).getFileName());
            intent.putExtra("flag", designs.get(position).getSort());
            intent.putExtra("isRecovering", true);
            intent.putExtra("isFromMyDesign", true);
            intent.putExtra("position", position);
            intent.putExtra("previewImage_url", designs.get(position).getBitmap());
            intent.putExtra("isVideo", true);
            // The "Custom" sort also sends the stored width and height; the constant-first equals
            // keeps a null sort from throwing here.
            if ("Custom".equals(designs.get(position).getSort())) {
                intent.putExtra("custom_size_width", designs.get(position).getWidth());
                intent.putExtra("custom_size_height", designs.get(position).getHeight());
            }
            // The editor opens only when the sort is not null and the ratio is not zero; any other
            // record shows an "Invalid record." toast instead.
            if (designs.get(position).getSort() != null && designs.get(position).getRatio() != 0.0f) {
                intent.putExtra("ratio", designs.get(position).getRatio());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_in, 0);
            } else {
                ToastUtils.show("Invalid record.");
            }
        }
    }

    /**
     * The fileName parameter is the image path; the bean's JSON path comes from the field
     * this.fileName set by designReceiver. An entry whose image path equals the parameter counts
     * as the same design.
     */
    private void saveDesign(String fileName, String sort, float ratio, float w, float h) {
        try {
            if (!designs.isEmpty()) {
                exists = false;
                for (int i = 0; i < designs.size(); i++) {
                    MyPosterBean myPosterBean = designs.get(i);
                    if (myPosterBean.getBitmap() != null && myPosterBean.getBitmap().equals(fileName)) {
                        existingIndex = i;
                        exists = true;
                        break;
                    }
                }
                MyPosterBean myPosterBean1 = new MyPosterBean();
                myPosterBean1.setBitmap(fileName);
                // A design not opened from this list gets a name from the count. For example, with
                // 3 designs it becomes "Design - 4".
                if (!isFromMyDesign) {
                    myPosterBean1.setSort(sort);
                    myPosterBean1.setName("Design - " + (designs.size() + 1));
                    myPosterBean1.setRatio(ratio);
                    myPosterBean1.setWidth(w);
                    myPosterBean1.setHeight(h);
                } else {
                    // A design reopened from this list keeps the name and sort of the entry at
                    // position, and takes the ratio and size from the broadcast.
                    if (designs.size() != 0) {
                        myPosterBean1.setName(designs.get(position).getName());
                        myPosterBean1.setSort(designs.get(position).getSort());
                        myPosterBean1.setRatio(ratio);
                        myPosterBean1.setWidth(w);
                        myPosterBean1.setHeight(h);
                    } else {
                        myPosterBean1.setSort(sort);
                        myPosterBean1.setName("Design - " + (designs.size() + 1));
                        myPosterBean1.setRatio(ratio);
                        myPosterBean1.setWidth(w);
                        myPosterBean1.setHeight(h);
                    }
                }
                myPosterBean1.setFileName(this.fileName);
                // After the insert at 0, an old entry with the same image path has moved from
                // existingIndex to existingIndex + 1, which is why that index is removed. For
                // example, a match at 2 is removed at 3.
                designs.add(0, myPosterBean1);
                if (exists) {
                    designs.remove(existingIndex + 1);
                }
            } else {
                // An empty list simply gets the first entry, named "Design - 1". Any exception in
                // this method is swallowed, leaving the list as it was at that point.
                MyPosterBean myPosterBean1 = new MyPosterBean();
                myPosterBean1.setBitmap(fileName);
                myPosterBean1.setSort(sort);
                myPosterBean1.setName("Design - " + (designs.size() + 1));
                myPosterBean1.setRatio(ratio);
                myPosterBean1.setWidth(w);
                myPosterBean1.setHeight(h);
                myPosterBean1.setFileName(this.fileName);
                designs.add(0, myPosterBean1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows tagList as a horizontal row of labels with the suggestion icon hidden; it reads the
     * field on every bind and count, so it shows whichever list the field holds.
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        private final Context context;

        public TagAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(MyDesignFragment.TagAdapter.TagViewHolder holder, int position) {
            holder.suggestionIcon.setVisibility(View.GONE);
            holder.suggestionText.setText(tagList.get(position));
        }

        @Override
        public MyDesignFragment.TagAdapter.TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_suggestion, parent, false);
            return new MyDesignFragment.TagAdapter.TagViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return tagList.size();
        }

        public class TagViewHolder extends RecyclerView.ViewHolder {
            private final ImageView suggestionIcon;
            private final TextView suggestionText;

            public TagViewHolder(View itemView) {
                super(itemView);
                suggestionIcon = itemView.findViewById(R.id.hot_suggestion_iv);
                suggestionText = itemView.findViewById(R.id.suggestion_tv);
            }
        }
    }

    /**
     * Both are created fresh each time showDesignMenu runs in user mode 0 and stay null before
     * that; duplicates are allowed here and dropped only at upload.
     */
    private TagAdapter tagAdapter;
    private ArrayList<String> tagList;

    @Override
    public void onTagClick(String tag) {
        tagList.add(tag);
        tagAdapter.notifyDataSetChanged();

    }

    private void addTag(EditText editText, DialogInterface dialog, int which) {
        // The text is added as typed, even if it is empty.
        tagList.add(editText.getText().toString());
        tagAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    private void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void showRenameKeyboard() {
        renameEditText.requestFocus();
        // Selects the whole name, replacing the cursor-at-end selection set in onClick, so typing
        // replaces the old name.
        renameEditText.selectAll();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(renameEditText, 0);
    }

    private void showDesignMenu(int index) {
        try {
            // If the menu was closed in rename mode, it is switched back to the option view before
            // being shown again.
            if (renameContainer.getVisibility() == View.VISIBLE) {
                renameContainer.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                editOptionLayout.setVisibility(View.VISIBLE);
            }
            selectedIndex = index;
            // The thumbnail is decoded at full size from its stored path every time the menu
            // opens.
            Bitmap b = BitmapFactory.decodeFile(designs.get(index).getBitmap());
            thumbnailView.setImageBitmap(b);
            int userMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("usermode", AppSettings.mode);
            // In user mode 0, rename, edit, copy and share are hidden and the compress and tag
            // sections shown instead. Their listeners, the seek bar (reset to 0) and a fresh empty
            // tag list with a new adapter are wired each time.
            if (userMode == 0) {
                compressThumbText = moreDialog.findViewById(R.id.design_compress_thumb_tv);
                compressThumbText.setText("压缩 " + FileUtil.getPathSize(designs.get(selectedIndex).getBitmap()));
                moreDialog.findViewById(R.id.edit_rename).setVisibility(View.GONE);
                moreDialog.findViewById(R.id.edit_edit).setVisibility(View.GONE);
                moreDialog.findViewById(R.id.edit_copy).setVisibility(View.GONE);
                moreDialog.findViewById(R.id.edit_share).setVisibility(View.GONE);

                moreDialog.findViewById(R.id.design_compress_thumb_layout).setVisibility(View.VISIBLE);
                moreDialog.findViewById(R.id.design_modify_tag).setVisibility(View.VISIBLE);
                moreDialog.findViewById(R.id.design_compress_preview).setOnClickListener(this);
                moreDialog.findViewById(R.id.design_compress_btn).setOnClickListener(this);
                compressSeekBar = moreDialog.findViewById(R.id.design_compress_thumb_seekBar);
                compressSeekBar.setProgress(0);
                compressSeekBar.setOnSeekBarChangeListener(this);
                compressNumText = moreDialog.findViewById(R.id.design_compress_num_tv);

                moreDialog.findViewById(R.id.design_add_tag_tv).setOnClickListener(this);
                moreDialog.findViewById(R.id.design_create_tag_tv).setOnClickListener(this);
                moreDialog.findViewById(R.id.design_upload).setOnClickListener(this);
                RecyclerView tag_list = moreDialog.findViewById(R.id.design_tag_list);

                tag_list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                tagList = new ArrayList<>();
                tag_list.setAdapter(tagAdapter = new TagAdapter(activity));
            }
            // Any exception above is swallowed, in which case the menu is not shown.
            moreDialog.show();
        } catch (Exception ignored) {
        }
    }

    private void addShareDesign(String bitmapPath, String sort, float ratio) {
        // The shared name comes from the current count. For example, with 2 shared designs it
        // becomes "Shared Design 3". The path is the picturePath field, which the receiver also
        // passes in as bitmapPath.
        ShareDesignBean shareDesignBean = new ShareDesignBean();
        shareDesignBean.setBitmap(bitmapPath);
        shareDesignBean.setName("Shared Design " + (shareDesigns.size() + 1));
        shareDesignBean.setSort(sort);
        shareDesignBean.setPath(picturePath);
        shareDesignBean.setRatio(ratio);
        if (shareDesigns != null) {
            shareDesigns.add(0, shareDesignBean);
        }
    }

    /**
     * Handles the "is_upload_finish" broadcast: it clears the upload guard, closes the menu dialog
     * if it exists and shows a success toast.
     */
    private BroadcastReceiver uploadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("is_upload_finish")) {
                    uploading = false;
                    if (moreDialog != null) {
                        moreDialog.dismiss();

                    }
                    ToastUtils2.makeText(activity, "Upload successfully.", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };
}
