/*
 * Shows the user's saved frame drafts in a two-column staggered grid and handles actions on them
 * through a full-screen "more" dialog. The MyFrameBean list is restored from the "SCanvas"
 * preferences as Gson JSON in onCreate, defaults to empty in setupViews, and is written back in
 * onResume and after a delete. A draft edited elsewhere is staged with createPendingFrame and
 * setSelectedIndex, then merged into the list on the next onResume. In designer mode (usermode 0)
 * the dialog also offers FFmpeg thumbnail recompression, tag editing and upload, and a broadcast
 * receiver clears the uploading flag when an upload finishes. selectedIndex is the shared cursor
 * that the dialog's item actions read.
 */
package com.bramerel.collage.photo.grid.fragment.frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import app.syvelor.template.StoryTemplateIo;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.base.common.ads.BitmapLoader;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.FileTextUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.image.singleselector.toast.ToastUtil;
import com.bramerel.collage.photo.grid.SearchActivity;
import com.bramerel.collage.photo.grid.adapter.MyFrameAdapter;
import com.bramerel.collage.photo.grid.bean.frame.MyFrameBean;
import com.bramerel.syvelor.storylibrary.activity.SyveLorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;

import poster.maker.art.design.R;

/**
 * Also serves as the click listener for the more dialog's edit, copy, share, delete and container
 * views, which onClick tells apart by view id.
 */
public class MyFramesFragment extends ButterKnifeBaseFragment implements View.OnClickListener {
    @BindView(R.id.my_frame_list)
    RecyclerView myFrameList;
    /**
     * updateEmptyState shows this view only when myFrames is empty and hides it otherwise.
     */
    @BindView(R.id.create_a_new_template)
    LinearLayout storyEmptyLl;

    /**
     * Stored in onAttach, which runs before onCreate, so onCreate can read preferences through it.
     */
    private Context context;
    /**
     * Null until onCreate restores saved JSON or setupViews creates an empty list. Index 0 holds
     * the newest entry because every insert goes to the front.
     */
    private ArrayList<MyFrameBean> myFrames;
    private MyFrameAdapter frameAdapter;
    /**
     * Built once in setupViews and reused for every item, so its views keep whatever visibility
     * and listeners earlier taps gave them.
     */
    private Dialog moreDialog;
    /**
     * The draft staged by createPendingFrame. onResume consumes it and then sets it back to null.
     */
    private MyFrameBean pendingFrame;
    /**
     * -1 means no item. Set by item taps or by setSelectedIndex, and used as the list index by
     * every dialog action and by the merge in onResume.
     */
    private int selectedIndex = -1;
    /**
     * The three compression views are assigned only on the designer path of an item tap.
     */
    private SeekBar compressSeekBar;
    private TextView compressNumText;
    private TextView compressThumbText;
    private ImageView thumbnailView;
    /**
     * Time of the last accepted item tap, used for the 1500 ms debounce. It starts at 0, so the
     * first tap always passes.
     */
    private long lastClickTime;
    /**
     * Tags collected in the designer dialog. Each designer-mode opening replaces it with a new
     * empty list, and SuggestionAdapter reads this field directly.
     */
    private ArrayList<String> tags;
    private SuggestionAdapter tagAdapter;

