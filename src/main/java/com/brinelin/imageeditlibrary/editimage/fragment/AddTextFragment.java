/*
 * A fragment that runs the text-tag editor on the host activity's TagStickerView. It wires an
 * input field, a color list, a font list and a tag list to that layer. Typed text reaches the
 * current tag through afterTextChanged, and color and font picks reach it through onColorPicked
 * and onFontSelected. New tags come from bundled drawables at positions 0 to 10, or from files
 * fetched through a download dialog for later positions. enterTagEditMode and exitTagEditMode must
 * be called in pairs: they set activity.stickerMode to 7 or 0 and move every tag's top margin up
 * or down by 25dp. All views are looked up in initViews, which runs from onActivityCreated once
 * the base class has cached the activity.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ConfigFlags;
import com.base.common.helper.RecyclerScrollHelper;
import com.base.common.helper.SpeedLinearLayoutManager;
import com.base.common.imagezoom.ImageViewTouchBase;
import com.base.common.toast.ToastUtils2;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.DrawableIds;
import com.brinelin.imageeditlibrary.EditResourceIds;
import com.brinelin.imageeditlibrary.StringRes;
import com.brinelin.imageeditlibrary.ViewIds;
import com.brinelin.imageeditlibrary.editimage.adapter.ColorPickerAdapter2;
import com.brinelin.imageeditlibrary.editimage.adapter.FontAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.SwatchColorAdapter;
import com.brinelin.imageeditlibrary.editimage.adapter.color.ColorAdapter;
import com.brinelin.imageeditlibrary.editimage.callback.TagCallback;
import com.common.code.util.DensityUtil;
import com.brinelin.imageeditlibrary.editimage.download.ColorUnlockUtil;
import com.brinelin.imageeditlibrary.editimage.download.DownloadCallback;
import com.brinelin.imageeditlibrary.editimage.download.FontManager;
import com.brinelin.imageeditlibrary.editimage.download.ResourceDownloadDialog;
import com.example.doodle.CircleColorView;
import com.brinelin.imageeditlibrary.editimage.view.tag.Tag;
import com.brinelin.imageeditlibrary.editimage.view.tag.TagStickerView;

public class AddTextFragment extends BaseEditFragment implements TextWatcher, ColorPickerAdapter2.OnColorPickListener, FontAdapter.OnFontSelectListener, FrameEditCallback {
    /**
     * Static, so it is shared by every instance; it starts as black and holds the last color
     * picked in any AddTextFragment, since onColorPicked overwrites it.
     */
    public static int currentColor = Color.BLACK;
    public ViewFlipper viewFlipper;
    private final String logTag = this.getClass().getSimpleName();
    private View rootView;
    private InputMethodManager inputMethodManager;
    private SwatchColorAdapter colorAdapter;
    private FontAdapter fontAdapter;
    private ColorAdapter iconAdapter;
    private LinearLayout optionsPanel;// 控制按钮（缩放按钮）
    private LinearLayout colorPanel;// 控制按钮（缩放颜色）
    private View resetButton, doneButton;
    private CheckBox toggleCheckBox;
    private RecyclerView colorRecyclerView;
    private RecyclerView fontRecyclerView;
    private CircleColorView currentColorView;// 当前颜色生成的圆形图片(含个渐变输入文字的图片)
    private ImageView optionsPanelCloseButton, colorPanelCloseButton, optionsPanelOpenButton, colorPanelOpenButton;//缩放关闭按钮、缩放打开按钮、color打开按钮、color关闭按钮
    private RecyclerView menuRecyclerView;// 标签（外观）映射列表
    public EditText inputEditText;  // 最大的输入控件（编辑文字控件）
    private ImageView clearTextButton;// 清除文字按钮
    /**
     * Not created here: initViews copies the activity's own layer into this field. Text, color and
     * font changes made by this fragment therefore land on the activity's tags. onDestroy releases
     * the layer and drops the reference.
     */
    private TagStickerView tagStickerView;
    /**
     * Bundled tag images. Index i is the tag for list position i, so positions 0 to 10 are valid
     * here. setProgress sends 11 and above to downloaded files instead.
     */
    private int[] stickerResIds = {
            DrawableIds.tag_sticker_1,
            DrawableIds.tag_sticker_2,
            DrawableIds.tag_sticker_3,
            DrawableIds.tag_sticker_4,
            DrawableIds.tag_sticker_5,
            DrawableIds.tag_sticker_6,
            DrawableIds.tag_sticker_7,
            DrawableIds.tag_sticker_8,
            DrawableIds.tag_sticker_9,
            DrawableIds.tag_sticker_10,
            DrawableIds.tag_sticker_11
    };
    private DefaultTagHolder tagCallback;
    // 抗锯齿
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;

    /**
     * Resolves the font file for a list index through FontManager, using the application context,
     * and applies it to the tag layer; does nothing after onDestroy has released the layer.
     */
    private void applyTextTypeface(int index) {
        if (tagStickerView != null) {
            tagStickerView.setTextTypeface(FontManager.getFontPath(this.getContext().getApplicationContext(), index));
        }
    }

    /**
     * Returns the fragment's own context, which is null while detached; clearTagEditing checks for
     * that before using it.
     */
    private Context getAppContext() {
        return this.getContext();
    }

    /**
     * 初始化编辑文字组件界面
     */
    private void initViews() {
        // Relies on activity already being cached: onActivityCreated calls the base class first,
        // which sets it, and only then calls initViews.
        tagStickerView = this.activity.tagStickerView;
        viewFlipper = (ViewFlipper) this.rootView.findViewById(ViewIds.text_flipper);
        // 动画
        viewFlipper.setInAnimation(this.getContext(), AnimRes.flipper_in);
        viewFlipper.setOutAnimation(this.getContext(), AnimRes.flipper_out);
        // 重置按钮/事件
        resetButton = this.rootView.findViewById(ViewIds.tag_reset);
        resetButton.setOnClickListener(new ResetClickListener());
        // 容器-标签列表
        menuRecyclerView = this.rootView.findViewById(ViewIds.tag_list);
        LinearLayoutManager linearLayoutManager = new SpeedLinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menuRecyclerView.setLayoutManager(linearLayoutManager);
        // 适配器
        iconAdapter = new ColorAdapter(this.getContext().getApplicationContext(), this);
        menuRecyclerView.setAdapter(iconAdapter);
        // 确认按钮
        doneButton = rootView.findViewById(ViewIds.text_done);
        // 编辑文字控件
        inputEditText = (EditText) this.rootView.findViewById(ViewIds.text_input);
        // 缩放二级按钮
        optionsPanelOpenButton = (ImageView) this.rootView.findViewById(ViewIds.options_open);
        // 缩放切换按钮
        toggleCheckBox = (CheckBox) rootView.findViewById(ViewIds.options_toggle);
        // 缩放二级按钮（事件）
        optionsPanelOpenButton.setOnClickListener(new ShowOptionsPanelListener());
        // 文字监听事件（animation）
        inputEditText.addTextChangedListener(this);
        // 监听键盘ok按钮
        inputEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter does what the done button does, and also clears focus and rebinds the
                // input to the tag layer. The page is flipped back only when the layer reports the
                // input page as shown, which keeps the flipper and that flag in step. Returning
                // true consumes the key, so the EditText does not handle it itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String text = inputEditText.getText().toString().trim();
                    onApply();
                    inputEditText.clearFocus();
                    tagStickerView.setEditText(inputEditText);
                    if (tagStickerView.isShowInputText()) {
                        viewFlipper.showPrevious();
                        tagStickerView.setShowInputText(false);
                    }
                    return true;
                }
                return false;
            }
        });
        // 输入文字框的焦点事件
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ConfigFlags.logMessage(logTag, "输入控件 获取到焦点");
                    // 获取到焦点
                    Tag currentTag = tagStickerView.getCurrentTag();// tagView
                    // With no tag selected, the topmost tag becomes current and gets a border so
                    // typing has a target; if the layer holds no tags, nothing is selected.
                    if (currentTag == null) {
                        // 标签当前贴纸设置成TOP
                        Tag topTag = tagStickerView.getTopTag();
                        ConfigFlags.logMessage(logTag, "setOnFocusChangeListener(): topTag - " + topTag);
                        if (topTag != null) {
                            // 设置当前 标签贴纸
                            tagStickerView.setCurrentTag(topTag);
                            tagStickerView.getCurrentTag().setNeedDrawBorder(true);
                            tagStickerView.invalidate();
                        }
                    }
                    // Moves the cursor after the last character, e.g. for the text "abc" the
                    // selection is 3.
                    inputEditText.setSelection(inputEditText.getText().toString().length());
                } else {
                    ConfigFlags.logMessage(logTag, "输入控件 失去了焦点");
                }
            }
        });
        tagStickerView.setEditText(inputEditText);
        // 部分二级菜单（缩放）
        optionsPanel = (LinearLayout) this.rootView.findViewById(ViewIds.options_panel);
        // 部分二级菜单（颜色板）
        colorPanel = (LinearLayout) this.rootView.findViewById(ViewIds.color_panel);
        // 控制二级菜单（缩放关闭）
        this.optionsPanelCloseButton = (ImageView) this.rootView.findViewById(ViewIds.options_close);
        this.optionsPanelCloseButton.setOnClickListener(new HideOptionsPanelListener());
        // 控制二级菜单（颜色板关闭）
        this.colorPanelCloseButton = (ImageView) this.rootView.findViewById(ViewIds.color_close);
        this.colorPanelCloseButton.setOnClickListener(new HideColorPanelListener());
        // 当前颜色图片，在控制二级菜单（颜色板）中间
        this.currentColorView = (CircleColorView) this.rootView.findViewById(ViewIds.current_color);
        // 控制二级菜单（颜色盘）开启按钮
        this.colorPanelOpenButton = (ImageView) this.rootView.findViewById(ViewIds.color_open);
        this.colorPanelOpenButton.setOnClickListener(new ShowColorPanelListener());// 控制二级菜单（颜色板开启）
        this.colorRecyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.color_list);
        this.fontRecyclerView = (RecyclerView) this.rootView.findViewById(ViewIds.font_list);
        // 确定文字
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard, flips back one page and clears the layer's input-page flag;
                // unlike Enter, it leaves focus on the field.
                onApply();// 隐藏键盘
                viewFlipper.showPrevious();// 返回上一层
                tagStickerView.setShowInputText(false);
            }
        });
        // 初始化颜色列表
        initColorList();
        // 初始化字体列表
        initFontList();
        // 清除文字样式的按钮，既清除EditText的内容（取消）
        clearTextButton = (ImageView) this.rootView.findViewById(ViewIds.clear_text);
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (inputEditText != null) {
                    inputEditText.setText("");
                    clearTextButton.setVisibility(View.GONE);
                }
            }
        });
        // 二级菜单 缩放关闭
        this.optionsPanel.setClickable(false);
        this.optionsPanel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
    }

    // 初始化颜色列表
    private void initColorList() {
        colorRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(layoutManager);
        // Built only when null, so the adapter survives view recreation. If onDestroyView has
        // cleared it, a new one is made here.
        if (colorAdapter == null) {
            colorAdapter = new SwatchColorAdapter(this.getContext(), this);
        }
        colorRecyclerView.setAdapter(colorAdapter);
    }

    // 初始化字体列表
    private void initFontList() {
        fontRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        fontRecyclerView.setLayoutManager(layoutManager);
        if (fontAdapter == null) {
            // Uses the host activity as context when attached, otherwise falls back to getContext().
            if (this.getActivity() != null) {
                fontAdapter = new FontAdapter(this.getActivity(), this);
            } else {
                fontAdapter = new FontAdapter(getContext(), this);
            }
        }
        // Runs on every call, even when the adapter was reused, so the adapter always holds the
        // current host activity.
        fontAdapter.setActivity(this.getActivity());
        fontRecyclerView.setAdapter(fontAdapter);
    }

    public static AddTextFragment newInstance() {
        AddTextFragment fragment = new AddTextFragment();
        return fragment;
    }

    @Override
    public void onColorPicked(int adapterPos, int colorId) {
        currentColorView.setColor(colorId);
        currentColorView.postInvalidate();
        applyTagTextColor(colorId);
        AddTextFragment.currentColor = colorId;
    }

    /**
     * Sends an analytics pair with a one-based label: list position 0 is sent as tag1, position 11
     * as tag12.
     */
    protected void logTagClick(int tag) {
        String label = "tag";
        StringBuilder builder = new StringBuilder();
        builder.append(label);
        builder.append(tag + 1);
        label = builder.toString();
        BitmapLoader.notifyPair(this.getContext(), "edit_click_tag_para", label);
    }

    /**
     * Prepares a new editing session. It refreshes the unlock state when attached, hides the clear
     * button and shows the apply button only if the layer already holds tags. Then it enters edit
     * mode, hides the hint and redraws the font list.
     */
    public void clearTagEditing() {
        if (this.getAppContext() != null) {
            ColorUnlockUtil.refresh(this.getAppContext());
        }

        clearTextButton.setVisibility(View.GONE);
        if (this.tagStickerView.getChildCount() > 0) {
            this.activity.applyButton.setVisibility(View.VISIBLE);
        } else {
            this.activity.applyButton.setVisibility(View.GONE);
        }

        this.enterTagEditMode();
        FrameLayout rlTagHint = this.activity.tagHintLayout;
        if (rlTagHint != null) {
            rlTagHint.setVisibility(View.GONE);
        }

        if (this.fontAdapter != null) {
            this.fontAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be balanced by exitTagEditMode. This method subtracts the 25dp offset from every tag's
     * top margin and exit adds it back, so two calls without an exit in between move tags up by
     * 50dp.
     */
    protected void enterTagEditMode() {
        // Mode 7 is the value afterTextChanged checks before showing the hint; exitTagEditMode
        // sets it back to 0 and hasFrame tests for 0.
        this.activity.stickerMode = 7;
        this.activity.tagStickerView.setVisibility(View.VISIBLE);
        this.activity.imageViewTouch.setImageBitmap(this.activity.sourceBitmap);
        this.activity.imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        this.activity.imageViewTouch.setScaleEnabled(true);
        if (this.inputEditText != null) {
            // Removing before adding keeps one registration, so repeated calls do not make
            // afterTextChanged run more than once per edit.
            inputEditText.removeTextChangedListener(this);
            inputEditText.addTextChangedListener(this);
        }
        int childCount = this.tagStickerView.getChildCount();
        if (childCount != 0) {
            float pad = DensityUtil.dp2px(25.0F);
            for (int i = 0; i < childCount; ++i) {
                Tag childAt = (Tag) this.tagStickerView.getChildAt(i);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childAt.getLayoutParams();
                params.topMargin -= pad;
            }
            this.tagStickerView.requestLayout();
            this.tagStickerView.invalidate();
        }
    }

    /**
     * Ignores negative positions. A position past the array end throws; setProgress avoids that by
     * sending 11 and above to addStickerFromPath. Adding a tag shows the apply button and the
     * hint, then logs the click.
     */
    public void addStickerFromResource(int position) {
        if (position <= -1) return;
        int resId = stickerResIds[position];
        tagStickerView.addTagFromResource(resId);
        this.activity.applyButton.setVisibility(View.VISIBLE);
        // 显示操作Tip
        FrameLayout rlTagHint = this.activity.tagHintLayout;
        if (rlTagHint != null) {
            rlTagHint.setVisibility(View.VISIBLE);
        }
        logTagClick(position);
    }

    /**
     * Works like addStickerFromResource but loads the tag image from a file path; position is used
     * only for logging.
     */
    public void addStickerFromPath(String path, int position) {
        tagStickerView.addTagFromFile(path);
        this.activity.applyButton.setVisibility(View.VISIBLE);
        // 显示操作Tip
        FrameLayout rlTagHint = this.activity.tagHintLayout;
        if (rlTagHint != null) {
            rlTagHint.setVisibility(View.VISIBLE);
        }
        logTagClick(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * 显示标签图层
     */
    public void showTagLayer() {
        if (tagStickerView != null) {
            tagStickerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Fetched once and kept for the fragment's whole life; onApply and isInputMethodActive
        // depend on it being set here.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        }
        // The root view is kept across calls and inflated only when onDestroyView has cleared it. Without a
        // parent, the root's layout params from XML are not applied.
        if (rootView == null) {
            this.rootView = inflater.inflate(EditResourceIds.fragment_add_text, null);
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the tag adapter and the shared tag layer, then drops the non-view references.
        // In the fragment lifecycle this runs after onDestroyView, which has already cleared the
        // view fields.
        super.onDestroy();
        if (iconAdapter != null) {
            iconAdapter.release();
            iconAdapter = null;
        }
        if (tagStickerView != null) {
            tagStickerView.release();
            tagStickerView = null;
        }
        if (tagCallback != null) {
            throw null;
        }
        colorAdapter = null;
        fontAdapter = null;
        currentColorView = null;
        stickerResIds = null;
        paint = null;
        drawFilter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references so the views can be collected. The next onCreateView inflates a fresh root.
        if (rootView != null) {
            rootView = null;
        }

        if (viewFlipper != null) {
            viewFlipper = null;
        }

        // Clearing the adapters makes initColorList and initFontList build new ones on the next
        // initViews.
        if (colorAdapter != null) {
            colorAdapter = null;
        }

        if (optionsPanel != null) {
            optionsPanel = null;
        }

        if (fontAdapter != null) {
            fontAdapter = null;
        }

        if (colorPanel != null) {
            colorPanel = null;
        }

        if (resetButton != null) {
            resetButton = null;
        }

        if (doneButton != null) {
            doneButton = null;
        }

        if (toggleCheckBox != null) {
            toggleCheckBox = null;
        }

        if (colorRecyclerView != null) {
            colorRecyclerView = null;
        }

        if (currentColorView != null) {
            currentColorView = null;
        }

        if (optionsPanelCloseButton != null) {
            optionsPanelCloseButton = null;
        }

        if (colorPanelCloseButton != null) {
            colorPanelCloseButton = null;
        }

        if (fontRecyclerView != null) {
            fontRecyclerView = null;
        }

        if (optionsPanelOpenButton != null) {
            optionsPanelOpenButton = null;
        }

        if (colorPanelOpenButton != null) {
            colorPanelOpenButton = null;
        }

        if (menuRecyclerView != null) {
            menuRecyclerView = null;
        }

        if (inputEditText != null) {
            inputEditText = null;
        }

        if (clearTextButton != null) {
            clearTextButton = null;
        }

    }

    /**
     * Called when the text is about to change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Called when the text has changed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * This method is called to notify you that, somewhere within <code>s</code>,
     * the text has been changed.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Any exception thrown while updating the tag or the buttons is caught and ignored, so a
        // text change never escapes this method.
        try {
            // Trimmed, so input of only spaces counts as empty: it clears the tag text instead of
            // setting it.
            String text = s.toString().trim();
            ConfigFlags.logMessage(logTag, "afterTextChanged() text: " + text);

            if (null != text && text.length() > 0) {
                tagStickerView.setTagText(text);  //设置文字
                // 显示清空文字按钮
                clearTextButton.setVisibility(View.VISIBLE);

                activity.applyButton.setVisibility(View.VISIBLE);
                // 显示操作Tip
                if (activity.stickerMode == 7) {
                    FrameLayout rlTagHint = activity.tagHintLayout;
                    if (rlTagHint != null) {
                        rlTagHint.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (null != text && (text.length() == 0)) {
                tagStickerView.setTagText("");
                // 隐藏清空文字按钮
                clearTextButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemSelected(ColorAdapter.ColorViewHolder viewHolder, int position) {
        RecyclerScrollHelper.scrollToNeighbor(menuRecyclerView, position);
        Context context = this.getContext().getApplicationContext();
        // 是否有网络
        boolean available = BitmapLoader.isNetworkAvailable(context);
        // 没有网络
        if (!available) {
            if (this.getActivity() != null) {
                try {
                    ToastUtils2.makeText(this.getActivity(), StringRes.no_network, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
            return;
        }
        // Copied into final locals so the anonymous callback can use them after this method has
        // returned.
        final int selectedPos = position;
        final ColorAdapter.ColorViewHolder holder = viewHolder;
        final Context mContext = context;
        // 所有文件的名字
        String name = ColorUnlockUtil.names[position];
        String dest = ColorUnlockUtil.getSaveDir(context);
        String urlString = ColorUnlockUtil.urls[position];
        ResourceDownloadDialog.showDecorDownloadDialog(context, name, dest, urlString, urlString, new DownloadCallback() {
            @Override
            public void onStart() {
                holder.lockIcon.setVisibility(View.GONE);
                holder.loading.setVisibility(View.VISIBLE);
                holder.loading.start();
            }

            @Override
            public void onSuccess() {
                holder.lockIcon.setVisibility(View.GONE);
                holder.loading.setVisibility(View.GONE);
                holder.loading.stop();
                // 判断是否可见
                if (!AddTextFragment.this.isVisible()) {
                    return;
                }
                // 切换图片
                iconAdapter.setSelectedIndex(selectedPos);
                // 定位图片控件
                String localFullPath = ColorUnlockUtil.getLocalPath(mContext, selectedPos);
                addStickerFromPath(localFullPath, selectedPos);
            }

            @Override
            public void onFailure() {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.loading.setVisibility(View.GONE);
                holder.loading.stop();
            }
        }, this.getActivity());
    }

    @Override
    public boolean hasFrame() {
        return this.activity != null && !this.isVisible() && this.activity.stickerMode == 0;
    }

    @Override
    public void onFontDownloaded(int i) {
        applyTextTypeface(i);
    }

    /**
     * Order matters here. The keyboard is hidden and the selection cleared before unsaved tags are
     * removed. exitTagEditMode runs after the removal, so only the tags that remain are shifted
     * back down by 25dp. The font and tag list selections are set to -1 and the pager goes back to
     * its first page.
     */
    public void resetTagEditor() {
        this.onApply();
        this.tagStickerView.deselectTag();
        this.tagStickerView.updateHints();
        this.tagStickerView.removeUnsavedTags();
        this.activity.modeBar.setVisibility(View.GONE);
        this.activity.titleText.setText("");
        this.optionsPanel.setVisibility(View.GONE);
        this.colorPanel.setVisibility(View.GONE);
        this.activity.applyButton.setVisibility(View.GONE);
        this.fontAdapter.setSelectedIndex(-1);
        this.iconAdapter.setSelectedIndex(-1);
        this.activity.customViewPager.setCurrentItem(0);
        this.exitTagEditMode();
        FrameLayout tipArea = this.activity.tagHintLayout;
        if (tipArea != null) {
            tipArea.setVisibility(View.GONE);
        }
    }

    public void applyTagTextColor(int color) {
        tagStickerView.setTagTextColor(color);
    }

    public void applyTagFont(String fontPath) {
        tagStickerView.setTagFont(fontPath);
    }

    @Override
    public void setProgress(final int position) {
        RecyclerScrollHelper.scrollToNeighbor(this.menuRecyclerView, position);
        try {
            if (position < 11) {
                this.addStickerFromResource(position);
            } else {
                String name = ColorUnlockUtil.getLocalPath(this.getContext().getApplicationContext(), position);
                this.addStickerFromPath(name, position);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel() {
        if (viewFlipper != null) {
            viewFlipper.showNext();
        }
    }

    public void hideTagLayer() {
        if (tagStickerView != null) {
            tagStickerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFontSelected(int position, String path) {
        if (position < 2) {
            applyTagFont(path);
        } else {
            applyTextTypeface(position);
        }
    }

    @Override
    public void onApply() {
        if (this.activity != null && this.activity.getCurrentFocus() != null && this.isInputMethodActive()) {
            this.inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * Requires onCreateView to have run, since inputMethodManager is set there.
     */
    public boolean isInputMethodActive() {
        return this.inputMethodManager.isActive();
    }

    @Override
    public void onClose() {
        try {
            Tag currentTag = tagStickerView != null ? tagStickerView.getCurrentTag() : null;
            if (currentTag == null) {
                return;
            }
            String text = currentTag.getText();
            int color = currentTag.getTextColor();
            String fontPath = currentTag.getTextFont();
            ConfigFlags.logMessage(logTag, "updatePanel text: " + text);

            if (inputEditText != null && text != null) {
                inputEditText.setText(text);
                // Puts the cursor at the trimmed length: for " ab ", length 4, it lands at 2.
                inputEditText.setSelection(text.trim().length());
            }
            // update colors
            colorAdapter.selectByColor(color);
            int pos = colorAdapter.getSelectedIndex();
            colorRecyclerView.getLayoutManager().scrollToPosition(pos);
            currentColorView.setColor(color);
            currentColorView.postInvalidate();

            // update font
            fontAdapter.selectFontByPath(fontPath);
            int index = fontAdapter.getSelectedIndex();
            fontRecyclerView.getLayoutManager().scrollToPosition(index);

        } catch (Exception e) {
        }
    }

    // Back to the entry of main edit features.
    protected void exitTagEditMode() {
        // Reverses enterTagEditMode: mode back to 0, scaling off and each tag's top margin raised
        // by the same 25dp. The text watcher is then removed, so later typing no longer reaches
        // the tags.
        this.activity.stickerMode = 0;
        this.activity.imageViewTouch.setImageBitmap(this.activity.sourceBitmap);
        this.activity.imageViewTouch.setScaleEnabled(false);

        float pad = DensityUtil.dp2px(25.0F);
        for (int i = 0; i < this.tagStickerView.getChildCount(); ++i) {
            Tag childAt = (Tag) this.tagStickerView.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            params.topMargin += pad;
        }

        this.tagStickerView.requestLayout();
        this.tagStickerView.invalidate();
        if (this.inputEditText != null) {
            inputEditText.removeTextChangedListener(this);
        }
    }

    @Override
    public void onNoneSelected(int adapterPos) {

    }

    /**
     * These listeners only show or hide the options or color panel, reading the panel field at
     * click time; ResetClickListener runs resetTagEditor.
     */
    private final class ShowOptionsPanelListener implements View.OnClickListener {
        public void onClick(View view) {
            optionsPanel.setVisibility(View.VISIBLE);
        }
    }

    private final class HideOptionsPanelListener implements View.OnClickListener {
        public void onClick(View view) {
            optionsPanel.setVisibility(View.GONE);
        }
    }

    private final class ShowColorPanelListener implements View.OnClickListener {
        public void onClick(View view) {
            colorPanel.setVisibility(View.VISIBLE);
        }
    }

    private final class HideColorPanelListener implements View.OnClickListener {
        public void onClick(View view) {
            colorPanel.setVisibility(View.GONE);
        }
    }

    private final class ResetClickListener implements View.OnClickListener {
        public void onClick(View view) {
            resetTagEditor();
        }
    }

    private final class DefaultTagHolder extends TagCallback {
    }
}