    /**
     * Set from the SearchActivity result in onActivityResult and written into the template JSON on
     * upload. It stays null until a result arrives.
     */
    private String theme;
    /**
     * Set when an upload starts so repeated taps cannot start another one. Only the receiver below
     * clears it.
     */
    private boolean uploading = false;
    /**
     * Handles the upload-finished broadcast. It clears the uploading flag so a new upload can
     * start, closes the more dialog and shows a toast.
     */
    private BroadcastReceiver uploadFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("is_upload_frame_finish")) {
                uploading = false;
                if(moreDialog != null) {
                    moreDialog.dismiss();
                }
                ToastUtils2.makeText(context, "Upload successfully.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts SyveLorActivity in recover mode with the item's JSON path and resource name, then
     * closes the dialog. index must be a valid position in myFrames.
     */
    private void openFrameForEdit(int index) {
        Intent intent = new Intent(context, SyveLorActivity.class);
        intent.putExtra("isRecover", true);
        intent.putExtra("jsonPath", myFrames.get(index).getJsonPath());
        intent.putExtra("packageName", myFrames.get(index).getResourceName());
        context.startActivity(intent);
        // Called right after startActivity so the enter animation applies to this transition. 0
        // means no exit animation.
        getActivity().overridePendingTransition(R.anim.activity_in, 0);
        moreDialog.dismiss();
    }

    public static MyFramesFragment newInstance() {
        return new MyFramesFragment();
    }

    /**
     * Does nothing until setupViews has created the adapter. After that it refreshes the grid and
     * toggles the empty view.
     */
    private void updateEmptyState() {
        if (frameAdapter != null) {
            frameAdapter.notifyDataSetChanged();
            if (myFrames.isEmpty()) {
                storyEmptyLl.setVisibility(View.VISIBLE);
            } else {
                storyEmptyLl.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 matches the request code used when the add-tag control launches SearchActivity.
        // Result code 886 carries the chosen value in the "tag" extra.
        if(requestCode == 102 && resultCode == 886) {
            theme = data.getStringExtra("tag");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The draft is only staged here. onResume adds it to the list and saves it.
     */
    public void createPendingFrame(String jsonPath, String thumbPath, float storyRatio, String resourceName) {
        // Replaces any draft staged earlier, so only the last call before onResume is added to the
        // list.
        pendingFrame = new MyFrameBean();
        pendingFrame.setJsonPath(jsonPath);
        pendingFrame.setThumbPath(thumbPath);
        pendingFrame.setStoryRatio(storyRatio);
        pendingFrame.setResourceName(resourceName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = context.getSharedPreferences("SCanvas", Activity.MODE_PRIVATE);
        // Null when nothing has been saved yet. In that case myFrames stays null here and
        // setupViews supplies an empty list.
        String json = sharedPreferences.getString("MyFrames", null);
        if (json != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds MyFrameBean objects
            // instead of generic maps.
            myFrames = gson.fromJson(json, new TypeToken<ArrayList<MyFrameBean>>(){}.getType());
        }
        // Matches the action string that the receiver checks in onReceive.
        IntentFilter delIntentFilter = new IntentFilter();
        delIntentFilter.addAction("is_upload_frame_finish");
        // This registration is paired with the unregister call in onDestroy. Keep the two in step so the
        // receiver is never left registered or removed twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().registerReceiver(uploadFinishReceiver, delIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(uploadFinishReceiver, delIntentFilter);
        }
    }

    public void setSelectedIndex(int index) {
        // Tells the next onResume which entry the staged draft should replace. Any other value
        // adds the draft as a new entry.
        selectedIndex = index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(uploadFinishReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myFrameList != null) {
            // Asks the grid to lay out again whenever the fragment comes back.
            myFrameList.requestLayout();
        }
        if (pendingFrame != null) {
            // Replacing a draft: with [A,B,C,D] and selectedIndex 2, inserting P gives
            // [P,A,B,C,D]. The old C has moved to 3, which is selectedIndex + 1, so removing that
            // index leaves [P,A,B,D].
            if (selectedIndex != -1 && selectedIndex < myFrames.size()) {
                // A new bean built from the staged one goes into the list, not the staged object
                // itself.
                myFrames.add(0, new MyFrameBean(pendingFrame));
                myFrames.remove(selectedIndex + 1);
            } else {
                // With selectedIndex -1 or out of range, the draft is added at the top and nothing
                // is removed.
                myFrames.add(0, new MyFrameBean(pendingFrame));
            }
        }

        frameAdapter.notifyDataSetChanged();
        // updateEmptyState runs after the merge so the empty view reflects the new size.
        updateEmptyState();

        // Cleared after the merge so a later resume without a new draft does not insert the same
        // draft again.
        pendingFrame = null;

        // Persist the list after the insert so the next onCreate restores it. Edits that are not
        // followed by a save here or in delete stay in memory only.
        Gson gson = new Gson();
        // The whole list is serialized each time, including any copies or compressed thumbnails
        // changed since the last save.
        String myFramesStringData = gson.toJson(myFrames);
        context.getSharedPreferences("SCanvas", Activity.MODE_PRIVATE)
                .edit()
                .putString("MyFrames", myFramesStringData)
                .apply();
    }

    @Override
    protected void setupViews() {
        // onCreate found no saved list, so start with an empty one that the adapter and later code can
        // rely on.
        if (myFrames == null) {
            myFrames = new ArrayList<>();
        }
        // A single dialog instance serves every item. Its content is inflated here once.
        moreDialog = new Dialog(context, R.style.MineMoreDialog);
        moreDialog.setContentView(R.layout.layout_mine_more);
        Window dialogWindow = moreDialog.getWindow();
        // Below API 24 the dialog window is made fullscreen explicitly.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialogWindow.setWindowAnimations(R.style.MineMoreAnimation);
        //设置宽度
        dialogWindow.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置高度
        dialogWindow.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        moreDialog.findViewById(R.id.more_dialog_container).setOnClickListener(this);
        // The rename action is hidden in every mode. Its view gets no listener.
        moreDialog.findViewById(R.id.edit_rename).setVisibility(View.GONE);
        moreDialog.findViewById(R.id.edit_edit).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_copy).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_share).setOnClickListener(this);
        moreDialog.findViewById(R.id.edit_delete).setOnClickListener(this);
        thumbnailView = moreDialog.findViewById(R.id.mine_thumbnail_iv);
        // Two columns, laid out vertically.
        myFrameList.setLayoutManager(new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is handed the same myFrames list object, so in-place changes to myFrames
        // appear after a notifyDataSetChanged call.
        frameAdapter = new MyFrameAdapter(R.layout.adapter_my_frame_item, myFrames, getActivity());
        frameAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@androidx.annotation.NonNull BaseQuickAdapter adapter, @androidx.annotation.NonNull View view, int position) {
                // ignore taps that follow the previous one too quickly
                if (System.currentTimeMillis() - lastClickTime > 1500) {
                    // The preview image opens the editor directly, without the dialog.
                    if (view.getId() == R.id.iv_my_frame_preview) {
                        selectedIndex = position;
                        openFrameForEdit(selectedIndex);
                    } else if (view.getId() == R.id.iv_my_frame_edit) {
                        selectedIndex = position;
                        // The item's thumbnail file is decoded for the dialog's preview image.
                        Bitmap srcBitmap = BitmapFactory.decodeFile(myFrames.get(position).getThumbPath());
                        thumbnailView.setImageBitmap(srcBitmap);
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // Designer mode means the stored usermode preference equals 0.
                        // AppSettings.mode is the value used when the preference is unset.
                        boolean designer = sharedPreferences.getInt("usermode", AppSettings.mode) == 0;
                        if (designer) {
                            // The label shows the size of the current thumbnail file as reported
                            // by FileUtil.getPathSize.
                            compressThumbText = moreDialog.findViewById(R.id.design_compress_thumb_tv);
                            compressThumbText.setText("压缩 " + FileUtil.getPathSize(myFrames.get(selectedIndex).getThumbPath()));
                            // Designer mode hides the normal edit, copy and share actions and
                            // shows the compression and tag sections instead.
                            moreDialog.findViewById(R.id.edit_rename).setVisibility(View.GONE);
                            moreDialog.findViewById(R.id.edit_edit).setVisibility(View.GONE);
                            moreDialog.findViewById(R.id.edit_copy).setVisibility(View.GONE);
                            moreDialog.findViewById(R.id.edit_share).setVisibility(View.GONE);
                            moreDialog.findViewById(R.id.design_compress_thumb_layout).setVisibility(View.VISIBLE);
                            moreDialog.findViewById(R.id.design_modify_tag).setVisibility(View.VISIBLE);
                            // Preview compression writes to a timestamped file in TempCompressFile
                            // and shows it, while leaving the item's own thumbnail unchanged.
                            moreDialog.findViewById(R.id.design_compress_preview).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String tempPath = context.getExternalFilesDir("TempCompressFile").getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
                                    // FFmpeg.execute blocks until the command ends. -y allows
                                    // overwriting the output, and the -q value is the number shown
                                    // in compressNumText, so a seekbar at 5 gives "-q 5".
                                    FFmpeg.execute(" -y -i " + myFrames.get(selectedIndex).getThumbPath() + " -q " + compressNumText.getText().toString() + " " + tempPath);
                                    Bitmap srcBitmap = BitmapFactory.decodeFile(tempPath);
                                    thumbnailView.setImageBitmap(srcBitmap);
                                    compressThumbText.setText("压缩 " + FileUtil.getPathSize(tempPath));
                                }
                            });
                            // Compression writes to a new timestamped file in designThumbnail.
                            // Only when FFmpeg returns 0 is the old thumbnail deleted and the bean
                            // pointed at the new file.
                            moreDialog.findViewById(R.id.design_compress_btn).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    File file = new File(context.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg");
                                    int rc = FFmpeg.execute(" -y -i " + myFrames.get(selectedIndex).getThumbPath() + " -q " + compressNumText.getText().toString() + " " +file.getAbsolutePath());
                                    if(rc == 0) {
                                        // The old file is deleted before the path is swapped, so
                                        // the bean never points to a file that has been removed.
                                        FileUtil.deleteFile(myFrames.get(selectedIndex).getThumbPath());
                                        myFrames.get(selectedIndex).setThumbPath(file.getAbsolutePath());
                                        Bitmap srcBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                        thumbnailView.setImageBitmap(srcBitmap);
                                        compressThumbText.setText("压缩 " + FileUtil.getFileSize(file));
                                        // The seekbar returns to 0 after a successful compression.
                                        // Its listener also sets the quality text back to 0.
                                        compressSeekBar.setProgress(0);
                                        frameAdapter.notifyDataSetChanged();
                                        ToastUtil.makeText(context, "Compress successfully.", Toast.LENGTH_LONG).show();
                                    }
                                    // The whole temporary folder used by previews is removed,
                                    // whether or not compression succeeded.
                                    FileUtil.deleteFile(context.getExternalFilesDir("TempCompressFile"));
                                }
                            });
                            // Reset to 0 each time the dialog opens for an item. The listener is
                            // attached after this call, so this reset does not fire it.
                            compressSeekBar = moreDialog.findViewById(R.id.design_compress_thumb_seekBar);
                            compressSeekBar.setProgress(0);
                            compressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    // Mirrors the progress into the text view that both FFmpeg
                                    // commands read their -q value from.
                                    compressNumText.setText("" + progress);
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });
                            // Holds the quality number that both compress actions place in their
                            // FFmpeg command.
                            compressNumText = moreDialog.findViewById(R.id.design_compress_num_tv);
                            // Launches SearchActivity with request code 102. The chosen value
                            // comes back through onActivityResult into theme.
                            moreDialog.findViewById(R.id.design_add_tag_tv).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, SearchActivity.class);
                                    intent.putExtra("isGraspTag", true);
                                    getActivity().startActivityForResult(intent, 102);
                                }
                            });
                            // Prompts for a free-text tag and appends it to tags, refreshing the
                            // tag list.
                            moreDialog.findViewById(R.id.design_create_tag_tv).setOnClickListener(new View.OnClickListener() {
                                // Focus comes first, so the input method has a focused view to
                                // attach to.
                                private void showKeyboard(final EditText editText) {
                                    editText.requestFocus();
                                    InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(editText, 0);
                                }

                                // Any text is appended, including empty or repeated entries.
                                // Repeats are merged only at upload time by the HashSet.
                                private void addTag(final EditText editText, DialogInterface dialog, int which) {
                                    tags.add(editText.getText().toString());
                                    tagAdapter.notifyDataSetChanged();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onClick(View v) {
                                    // The same EditText is used by the dialog, the positive-button
                                    // lambda and the delayed keyboard call, which runs 100 ms
                                    // later on the main looper once the dialog is showing.
                                    EditText editText = new EditText(context);
                                    new AlertDialog.Builder(context).setTitle("创建标签").setView(editText)
                                            .setPositiveButton("确定", (dialog, which) -> addTag(editText, dialog, which))
                                            .create()
                                            .show();
                                    //延时弹出
                                    new Handler(Looper.getMainLooper()).postDelayed(
                                            () -> showKeyboard(editText),
                                            100L
                                    );
                                }
                            });
                            moreDialog.findViewById(R.id.design_upload).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The flag stays set until the finish broadcast arrives, so
                                    // taps in between do nothing.
                                    if(!uploading) {
                                        uploading = true;
                                        // The item's template JSON is read, given "tag" and
                                        // "theme" properties, and written back to the same path
                                        // before upload.
                                        String filePath = myFrames.get(selectedIndex).getJsonPath();
                                        String jsonString = FileTextUtils.readText(filePath);
                                        JsonParser parser = new JsonParser();
                                        JsonObject jsonObject = (JsonObject) parser.parse(jsonString);
                                        // The HashSet drops duplicates, and joining follows its
                                        // iteration order, not insertion order. For example, tags
                                        // [a, b, a] become "a;b" or "b;a".
                                        HashSet<String> hashSet = new HashSet<>(tags);
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for(String str : hashSet) {
                                            stringBuilder.append(str);
                                            stringBuilder.append(';');
                                        }
                                        // Removes the separator left after the last tag.
                                        if (stringBuilder.length() > 0) {
                                            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                        }
                                        jsonObject.addProperty("tag", stringBuilder.toString());
                                        jsonObject.addProperty("theme", theme);
                                        // Both streams are closed by try-with-resources. A write
                                        // failure is only printed, and the steps below still run.
                                        try (FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                                             Writer stringBufferWriter = new OutputStreamWriter(fileOutputStream, "UTF-8")) {
                                            stringBufferWriter.write(jsonObject.toString());
                                            stringBufferWriter.flush();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        // The substring starts at the last separator character, so
                                        // packageName begins with that separator. It is reused for
                                        // both the zip path and the new thumbnail name.
                                        String packageName = filePath.substring(filePath.lastIndexOf(File.separatorChar), filePath.lastIndexOf(46));
                                        String packagePath = context.getExternalFilesDir("storyTemplates").getAbsolutePath() + File.separator + packageName + ".zip";
                                        // The thumbnail is renamed inside its own folder, and the
                                        // bean is pointed at that same parent plus the new name.
                                        File thumb = new File(myFrames.get(selectedIndex).getThumbPath());
                                        FileUtil.rename(thumb,packageName + ".jpg");
                                        myFrames.get(selectedIndex).setThumbPath(thumb.getParent() + File.separator + packageName + ".jpg");
                                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                        boolean designer = sharedPreferences.getInt("usermode", AppSettings.mode) == 0;
                                        // The upload is sent only when the usermode preference is
                                        // still 0 at this moment.
                                        if (designer) {
                                            // Passes the template JSON path, the renamed thumbnail
                                            // path and the zip path under storyTemplates to
                                            // StoryTemplateIo.uploadTemplate.
                                            StoryTemplateIo.uploadTemplate(getActivity(), "https://uploads.example/api/postermake_ui_upload_frame.php", filePath, myFrames.get(selectedIndex).getThumbPath(), packagePath);
                                        }
                                    }
                                }
                            });
                            // The tag list scrolls horizontally. Each designer-mode opening gives
                            // it a fresh empty tags list and a new adapter.
                            RecyclerView suggestionRV = moreDialog.findViewById(R.id.design_tag_list);
                            suggestionRV.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                            tags = new ArrayList<>();
                            tagAdapter = new SuggestionAdapter(context);
                            suggestionRV.setAdapter(tagAdapter);
                        }
                        // Shown in both modes. The designer path above only changes what the
                        // dialog contains.
                        moreDialog.show();
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });
        // The adapter is attached only after its child-click listener is set.
        myFrameList.setAdapter(frameAdapter);
    }

    @Override
    public void onClick(View v) {
        // Edit reopens the selected draft in the editor through openFrameForEdit.
        if (v.getId() == R.id.edit_edit) {
            openFrameForEdit(selectedIndex);
            moreDialog.dismiss();
        } else if (v.getId() == R.id.edit_copy) {
            if (myFrames != null) {
                MyFrameBean item = new MyFrameBean();
                MyFrameBean source = myFrames.get(selectedIndex);
                item.setResourceName(source.getResourceName());
                item.setStoryRatio(source.getStoryRatio());
                item.setTheme(source.getTheme());
                final String templateName = TemplateExporter.generateRandomDigits();
                final String newThumbPath = context.getExternalFilesDir("designThumbnail") + File.separator + templateName;
                FileUtil.copyFile(source.getThumbPath(), newThumbPath);
                final String jsonPath = context.getExternalFilesDir("PosterMakeUserJson") + File.separator + templateName + ".json";
                FileUtil.copyFile(source.getJsonPath(), jsonPath);
                item.setThumbPath(newThumbPath);
                item.setJsonPath(jsonPath);
                // The copy goes to the top, so every older item shifts down one. A selectedIndex
                // of 3 now names the item that was at 2 before the insert.
                myFrames.add(0, item);
            }
            frameAdapter.notifyDataSetChanged();
            // Scrolls to the top so the new copy is visible.
            myFrameList.scrollToPosition(0);
            moreDialog.dismiss();
        } else if (v.getId() == R.id.edit_share) {
            // From API 29 a scaled bitmap is saved to DCIM/ShareMine through MediaStoreHelper, and
            // sharePath is built to point at that same location. Older versions copy the thumbnail
            // file there directly.
            String srcPath = myFrames.get(selectedIndex).getThumbPath();
            String sharePath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap srcBitmap = BitmapLoader.loadScaledBitmap(getContext(), srcPath);
                String fileName = System.currentTimeMillis() + ".jpg";
                sharePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + File.separator + "ShareMine" + File.separator + fileName).getPath();
                MediaStoreHelper.saveJpegToGallery(getContext(), srcBitmap, fileName, "ShareMine");
            } else {
                sharePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "ShareMine" + File.separator + System.currentTimeMillis() + ".jpg";
                FileUtil.copyFile(srcPath, sharePath);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            // The share only goes ahead if a regular file exists at sharePath. Otherwise a toast
            // reports the missing thumbnail.
            if (file.exists() && file.isFile()) {
                try {
                    // From API 24 the stream is passed as a content Uri from the MediaStore. Older
                    // versions get a file Uri.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setType("image/*");
                        Uri contentUri = MediaStoreHelper.getImageUri(context, sharePath);
                        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    } else {
                        intent.setType("image/*");
                        Uri uri = Uri.fromFile(file);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                    }
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // NEW_TASK is set on the send intent before it is wrapped in the chooser.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    // Any exception while building the content Uri or starting the chooser is
                    // reported with a toast instead of being thrown.
                    ToastUtil.makeText(context, "Share Error!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                ToastUtil.makeText(context, "Could not find thumbnail picture file.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.edit_delete) {
            // Delete asks for confirmation in a small custom dialog before anything is removed.
            View view = View.inflate(context, R.layout.dialog_delete, null);

            TextView msgTV = view.findViewById(R.id.delete_msg);
            TextView cancelTV = view.findViewById(R.id.cancel);
            TextView deleteTV = view.findViewById(R.id.delete);

            msgTV.setText("Do you truly want to delete this draft?");

            final Dialog deleteDialog = new Dialog(context);
            deleteDialog.setContentView(view);

            deleteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            Window mWindow = deleteDialog.getWindow();
            // Looks up the framework title divider by name and makes it transparent when this
            // dialog has one.
            View divider = deleteDialog.findViewById(getResources().getIdentifier("android:id/titleDivider", null, null));
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });

            deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Order matters: the JSON file is deleted while selectedIndex still points at
                    // the item, then the item is removed from the list.
                    FileUtil.deleteFile(myFrames.get(selectedIndex).getJsonPath());
                    myFrames.remove(selectedIndex);
                    frameAdapter.notifyDataSetChanged();
                    moreDialog.dismiss();
                    Gson gson = new Gson();
                    // Saved right away, so the deletion survives even if onResume does not run
                    // again.
                    String myFramesStringData = gson.toJson(myFrames);
                    context.getSharedPreferences("SCanvas", Activity.MODE_PRIVATE)
                            .edit()
                            .putString("MyFrames", myFramesStringData)
                            .apply();
                    updateEmptyState();
                }
            });

            try {
                // The window attributes are applied after show. The width is 330 dp converted to
                // pixels and rounded, and the height wraps the content.
                deleteDialog.show();
                //wmlp类似布局参数
                WindowManager.LayoutParams wmlp = mWindow.getAttributes();
                wmlp.width = Math.round(DensityUtil.dp2px(330));//宽度
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wmlp.gravity = Gravity.CENTER_VERTICAL;
                deleteDialog.setCancelable(true);
                deleteDialog.setCanceledOnTouchOutside(true);
                mWindow.setAttributes(wmlp);
            } catch (Exception e) {

            }
        } else if (v.getId() == R.id.more_dialog_container) {
            // A tap on the dialog's outer container closes it.
            moreDialog.dismiss();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_frame_layout;
    }

    /**
     * Shows the tags being collected in the designer dialog. It holds no list of its own: binding
     * and counting read the fragment's tags field, so replacing that field changes what it shows
     * after the next notify.
     */
    class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

        private final Context context;

        public class SuggestionViewHolder extends RecyclerView.ViewHolder {
            private final ImageView suggestionIcon;
            private final TextView suggestionText;

            public SuggestionViewHolder(@NonNull View view) {
                super(view);
                suggestionIcon = view.findViewById(R.id.hot_suggestion_iv);
                suggestionText = view.findViewById(R.id.suggestion_tv);
            }
        }

        public SuggestionAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onBindViewHolder(@NonNull SuggestionViewHolder holder, final int position) {
            // The suggestion icon is always hidden here, so each row shows only the tag text.
            holder.suggestionIcon.setVisibility(View.GONE);
            holder.suggestionText.setText(tags.get(position));
        }

        @NonNull
        @Override
        public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with the parent for layout params but not attached, as RecyclerView
            // requires.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_suggestion, parent, false);
            SuggestionViewHolder holder = new SuggestionViewHolder(view);
            return holder;
        }

        @Override
        public int getItemCount() {
            // Reads the fragment's tags field, which is assigned before this adapter is attached
            // to its RecyclerView.
            return tags.size();
        }
    }
}
