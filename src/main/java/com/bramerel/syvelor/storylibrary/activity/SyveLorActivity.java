/*
 * Runs a template-based poster editor. It loads a template onto a SyveLorCard, or restores a saved
 * design, and lets the user add and edit text, tag, sticker, shape and photo views. It then saves
 * the result either as a gallery image or as a reusable template. Every editable view goes both
 * onto the card and into the views list, and selectView is where one becomes active, the others
 * lose their handles and the bottom option bar switches to match its type. Editing panels and
 * option bars are fragments added once while hidden and later shown in turn; child views, picker
 * fragments and package-scoped broadcasts report back through the listener methods, which mostly
 * cast selectedView and forward the change. onCreate must call initViews, initFragments,
 * initOptionFragments and registerReceivers in that order, because each later step uses views or
 * fragment receivers created by an earlier one.
 */
package com.bramerel.syvelor.storylibrary.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import story.frame.library.main.AnimIds;
import app.resid.ColorIds;
import app.resid.DrawableRes;
import app.resid.LayoutRes;
import story.frame.library.main.StoryStrings;
import app.resid.ViewIds;
import app.poster.fonteditor.FontEditorFragment;
import app.poster.fonteditor.TagPickerFragment;
import app.syvelor.template.StoryTemplateIo;

import app.picker.util.RomUtils;

import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;

import com.base.common.ads.MediaStoreHelper;
import com.base.common.ads.MediaStoreHelper.MediaScanTrigger;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.PhotoLibDimens;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.collage.bean.CollageItemBean;
import com.telvivo.photolib.collage.editor.ColorPickerFragment;
import com.telvivo.photolib.collage.editor.MaterialFragment;
import com.telvivo.photolib.collage.editor.OptionBarFragment;
import com.telvivo.photolib.collage.editor.PickerTabFragment;
import com.telvivo.photolib.collage.editor.StickerColorFragment2;
import com.telvivo.photolib.collage.editor.StickerTransparencyFragment;
import com.telvivo.photolib.collage.editor.TransparencyFragment;
import com.telvivo.photolib.collage.chosen.CollageEditFragment;
import com.telvivo.photolib.collage.chosen.CollageMenuFragment;
import com.telvivo.photolib.collage.chosen.PhotoPickFragment;
import com.telvivo.photolib.collage.chosen.ToolbarFragment;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.collage.payment.ResourcesPayActivity;
import com.telvivo.photolib.collage.view.ControlButtonView;
import com.telvivo.photolib.util.TemplateExporter;
import com.common.code.util.BitmapUtil;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.FragmentUtil;
import com.common.code.util.ScreenUtil;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.download.ColorUnlockUtil;
import com.brinelin.imageeditlibrary.editimage.view.tag.NinePatchChunk;
import com.elder.TemplateLoadingView;
import com.elder.utils.BitmapLoader;
import com.image.singleselector.ImageProductionActivity;
import com.image.singleselector.ShareActivity;
import com.image.singleselector.file.ImageCopier;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;
import com.bramerel.syvelor.storylibrary.view.AbsorbColorView;
import com.bramerel.syvelor.storylibrary.view.DynamicEditTextLayout;
import com.bramerel.syvelor.storylibrary.view.EmergeButtonView;
import com.bramerel.syvelor.storylibrary.view.FramePhotoView;
import com.bramerel.syvelor.storylibrary.view.FrameTagView;
import com.bramerel.syvelor.storylibrary.view.FrameTextView;
import com.bramerel.syvelor.storylibrary.view.FrameZoomGroup;
import com.bramerel.syvelor.storylibrary.view.PictureView;
import com.bramerel.syvelor.storylibrary.view.SyveLorCard;
import com.bramerel.syvelor.storylibrary.view.StoryStickerView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements the listener interfaces of the canvas views and of every picker and option fragment,
 * so all of them report back to this one activity. Several interface methods have empty bodies
 * because this screen takes no action for them.
 */
public class SyveLorActivity extends AppCompatActivity implements View.OnClickListener, FramePhotoView.OnPhotoActionListener, FrameTextView.OnFrameTextActionListener, FrameTagView.OnFrameTagActionListener, StoryStickerView.StoryStickerActionListener, TagPickerFragment.TagAddListener, StickerTransparencyFragment.TransparencyListener, StickerColorFragment2.StickerColorListener, EmergeButtonView.EmergeButtonClickListener, MaterialFragment.ElementCallback, TransparencyFragment.TransparencyListener, ColorPickerFragment.ColorPickerListener, PhotoPickFragment.PhotoPickListener, ToolbarFragment.ToolbarListener, CollageMenuFragment.MenuListener, CollageEditFragment.EditListener, FontEditorFragment.AbsorbColorCallback {
    /**
     * Starts as a relative path and is replaced in onCreate once the font is found in external
     * files or its download completes. New text and tag views take whatever value it holds at the
     * moment they are created.
     */
    private String fontPath = "fonts/Roboto-Regular.ttf";
    private FrameZoomGroup zoomGroup;
    private SyveLorCard frameCard;
    /**
     * Identifies the design being edited: a timestamp string for a freshly loaded template, or the
     * "packageName" extra when recovering. It is passed to the template writer and sent in the
     * exit broadcast.
     */
    private String resourceName;
    private EmergeButtonView emergeButton;
    private ControlButtonView controlButton;
    private DynamicEditTextLayout editTextLayout;
    /**
     * Tracks every editable view added to frameCard. selectView walks it to clear handles and the
     * save check walks it to find paid resources, so a view added to the card but not to this list
     * is skipped by both.
     */
    private ArrayList<View> views;
    /**
     * The active view, or null. Many callbacks cast it straight to StoryStickerView, FrameTextView
     * or FrameTagView and rely on an instanceof check or a try/catch to ignore other kinds of
     * selection.
     */
    private View selectedView;
    /**
     * Checked by the close button and the back key, which hide the soft keyboard and the inline
     * editor before doing anything else.
     */
    private boolean textInputVisible;
    /**
     * The editing fragment currently shown in the fragment panel. It starts as textFragment, which
     * initFragments adds hidden, so the first showFragment call just hides it again.
     */
    private Fragment currentFragment;
    private TagPickerFragment tagFragment;
    private MaterialFragment elementFragment;
    private TransparencyFragment graphFragment;
    private FontEditorFragment textFragment;
    private PickerTabFragment embedPhotoFragment;
    private StickerTransparencyFragment stickerColorFragment;
    private OptionBarFragment absorbFragment;
    private ToolbarFragment tagOptionsFragment;
    private CollageMenuFragment elementOptionsFragment;
    private PhotoPickFragment textOptionsFragment;
    private CollageEditFragment stickerOptionsFragment;
    /**
     * The option bar currently shown in the bottom panel. It starts as a bare Fragment that is
     * never added, so the first switchOptionsFragment call still has a non-null fragment to hide.
     */
    private Fragment currentOptionsFragment = new Fragment();
    private View bottomPanel;
    public View fragmentPanel;
    private ImageButton absorbToggleButton;
    private ImageButton absorbConfirmButton;
    private View confirmButton;
    private View deleteButton;
    private TextView titleText;
    public View loadingView;
    public TemplateLoadingView templateLoadingView;
    public TextView loadingPercentText;
    public ImageView backButton;
    private ImageView proBadge;
    /**
     * Set only from the "isPro" extra when a template is loaded fresh; in recovery it stays false.
     * It chooses the save badge, makes exitWithSave finish without saving, and changes what the
     * save button does.
     */
    private boolean isPro;
    public RelativeLayout absorbPanel;
    private ImageView absorbCancelButton;
    private ImageView absorbOkButton;
    public AbsorbColorView absorbColorView;
    private TextView angleText;
    /**
     * Re-entry guards for hideBottomPanel and showBottomPanel. A call made while the 400 ms slide
     * is still running returns at once instead of starting a competing animation.
     */
    private boolean bottomPanelShowing, bottomPanelHiding;

    /**
     * Swaps the photo embedded in the selected sticker for the image at path. Nothing happens if
     * no sticker is selected or the file fails to decode. Reselecting the sticker refreshes its
     * option bar, and the panel is closed directly without the slide-out animation.
     */
    private void replaceStickerImage(String path) {
        if (this.selectedView instanceof StoryStickerView) {
            Bitmap bitmap = BitmapLoader.loadBitmap(this, path);
            if (bitmap != null) {
                ((StoryStickerView) this.selectedView).setEmbedBitmapPath(path);
                ((StoryStickerView) this.selectedView).setEmbedBitmap(bitmap);
                selectView(this.selectedView);
                this.confirmButton.setVisibility(View.GONE);
                this.fragmentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles four app-internal actions: closing the screen, triggering save through the save
     * button, entering color-pick mode over a snapshot of the canvas, and reloading element
     * category thumbnails.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("receiver_finish".equals(action)) {
                finish();
                overridePendingTransition(0, AnimIds.closeExit);
            } else if ("frame_click_save_btn".equals(action)) {
                findViewById(ViewIds.saveButton).performClick();
            } else if ("change_absorbColor".equals(action)) {
                // Clicking the toggle first runs the confirm path in onClick, which leaves any
                // pick mode, slides the panel away and dismisses the editors. Only after that is
                // the picker overlay shown.
                absorbToggleButton.performClick();
                absorbPanel.setVisibility(View.VISIBLE);
                // The snapshot covers the whole zoom group, so the picked color can come from any
                // layer visible on screen.
                Bitmap bitmap = BitmapUtil.viewToBitmap(zoomGroup);
                absorbColorView.setAbsorbBitmap(bitmap);
                absorbColorView.setVisibility(View.VISIBLE);
            } else if ("update_element_thumb".equals(action)) {
                // Thumbnails are read from the "thumbnail" subfolder of the MaterialResource
                // external files directory. The refresh is skipped when the element fragment has
                // not been created.
                File updatePath = new File(getExternalFilesDir("MaterialResource").getAbsolutePath() + File.separator + "thumbnail" + File.separator);
                if (elementFragment != null) {
                    elementFragment.refreshCategories(updatePath);
                }
            }
        }
    };

    /**
     * The three actions come from different picture sources, but each carries a local file path in
     * the "path" extra and is handled the same way. An empty or missing path is ignored.
     */
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("receiver_change_picture".equals(action)) {
                    String localPicturePath = intent.getStringExtra("path");
                    if (!TextUtils.isEmpty(localPicturePath)) {
                        replaceStickerImage(localPicturePath);
                    }
                } else if ("receiver_change_pixabay_picture".equals(action)) {
                    String picturePath = intent.getStringExtra("path");
                    if (!TextUtils.isEmpty(picturePath)) {
                        replaceStickerImage(picturePath);
                    }
                } else if ("RECEIVER_CHANGE_NET_PHOTO".equals(action)) {
                    String netPicturePath = intent.getStringExtra("path");
                    if (!TextUtils.isEmpty(netPicturePath)) {
                        replaceStickerImage(netPicturePath);
                    }
                }
            }
        }
    };

    /**
     * Must run after initFragments, because two of the four receivers belong to
     * stickerColorFragment and graphFragment. All four are unregistered together in onDestroy.
     */
    private void registerReceivers() {
        // Flag 4 registers the receivers as not exported.
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("receiver_finish");
        mainFilter.addAction("frame_click_save_btn");
        mainFilter.addAction("change_absorbColor");
        mainFilter.addAction("update_element_thumb");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mainReceiver, mainFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainReceiver, mainFilter);
        }

        // Lets the sticker color fragment receive the alpha value that onFlipAll broadcasts when
        // it opens that panel.
        IntentFilter stickerColorFilter = new IntentFilter();
        stickerColorFilter.addAction("RECEIVER_STICKER_ONCLICK_FRAGMENT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(stickerColorFragment.stickerClickReceiver, stickerColorFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stickerColorFragment.stickerClickReceiver, stickerColorFilter);
        }

        // Lets graphFragment receive the alpha value that onColorChanged broadcasts for shape
        // stickers.
        IntentFilter graphColorFilter = new IntentFilter();
        graphColorFilter.addAction("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(graphFragment.progressReceiver, graphColorFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(graphFragment.progressReceiver, graphColorFilter);
        }

        IntentFilter imageFilter = new IntentFilter();
        imageFilter.addAction("receiver_change_picture");
        imageFilter.addAction("receiver_change_pixabay_picture");
        imageFilter.addAction("RECEIVER_CHANGE_NET_PHOTO");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(imageReceiver, imageFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(imageReceiver, imageFilter);
        }
    }

    /**
     * Opens the purchase screen on "show_prime_view". It is registered separately in onCreate and
     * unregistered in onDestroy together with the others.
     */
    private BroadcastReceiver primeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("show_prime_view")) {
                Intent toPayActivity = new Intent(SyveLorActivity.this, NewPayActivity.class);
                startActivity(toPayActivity);
                overridePendingTransition(AnimIds.openEnter, 0);
            }
        }
    };

    /**
     * Creates the editing fragments, points their callbacks at this activity and adds them all,
     * hidden, to one container. showFragment later toggles visibility rather than replacing
     * fragments, so each keeps its state between openings. If the commit throws, the method
     * returns quietly and the fragments stay unattached.
     */
    private void initFragments() {
        this.tagFragment = new TagPickerFragment();
        this.tagFragment.setOnAddTagListener(this);

        this.elementFragment = new MaterialFragment();
        this.elementFragment.setListener(this);

        this.graphFragment = TransparencyFragment.newInstance();
        this.graphFragment.setShapeOnClickListener(this);
        this.graphFragment.setColorListener(this);

        this.embedPhotoFragment = new PickerTabFragment();

        this.absorbFragment = new OptionBarFragment();

        this.textFragment = new FontEditorFragment();
        this.textFragment.setAbsorbCallback(this);

        this.stickerColorFragment = StickerTransparencyFragment.newInstance();
        this.stickerColorFragment.setStickerOnClickListener(this);
        this.stickerColorFragment.setColorListener(this);

        this.currentFragment = textFragment;
        try {
            getSupportFragmentManager().beginTransaction()
                .add(ViewIds.fragmentContainer, this.textFragment)
                .add(ViewIds.fragmentContainer, this.tagFragment)
                .add(ViewIds.fragmentContainer, this.elementFragment)
                .add(ViewIds.fragmentContainer, this.graphFragment)
                .add(ViewIds.fragmentContainer, this.embedPhotoFragment)
                .add(ViewIds.fragmentContainer, this.stickerColorFragment)
                .add(ViewIds.fragmentContainer, this.absorbFragment)
                .hide(this.tagFragment)
                .hide(this.elementFragment)
                .hide(this.graphFragment)
                .hide(this.embedPhotoFragment)
                .hide(this.textFragment)
                .hide(this.stickerColorFragment)
                .hide(this.absorbFragment)
                .commit();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Looks up the fixed screen chrome and attaches click handlers. Most buttons go to onClick,
     * while back, absorb cancel and absorb OK use inline listeners. It ends by hiding the bottom
     * panel, since nothing is selected yet.
     */
    private void initViews() {
        this.loadingView = findViewById(ViewIds.loadingLayout);
        this.templateLoadingView = (TemplateLoadingView) findViewById(ViewIds.templateLoading);
        this.loadingPercentText = (TextView) findViewById(ViewIds.loadingPercent);
        this.backButton = (ImageView) findViewById(ViewIds.backButton);
        this.backButton.setColorFilter(getResources().getColor(ColorIds.backIconTint));
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels every pending HttpRequest call, such as template or tag downloads,
                // before finishing.
                HttpRequest.getInstance().cancelAll();
                SyveLorActivity.this.finish();
                SyveLorActivity.this.overridePendingTransition(0, AnimIds.closeExit);
            }
        });
        this.fragmentPanel = findViewById(ViewIds.fragmentPanel);
        // Returning true consumes every touch on the panel, so taps on its empty areas never fall
        // through to the canvas underneath.
        this.fragmentPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.titleText = (TextView) findViewById(ViewIds.panelTitle);
        this.confirmButton = findViewById(ViewIds.panelConfirm);
        this.confirmButton.setOnClickListener(this);

        this.absorbConfirmButton = (ImageButton) findViewById(ViewIds.absorbClose);
        this.absorbConfirmButton.setOnClickListener(this);
        this.absorbToggleButton = (ImageButton) findViewById(ViewIds.absorbToggle);
        this.absorbToggleButton.setOnClickListener(this);
        findViewById(ViewIds.addText).setOnClickListener(this);
        findViewById(ViewIds.addTag).setOnClickListener(this);
        findViewById(ViewIds.addElement).setOnClickListener(this);
        this.deleteButton = findViewById(ViewIds.delete);
        this.deleteButton.setOnClickListener(this);
        findViewById(ViewIds.saveButton).setOnClickListener(this);
        findViewById(ViewIds.close).setOnClickListener(this);
        this.bottomPanel = findViewById(ViewIds.bottomPanel);

        this.proBadge = (ImageView) findViewById(ViewIds.proBadge);

        this.absorbPanel = (RelativeLayout) findViewById(ViewIds.absorbPanel);

        this.absorbCancelButton = (ImageView) findViewById(ViewIds.absorbCancel);

        this.absorbOkButton = (ImageView) findViewById(ViewIds.absorbOk);

        this.absorbColorView = (AbsorbColorView) findViewById(ViewIds.absorbColorView);
        // Leaves the picker overlay without applying any color.
        this.absorbCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyveLorActivity.this.absorbColorView.setVisibility(View.GONE);
                SyveLorActivity.this.absorbPanel.setVisibility(View.GONE);
            }
        });
        this.absorbOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked color goes to the selected sticker. If the selection is not a sticker
                // the cast throws and is ignored, and the closeAbsorbMode call below then applies
                // the control button's pixel to a text or tag view instead.
                int color = SyveLorActivity.this.absorbColorView.getColor();
                try {
                    ((StoryStickerView) SyveLorActivity.this.selectedView).setColor(color);
                    SyveLorActivity.this.stickerOptionsFragment.setColorValues(((StoryStickerView) SyveLorActivity.this.selectedView).getColorIntList());
                } catch (Exception e) {}
                if (SyveLorActivity.this.controlButton.isAbsorbMode()) {
                    SyveLorActivity.this.closeAbsorbMode(true);
                }
                SyveLorActivity.this.absorbColorView.setVisibility(View.GONE);
                SyveLorActivity.this.absorbPanel.setVisibility(View.GONE);
            }
        });
        hideBottomPanel();
    }

    /**
     * Renders the card to a bitmap and saves it as a timestamped JPEG under DCIM. The folder is
     * "PosterMaker", or "Camera" when RomUtils' device check passes. On Android 10 and newer the
     * image goes through MediaStore; older versions write straight to the path. Either way the
     * computed path is the one scanned and handed to ShareActivity as "extra_output".
     */
    private void saveAndShareImage() {

        Bitmap bitmap = this.frameCard.createBitmap();
        String new_save_image = System.currentTimeMillis() + ".jpg";
        String back_folder = "PosterMaker";
        if (RomUtils.isXiaomi()) {
            back_folder = "Camera";
        }
        String new_save_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + back_folder + File.separator + new_save_image;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStoreHelper.saveJpegToGallery(this, bitmap, new_save_image, back_folder);
        } else {
            BitmapLoader.saveBitmap(bitmap, new_save_path);
        }
        new MediaScanTrigger(getApplicationContext(), new_save_path);
        ToastUtils2.showShortToast(this, StringIds.saveSuccess);
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("extra_output", new_save_path);
        startActivity(shareIntent);
    }


    /**
     * Slides the fragment panel up over 400 ms, from one pixel short of the screen height to its
     * resting position.
     */
    private void animateFragmentIn() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.fragmentPanel, "translationY", ScreenUtil.getScreenHeight() - 1, 0.0f);
        animator.setDuration(400L);
        animator.start();
    }

    /**
     * Uses the same hidden-add scheme as initFragments, but for the option bars inside the bottom
     * panel, which switchOptionsFragment shows one at a time. The text bar is switched to its
     * other mode, and the element and sticker bars get mirroring enabled, before they are
     * attached.
     */
    private void initOptionFragments() {
        this.textOptionsFragment = new PhotoPickFragment();
        this.tagOptionsFragment = new ToolbarFragment();
        this.elementOptionsFragment = new CollageMenuFragment();
        this.stickerOptionsFragment = new CollageEditFragment();
        this.textOptionsFragment.setListener(this);
        this.tagOptionsFragment.setListener(this);
        this.elementOptionsFragment.setListener(this);
        this.stickerOptionsFragment.setListener(this);
        this.textOptionsFragment.switchMode();
        this.elementOptionsFragment.setMirror(true);
        this.stickerOptionsFragment.setMirror(true);

        try {
            getSupportFragmentManager().beginTransaction()
                .add(ViewIds.bottomPanel, this.textOptionsFragment)
                .add(ViewIds.bottomPanel, this.tagOptionsFragment)
                .add(ViewIds.bottomPanel, this.elementOptionsFragment)
                .add(ViewIds.bottomPanel, this.stickerOptionsFragment)
                .hide(this.textOptionsFragment)
                .hide(this.tagOptionsFragment)
                .hide(this.elementOptionsFragment)
                .hide(this.stickerOptionsFragment)
                .commit();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Detaches, in one transaction, all eleven fragments the two init methods created. It is
     * called from onDestroy after the receivers are unregistered, and any exception aborts it
     * quietly.
     */
    private void removeFragments() {
        try {
            getSupportFragmentManager().beginTransaction()
                .remove(this.tagFragment)
                .remove(this.elementFragment)
                .remove(this.graphFragment)
                .remove(this.embedPhotoFragment)
                .remove(this.textFragment)
                .remove(this.stickerColorFragment)
                .remove(this.absorbFragment)
                .remove(this.textOptionsFragment)
                .remove(this.tagOptionsFragment)
                .remove(this.elementOptionsFragment)
                .remove(this.stickerOptionsFragment)
                .commit();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Runs 100 ms after a shape duplicate is added. selectedView still points at the source then,
     * so the copy takes the source's matrix and lands exactly on top of it before it is selected.
     */
    private void selectDuplicateWithMatrix(StoryStickerView newStickerView) {
        newStickerView.applyMatrix(((StoryStickerView) this.selectedView).getStickerMatrix());
        selectView(newStickerView);
    }

    /**
     * Same as selectDuplicateWithMatrix, used for duplicates of stickers that are not shapes.
     */
    private void selectNewStickerWithMatrix(StoryStickerView newStickerView) {
        newStickerView.applyMatrix(((StoryStickerView) this.selectedView).getStickerMatrix());
        selectView(newStickerView);
    }

    /**
     * Hides the confirm button at once, then slides the panel down by the screen height over 400
     * ms and sets it GONE only when the animation ends. Until then visibility checks on the panel
     * still read VISIBLE. It also hides the soft keyboard if it is open, ignoring any error.
     */
    private void hideFragmentPanel() {
        this.confirmButton.setVisibility(View.GONE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.fragmentPanel, "translationY", 0.0f, ScreenUtil.getScreenHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                SyveLorActivity.this.fragmentPanel.setVisibility(View.GONE);
            }
        });
        animator.setDuration(400L);
        animator.start();
        if (FragmentUtil.isKeyboardShowing(this)) {
            try {
                FragmentUtil.hideSoftInput(this);
            } catch (Exception e) {}
        }
    }


    public SyveLorCard getFrameCard() {
        return this.frameCard;
    }

    public EmergeButtonView getEmergeButton() {
        return this.emergeButton;
    }

    /**
     * Finishes straight away for pro templates or when nothing was edited. Otherwise the design is
     * kept: selection and photo handles are cleared and the template JSON is written. After 200 ms
     * a thumbnail is captured, and both file paths, the ratio and resourceName are broadcast as
     * "receiver_my_frame" to this package before the screen closes.
     */
    private void exitWithSave() {
        if (this.isPro || !ImageUtil.hasEdited) {
            finish();
            overridePendingTransition(0, AnimIds.closeExit);
            return;
        }
        SyveLorCard.showHorizontalLine = false;
        SyveLorCard.showVerticalLine = false;
        invalidateCard();
        selectView(null);
        // Turns off handling on every FramePhotoView child of the card itself, including any that
        // are not in the views list.
        for (int i = 0; i < this.frameCard.getChildCount(); i++) {
            if (this.frameCard.getChildAt(i) instanceof FramePhotoView) {
                ((FramePhotoView) this.frameCard.getChildAt(i)).setHandling(false);
            }
        }
        String jsonPath = StoryTemplateIo.saveTemplateJson(this.frameCard, this.resourceName, this);
        // The delay gives the invalidated, deselected card a chance to redraw before createBitmap
        // captures the thumbnail.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = SyveLorActivity.this.frameCard.createBitmap();
                // The thumbnail file is named with the current milliseconds, without an extension,
                // inside the designThumbnail external files directory.
                String thumbPath = SyveLorActivity.this.getExternalFilesDir("designThumbnail").getAbsolutePath() + File.separator + System.currentTimeMillis();
                TemplateExporter.saveBitmapFile(SyveLorActivity.this, bitmap, thumbPath);

                Intent intent = new Intent("receiver_my_frame");
                intent.setPackage(SyveLorActivity.this.getPackageName());
                intent.putExtra("jsonPath", jsonPath);
                intent.putExtra("thumbPath", thumbPath);
                intent.putExtra("storyRatio", SyveLorActivity.this.frameCard.getRatio());
                intent.putExtra("resourceName", SyveLorActivity.this.resourceName);
                SyveLorActivity.this.sendBroadcast(intent);
                SyveLorActivity.this.finish();
                SyveLorActivity.this.overridePendingTransition(0, AnimIds.closeExit);
            }
        }, 200L);
    }

    /**
     * Builds one PNG from the parsed shape outlines and installs it as sticker art. It first takes
     * the union of all clip-path bounds: for example (10,20,50,60) and (30,5,80,40) give
     * (10,5,80,60), so the bitmap is 70 by 55 and the paths are drawn after translating by
     * (-10,-5) to start at the origin. The PNG then either replaces the selected sticker's art or
     * becomes a new sticker.
     */
    @Override
    public void onShapesParsed(ArrayList<CollageItemBean> shapeItems, ArrayList<String> colorNames, ArrayList<String> arrayList3, String outputPath, boolean z, boolean z2) {
        // A single 0 entry is the color list used when the sticker's existing colors cannot be
        // reused.
        ArrayList<Integer> defaultColorList = new ArrayList<>();
        defaultColorList.add(0);
        // -1 marks a side that has no value yet, so the first path seeds all four sides. A real
        // bound of exactly -1 is treated as unset too.
        float left = -1.0f;
        float top = -1.0f;
        float right = -1.0f;
        float bottom = -1.0f;
        RectF rectF = new RectF();
        Iterator<CollageItemBean> it = shapeItems.iterator();

        while (it.hasNext()) {
            CollageItemBean item = it.next();
            Path clipPath = item.getClipPath();
            rectF.setEmpty();
            clipPath.computeBounds(rectF, true);

            if (left == -1.0f) {
                left = rectF.left;
            } else {
                left = Math.min(left, rectF.left);
            }
            if (right == -1.0f) {
                right = rectF.right;
            } else {
                right = Math.max(right, rectF.right);
            }
            if (top == -1.0f) {
                top = rectF.top;
            } else {
                top = Math.min(top, rectF.top);
            }
            if (bottom == -1.0f) {
                bottom = rectF.bottom;
            } else {
                bottom = Math.max(bottom, rectF.bottom);
            }
            // When an item carries a thumbnail, right and bottom are replaced by its sort index
            // and its opacity times ten, matching the tenfold canvas scale used when that item is
            // drawn.
            if (null != item.getThumbnail()) {
                right = item.getSortIndex() * 10;
                bottom = item.getOpacity() * 10;
            }
        }
        rectF.set(left, top, right, bottom);

        // The same flag value is set on the paint and added to every draw by the canvas draw
        // filter below.
        Paint paint = new Paint(5);
        Bitmap loseBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(loseBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 5));
        canvas.save();
        // Only the first item decides whether the bounds offset is applied. In the thumbnail case
        // each item adds another tenfold scale instead, and these compound until the restore after
        // the loop.
        if (null == shapeItems.get(0).getThumbnail()) {
            canvas.translate(-rectF.left, -rectF.top);
        }

        for (CollageItemBean item : shapeItems) {
            // Selected items are outlined with a one-pixel stroke. Every other item is filled,
            // using the value from getLayer as the fill color.
            if (item.isSelected()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(-15000546);
                paint.setStrokeWidth(1.0f);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(item.getLayer());
            }
            if (null != item.getThumbnail()) {
                canvas.scale(10.0f, 10.0f, 0.0f, 0.0f);
                canvas.drawPath(item.getClipPath(), paint);
            } else {
                canvas.drawPath(item.getClipPath(), paint);
            }
        }

        canvas.restore();

        // The PNG goes in the same folder as outputPath, with the same base name and a .png
        // extension.
        String loseBitmapPath = FileUtil.getDirName(outputPath) + FileUtil.getFileNameNoExtension(outputPath) + ".png";
        BitmapUtil.saveBitmap(loseBitmap, loseBitmapPath, Bitmap.CompressFormat.PNG);

        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(loseBitmapPath);

        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        bitmapList.add(loseBitmap);

        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            StoryStickerView storyStickerView = (StoryStickerView) view;
            // The sticker's existing colors are kept only when the parsed color-name count equals
            // its current color count, for example three and three. Otherwise the sticker falls
            // back to the single-0 list.
            storyStickerView.setStickerData(pathList, bitmapList, colorNames.size() == storyStickerView.getColorIntList().size() ? new ArrayList<>(storyStickerView.getColorIntList()) : defaultColorList);
            // After the art is replaced, the embedded photo's path, bitmap and matrix are applied
            // again, so the photo stays in the new shape at the same placement.
            if (((StoryStickerView) this.selectedView).hasEmbedBitmap()) {
                Matrix copyMatrix = ((StoryStickerView) this.selectedView).getEmbedMatrix();
                storyStickerView.setEmbedBitmapPath(((StoryStickerView) this.selectedView).getEmbedBitmapPath());
                storyStickerView.setEmbedBitmap(((StoryStickerView) this.selectedView).getEmbedBitmap());
                storyStickerView.setEmbedMatrix(copyMatrix);
                storyStickerView.renderEmbed(false);
            }
            selectView(storyStickerView);
            this.confirmButton.setVisibility(View.GONE);
            this.fragmentPanel.setVisibility(View.GONE);
        } else {
            // With no sticker selected, a new sticker is created, added to both the card and
            // views, selected, and the design is marked as edited.
            final StoryStickerView storyStickerView = new StoryStickerView(this, pathList, bitmapList, defaultColorList);
            storyStickerView.setSyveLorActivity(this);
            storyStickerView.setOnStoryStickerActionListener(this);
            frameCard.addView(storyStickerView);
            views.add(storyStickerView);
            selectView(storyStickerView);
            confirmButton.setVisibility(View.GONE);
            fragmentPanel.setVisibility(View.GONE);
            ImageUtil.hasEdited = true;
        }
    }

    /**
     * Counterpart of onShapesParsed for ready-made bitmaps: the selected sticker gets the new art,
     * or a new sticker is created. The selected sticker keeps its own colors when the incoming
     * list has the same size, for example four and four; a list of any other size replaces them.
     */
    @Override
    public void onBitmapsLoaded(ArrayList<String> paths, ArrayList<Bitmap> bitmaps, ArrayList<Integer> colors, boolean z, boolean z2) {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            StoryStickerView storyStickerView = (StoryStickerView) view;
            storyStickerView.setStickerData(paths, bitmaps, colors.size() == storyStickerView.getColorIntList().size() ? new ArrayList<>(storyStickerView.getColorIntList()) : colors);
            if (((StoryStickerView) this.selectedView).hasEmbedBitmap()) {
                Matrix copyMatrix = ((StoryStickerView) this.selectedView).getEmbedMatrix();
                storyStickerView.setEmbedBitmapPath(((StoryStickerView) this.selectedView).getEmbedBitmapPath());
                storyStickerView.setEmbedBitmap(((StoryStickerView) this.selectedView).getEmbedBitmap());
                storyStickerView.setEmbedMatrix(copyMatrix);
                storyStickerView.renderEmbed(false);
            }
            selectView(storyStickerView);
            this.confirmButton.setVisibility(View.GONE);
            this.fragmentPanel.setVisibility(View.GONE);
        } else {
            StoryStickerView storyStickerView = new StoryStickerView(this, paths, bitmaps, colors);
            storyStickerView.setSyveLorActivity(this);
            storyStickerView.setOnStoryStickerActionListener(this);
            this.frameCard.addView(storyStickerView);
            this.views.add(storyStickerView);
            selectView(storyStickerView);
            this.confirmButton.setVisibility(View.GONE);
            this.fragmentPanel.setVisibility(View.GONE);
            ImageUtil.hasEdited = true;
        }
    }

    /**
     * Returns the first color of the selected sticker, or -1 when it has no color list. A
     * selection that is not a sticker, or an empty list, makes it throw.
     */
    @Override
    public int getSelectedColor() {
        if (((StoryStickerView) this.selectedView).getColorIntList() != null) {
            return ((StoryStickerView) this.selectedView).getColorIntList().get(0);
        }
        return -1;
    }

    @Override
    public void onStickerActivated(StoryStickerView storyStickerView) {
        selectView(storyStickerView);
    }

    /**
     * Keeps the sticker option bar's mirror toggle in step with the sticker's moving-embed state.
     */
    @Override
    public void onMovingEmbedChanged(boolean isMovingEmbed) {
        this.stickerOptionsFragment.updateMirrorState(isMovingEmbed);
    }

    /**
     * Despite its name, this toggles moving-embed mode on a shape sticker, redraws the embed in
     * the new mode and returns the new state. For any other selection it changes nothing and
     * returns false.
     */
    @Override
    public boolean isMirrored() {
        View view = this.selectedView;
        if (view instanceof StoryStickerView && ((StoryStickerView) view).isShape()) {
            boolean isMovingEmbed = !((StoryStickerView) this.selectedView).isMovingEmbed();
            ((StoryStickerView) this.selectedView).setMovingEmbed(isMovingEmbed);
            ((StoryStickerView) this.selectedView).renderEmbed(isMovingEmbed);
            return isMovingEmbed;
        }
        return false;
    }

    /**
     * Opens the sticker color panel and broadcasts the sticker's current alpha.
     * stickerColorFragment's receiver, registered in registerReceivers, picks that value up.
     */
    @Override
    public void onFlipAll() {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            showFragment(this.stickerColorFragment);
            this.titleText.setText("Color");
            this.confirmButton.setVisibility(View.VISIBLE);
            this.fragmentPanel.setVisibility(View.VISIBLE);
            Intent intent = new Intent("RECEIVER_STICKER_ONCLICK_FRAGMENT");
            intent.setPackage(getPackageName());
            intent.putExtra("transparencyProgress", ((StoryStickerView) this.selectedView).getStickerAlpha());
            sendBroadcast(intent);
        }
    }

    /**
     * Shows the embed-photo picker. The chosen image comes back later through imageReceiver and
     * replaceStickerImage.
     */
    @Override
    public void onFlipHorizontal() {
        this.confirmButton.setVisibility(View.VISIBLE);
        this.fragmentPanel.setVisibility(View.VISIBLE);
        this.titleText.setVisibility(View.VISIBLE);
        this.titleText.setText("Embed Photo");
        showFragment(this.embedPhotoFragment);
    }

    /**
     * Binds the text editor to the selected text or tag and jumps to its art tab. The last two
     * calls run whatever the selection type is.
     */
    @Override
    public void onAlign() {
        View view = this.selectedView;
        if (view instanceof FrameTextView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Text");
            this.textFragment.bindTextView((FrameTextView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (view instanceof FrameTagView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Tag");
            this.textFragment.bindTagView((FrameTagView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
        this.textFragment.fillTextEditFromSelection();
        this.textFragment.triggerArtClick();
    }

    /**
     * Same binding as onAlign, ending on the bubble layout tab.
     */
    @Override
    public void onFlipVertical() {
        View view = this.selectedView;
        if (view instanceof FrameTextView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Text");
            this.textFragment.bindTextView((FrameTextView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (view instanceof FrameTagView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Tag");
            this.textFragment.bindTagView((FrameTagView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
        this.textFragment.fillTextEditFromSelection();
        this.textFragment.triggerBubbleLayoutClick();
    }

    /**
     * Same binding as onAlign, ending on the text edit tab. All exceptions are swallowed, which
     * covers onClick calling this right after it creates a new text view.
     */
    @Override
    public void onEditRequested() {
        try {
            View view = this.selectedView;
            if (view instanceof FrameTextView) {
                showFragment(this.textFragment);
                this.titleText.setText("Edit Text");
                this.textFragment.bindTextView((FrameTextView) this.selectedView);
                this.fragmentPanel.setVisibility(View.VISIBLE);
            } else if (view instanceof FrameTagView) {
                showFragment(this.textFragment);
                this.titleText.setText("Edit Tag");
                this.textFragment.bindTagView((FrameTagView) this.selectedView);
                this.fragmentPanel.setVisibility(View.VISIBLE);
            }
            this.textFragment.fillTextEditFromSelection();
            this.textFragment.triggerTextEditClick();
        } catch (Exception e) {}
    }

    /**
     * Lets outside callers push the selected view's current text back into the editor when the
     * text fragment exists.
     */
    public void refreshTextFragment() {
        if (this.textFragment != null) {
            this.textFragment.fillTextEditFromSelection();
        }
    }

    /**
     * Enters color-pick mode: it shows the absorb confirm bar, snapshots the zoom group into the
     * control button and shows the absorb fragment. closeAbsorbMode(true) later reads the pixel
     * under the control button.
     */
    @Override
    public void onAbsorbRequested() {
        this.titleText.setText("Move to pick a color");
        ((View) this.absorbConfirmButton.getParent()).setVisibility(View.VISIBLE);
        this.confirmButton.setVisibility(View.VISIBLE);
        this.absorbToggleButton.setBackgroundResource(DrawableRes.absorbActive);
        this.controlButton.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapUtil.viewToBitmap(this.zoomGroup);
        this.controlButton.setAbsorbMode(true);
        this.controlButton.setAbsorbBitmap(bitmap);
        showFragment(this.absorbFragment);
    }

    /**
     * Clears the selection. It also runs on every touch that reaches the zoom group's own touch
     * listener.
     */
    @Override
    public void onConfirm() {
        selectView(null);
    }

    /**
     * Goes through the delete button's click handler, so the delete steps exist in only one place.
     */
    @Override
    public void onDelete() {
        this.deleteButton.performClick();
    }

    @Override
    public void onCrop() {}

    /**
     * Flips the selected sticker horizontally. In moving-embed mode only the embedded photo is
     * mirrored, by building a flipped copy of it. Otherwise the sticker's own matrix is flipped
     * about its midpoint along the sticker's axis.
     */
    @Override
    public void onAdjust() {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            if (((StoryStickerView) view).hasEmbedBitmap() && ((StoryStickerView) this.selectedView).isMovingEmbed()) {
                Bitmap bitmap = ((StoryStickerView) this.selectedView).getEmbedBitmap();
                Matrix matrix = new Matrix();
                // The pivot uses integer halves; for example a width of 101 gives a pivot of 50.
                matrix.postScale(-1.0f, 1.0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ((StoryStickerView) this.selectedView).setEmbedBitmap(flipped);
            } else {
                float x = ((StoryStickerView) this.selectedView).getMidPointX();
                float y = ((StoryStickerView) this.selectedView).getMidPointY();
                float[] points = ((StoryStickerView) this.selectedView).getCornerPoints();
                // Takes the angle of the first edge from corners 0 to 3. A sticker turned 30
                // degrees is rotated back to 0, mirrored across the vertical line through its
                // midpoint, then turned 30 degrees again, so it flips relative to itself rather
                // than the screen.
                double rad = Math.atan2(points[3] - points[1], points[2] - points[0]);
                ((StoryStickerView) this.selectedView).getStickerMatrix().postRotate(-((float) Math.toDegrees(rad)), x, y);
                ((StoryStickerView) this.selectedView).getStickerMatrix().postScale(-1.0f, 1.0f, x, y);
                ((StoryStickerView) this.selectedView).getStickerMatrix().postRotate((float) Math.toDegrees(rad), x, y);
                ((StoryStickerView) this.selectedView).invalidate();
            }
        }
    }

    /**
     * Makes a copy of the selected view. Sticker copies are added invisible and receive the
     * source's matrix 100 ms later through a helper. Text copies are rebuilt through addTextView
     * with every style value and their corners shifted by 10 dp.
     */
    @Override
    public void onDuplicate() {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            if (((StoryStickerView) view).isShape()) {
                final StoryStickerView newStickerView = new StoryStickerView(this, ((StoryStickerView) this.selectedView).getBitmapPathList(), ((StoryStickerView) this.selectedView).getBitmapList(), ((StoryStickerView) this.selectedView).getColorIntList());
                newStickerView.setSyveLorActivity(this);
                if (((StoryStickerView) this.selectedView).hasEmbedBitmap()) {
                    newStickerView.setEmbedBitmapPath(((StoryStickerView) this.selectedView).getEmbedBitmapPath());
                    newStickerView.setEmbedBitmap(((StoryStickerView) this.selectedView).getEmbedBitmap());
                    newStickerView.setEmbedMatrix(((StoryStickerView) this.selectedView).getEmbedMatrix());
                    newStickerView.renderEmbed(false);
                }
                newStickerView.setOnStoryStickerActionListener(this);
                newStickerView.setVisibility(View.INVISIBLE);
                this.frameCard.addView(newStickerView);
                this.views.add(newStickerView);
                new Handler().postDelayed(() -> selectDuplicateWithMatrix(newStickerView), 100L);
            } else {
                final StoryStickerView newStickerView = new StoryStickerView(this, ((StoryStickerView) this.selectedView).getStickerPath());
                newStickerView.setSyveLorActivity(this);
                newStickerView.setOnStoryStickerActionListener(this);
                newStickerView.setVisibility(View.INVISIBLE);
                this.frameCard.addView(newStickerView);
                this.views.add(newStickerView);
                new Handler().postDelayed(() -> selectNewStickerWithMatrix(newStickerView), 100L);
            }
        } else if (view instanceof FrameTextView) {
            FrameTextView cloneTextView = (FrameTextView) view;
            // Ten slots are allocated. Each source corner coordinate is shifted by 10 dp on both
            // axes, so the copy sits down and to the right: (100,50) becomes (100+d, 50+d) with d
            // being 10 dp in pixels. Slots past the source length stay 0.
            float[] duplicatedPoints = new float[10];
            for (int i = 0; i < cloneTextView.getCornerPoints().length; i++) {
                duplicatedPoints[i] = cloneTextView.getCornerPoints()[i] + DensityUtil.dp2px(10.0f);
            }
            FrameTextView newCloneView = addTextView(cloneTextView.getContent(), cloneTextView.getTextSize(), cloneTextView.getLetterSpacing(), cloneTextView.getFontColor(), cloneTextView.isBold(), cloneTextView.isUnderLine(), cloneTextView.isDeleteLine(), cloneTextView.getFontPath(), cloneTextView.getSkewX(), cloneTextView.getAlignment(), cloneTextView.getSpacingMult(), duplicatedPoints, cloneTextView.getShadowRadius(), cloneTextView.getShadowX(), cloneTextView.getShadowY(), cloneTextView.getShadowColor(), cloneTextView.getStrokeSize(), cloneTextView.getStrokeColor(), cloneTextView.getBlurSize(), cloneTextView.getBlurColor(), cloneTextView.getStartGradientColor(), cloneTextView.getEndGradientColor(), cloneTextView.getTransparency(), cloneTextView.getBubbleId(), cloneTextView.getBubbleShowLeft(), cloneTextView.getBubbleShowTop(), cloneTextView.getBubbleShowWidth(), cloneTextView.getStrokeStylePosition(), cloneTextView.getArtStylePosition(), cloneTextView.getBubbleStylePosition());
            selectView(newCloneView);
        }
    }

    /**
     * Uses the slider progress as the selected sticker's alpha. Other selections ignore it.
     */
    @Override
    public void onTransparencyChanged(int progress) {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            ((StoryStickerView) view).setAlpha(progress);
        }
    }

    @Override
    public void onColorEdit() {}

    @Override
    public void onOpacity() {}

    @Override
    public void onEffect() {}

    /**
     * Opens the element picker for a shape sticker or the tag picker for a tag. Because
     * selectedView is still set, the chosen item then replaces the selection's art through
     * onShapesParsed, onBitmapsLoaded or addTagView.
     */
    @Override
    public void onReplace() {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            if (((StoryStickerView) view).isShape()) {
                showFragment(this.elementFragment);
                this.titleText.setText("Replace Element");
                this.confirmButton.setVisibility(View.VISIBLE);
                this.fragmentPanel.setVisibility(View.VISIBLE);
            }
        } else if (view instanceof FrameTagView) {
            showFragment(this.tagFragment);
            this.titleText.setText("Replace Tag");
            this.confirmButton.setVisibility(View.VISIBLE);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as onEditRequested.
     */
    @Override
    public void onAdd() {
        onEditRequested();
    }

    @Override
    public void onShadow() {}

    @Override
    public void onMultiSelect() {}

    @Override
    public void onLock() {}

    @Override
    public void onBorder() {}

    @Override
    public void onFilter() {}

    /**
     * Same binding as onAlign, ending on the stroke tab.
     */
    @Override
    public void onLayer() {
        View view = this.selectedView;
        if (view instanceof FrameTextView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Text");
            this.textFragment.bindTextView((FrameTextView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (view instanceof FrameTagView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Tag");
            this.textFragment.bindTagView((FrameTagView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
        this.textFragment.fillTextEditFromSelection();
        this.textFragment.triggerStrokeClick();
    }

    @Override
    public void onBlur() {}

    @Override
    public void onStartTracking() {}

    @Override
    public void onLayerDown() {}

    @Override
    public void onRotate() {}

    @Override
    public void onLayerUp() {}

    /**
     * Same binding as onAlign, ending on the tag tab.
     */
    @Override
    public void onGroup() {
        View view = this.selectedView;
        if (view instanceof FrameTextView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Text");
            this.textFragment.bindTextView((FrameTextView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (view instanceof FrameTagView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Tag");
            this.textFragment.bindTagView((FrameTagView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
        this.textFragment.fillTextEditFromSelection();
        this.textFragment.triggerTagClick();
    }

    /**
     * Same binding as onAlign, ending on the style tab.
     */
    @Override
    public void onUngroup() {
        View view = this.selectedView;
        if (view instanceof FrameTextView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Text");
            this.textFragment.bindTextView((FrameTextView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (view instanceof FrameTagView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Tag");
            this.textFragment.bindTagView((FrameTagView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
        this.textFragment.fillTextEditFromSelection();
        this.textFragment.triggerStyleClick();
    }

    /**
     * Same as onEditRequested, but exceptions are not caught here.
     */
    @Override
    public void onEdit() {
        View view = this.selectedView;
        if (view instanceof FrameTextView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Text");
            this.textFragment.bindTextView((FrameTextView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (view instanceof FrameTagView) {
            showFragment(this.textFragment);
            this.titleText.setText("Edit Tag");
            this.textFragment.bindTagView((FrameTagView) this.selectedView);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        }
        this.textFragment.fillTextEditFromSelection();
        this.textFragment.triggerTextEditClick();
    }

    @Override
    public void onFirstOption() {}

    @Override
    public void onSecondOption() {}

    @Override
    public void onThirdOption() {}

    /**
     * Both color-pick callbacks end up in onColorSelected.
     */
    @Override
    public void selectColor(int color) {
        onColorSelected(color);
    }

    @Override
    public void onStickerSelected(int color) {
        onColorSelected(color);
    }

    /**
     * Adds a tag from the picker, or replaces the selected tag's background. Positions 0 to 10 are
     * built-in nine-patch resources. Positions 11 to 21 index the download list, so position 13
     * gives index 2, "tag10.9.png". Failures while decoding or parsing built-in tags are ignored.
     */
    @Override
    public void onTagSelected(int position) {
        if (position < 11) {
            try {
                int[] tagImages = new int[]{DrawableRes.tag0, DrawableRes.tag1, DrawableRes.tag2, DrawableRes.tag3, DrawableRes.tag4, DrawableRes.tag5, DrawableRes.tag6, DrawableRes.tag7, DrawableRes.tag8, DrawableRes.tag9, DrawableRes.tag10};
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), tagImages[position]);
                // The bitmap's nine-patch chunk provides the stretch regions, and
                // NinePatchChunk.parse on the same chunk provides the padding for the drawable.
                NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), NinePatchChunk.parse(bitmap.getNinePatchChunk()).padding, null);
                addTagView(drawable, position);
            } catch (Exception e) {}
        } else {
            String[] storeTags = {"tag7.9.png", "tag9.9.png", "tag10.9.png", "tag11.9.png", "tag12.9.png", "tag13.9.png", "tag14.9.png", "tag15.9.png", "tag16.9.png", "tag19.9.png", "tag20.9.png"};
            String tagName = storeTags[position - 11];
            // Downloads the file into the tag directory. On success its path is stored in the
            // app's default shared preferences under the key for that position, then the tag is
            // decoded and added and the picker is refreshed. Errors after the download are
            // swallowed.
            HttpRequest.get("https://media-cdn.example/photo_editor/resource/s20_camera/Tags/" + tagName).execute(new FileCallback(TagPickerFragment.getTagDirectory(SyveLorActivity.this), tagName) {
                @Override
                public void onSuccess(Response<File> response) {
                    try {
                        File file = response.body();
                        String cartPath = file.getAbsolutePath();
                        getSharedPreferences(getPackageName() + "_preferences", 0).edit().putString(ColorUnlockUtil.tagPrefKeys[position], cartPath).apply();
                        Bitmap bitmap = BitmapFactory.decodeFile(cartPath);
                        NinePatchDrawable drawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), NinePatchChunk.parse(bitmap.getNinePatchChunk()).padding, null);
                        addTagView(drawable, position);
                        tagFragment.refresh();
                    } catch (Exception e) {}
                }

                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    // A failed download only shows a toast; no tag is added.
                    ToastUtils2.makeText(SyveLorActivity.this, "Download Fail,\nplease try again.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same as onTransparencyChanged: the progress value becomes the selected sticker's alpha.
     */
    @Override
    public void onProgress(int progress) {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            ((StoryStickerView) view).setAlpha(progress);
        }
    }

    /**
     * Opens the color panel for one color slot of a shape sticker. The slot index is stored on the
     * sticker as a byte, the panel is seeded with that color, and the sticker's alpha is broadcast
     * to graphFragment's receiver.
     */
    @Override
    public void onColorChanged(int position, int color) {
        View view = this.selectedView;
        if (view instanceof StoryStickerView && ((StoryStickerView) view).isShape()) {
            showFragment(this.graphFragment);
            this.graphFragment.setColor(color);
            ((StoryStickerView) this.selectedView).setColorIntChosenPos((byte) position);
            this.titleText.setText("Color");
            this.confirmButton.setVisibility(View.VISIBLE);
            this.fragmentPanel.setVisibility(View.VISIBLE);
            Intent intent = new Intent("RECEIVER_GRAPH_ONCLICK_FRAGMENT");
            intent.setPackage(getPackageName());
            intent.putExtra("transparencyProgress", ((StoryStickerView) this.selectedView).getStickerAlpha());
            sendBroadcast(intent);
        }
    }

    /**
     * After recoloring, the sticker's full color list is pushed back to the option bar so its
     * swatches match.
     */
    @Override
    public void onColorSelected(int color) {
        View view = this.selectedView;
        if (view instanceof StoryStickerView) {
            ((StoryStickerView) view).setColor(color);
            this.stickerOptionsFragment.setColorValues(((StoryStickerView) this.selectedView).getColorIntList());
        }
    }

    /**
     * Same as onColorSelected without the type check; if the selection is not a sticker the cast
     * throws and is swallowed.
     */
    @Override
    public void onStickerColorChanged(int color) {
        try {
            ((StoryStickerView) this.selectedView).setColor(color);
            this.stickerOptionsFragment.setColorValues(((StoryStickerView) this.selectedView).getColorIntList());
        } catch (Exception e) {}
    }

    /**
     * Same as onStickerColorChanged.
     */
    @Override
    public void applyColor(int color) {
        try {
            ((StoryStickerView) this.selectedView).setColor(color);
            this.stickerOptionsFragment.setColorValues(((StoryStickerView) this.selectedView).getColorIntList());
        } catch (Exception e) {}
    }

    /**
     * Selects a photo slot when a touch on it ends.
     */
    @Override
    public void onTouchEnd(FramePhotoView frameView) {
        selectView(frameView);
    }

    @Override
    public void onPrimaryClick() {
        View view = this.selectedView;
        if (view instanceof FramePhotoView) {
            // Cleared before the edit screen opens so it starts without those two tools; the
            // template flag makes it save to temp.png and finish, which onActivityResult reads.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("need_show_tiltshift_and_vignette", false).putBoolean("is_from_template", true).apply();
            EditImageActivity.launch(this, ((FramePhotoView) this.selectedView).getPhotoPath(), "", 1, "single_image_to_edit");
        }
    }

    /**
     * Sets two preference flags, then opens the image picker with request code 0. The returned
     * "path" is loaded into the selected photo slot in onActivityResult. Opening the picker also
     * marks the design as edited.
     */
    @Override
    public void onSecondaryClick() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_picture_path", true).putBoolean("from_homepage_edit", true).apply();
        startActivityForResult(new Intent(this, ImageProductionActivity.class), 0);
        overridePendingTransition(AnimIds.openEnter, 0);
        ImageUtil.hasEdited = true;
    }

    /**
     * Same as onSecondaryClick but does not mark the design as edited.
     */
    @Override
    public void onProfileClick() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("select_picture_path", true).putBoolean("from_homepage_edit", true).apply();
        startActivityForResult(new Intent(this, ImageProductionActivity.class), 0);
        overridePendingTransition(AnimIds.openEnter, 0);
    }

    /**
     * Request 0 with OK loads the returned "path" into the selected photo slot. Request 0
     * cancelled clears a photo selection. Request 1 cancelled copies temp.png into the slot's own
     * file and reloads it. Any other combination changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            View view = this.selectedView;
            if (view instanceof FramePhotoView) {
                FramePhotoView frameView = (FramePhotoView) view;
                String path = data.getStringExtra("path");
                frameView.loadPhoto(this, path);
                selectView(frameView);
            }
        } else if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            if (this.selectedView instanceof FramePhotoView) {
                selectView(null);
            }
        } else if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            if (this.selectedView instanceof FramePhotoView) {
                String tempPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.png";
                // The file is named after the view's hashCode, so each photo slot gets its own
                // file and editing the same slot again overwrites it.
                String outputPath = getExternalFilesDir("FramePhotos").getAbsolutePath() + File.separator + "FramePhoto_" + this.selectedView.hashCode() + ".jpg";
                FileUtil.copyFile(tempPath, outputPath);
                ((FramePhotoView) this.selectedView).loadPhoto(this, outputPath);
            }
        } else {
            String message = "onActivityResult: requestCode : " + requestCode + ", resultCode : " + resultCode;
        }
    }

    /**
     * Handles every chrome button registered in initViews, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.addText) {
            this.titleText.setText("Add Text");
            FrameTextView textView = new FrameTextView(this);
            textView.setSyveLorActivity(this);
            // A new text view starts at size 80, black and centered in the default font, sized
            // against the card's measured dimensions. The editor opens on it at once through
            // onEditRequested.
            textView.setTextStyle(80.0f, 0.0f, Color.parseColor("#000000"), false, fontPath, -0.0f, Layout.Alignment.ALIGN_CENTER, 1.0f, this.frameCard.getMeasuredWidth(), this.frameCard.getMeasuredHeight());
            textView.setOnFrameTextActionListener(this);
            textView.setHandling(true);
            this.frameCard.addView(textView);
            this.views.add(textView);
            selectView(textView);
            onEditRequested();
            ImageUtil.hasEdited = true;
        } else if (v.getId() == ViewIds.addTag) {
            showFragment(this.tagFragment);
            this.titleText.setText("Add Tag");
            this.confirmButton.setVisibility(View.VISIBLE);
            this.fragmentPanel.setVisibility(View.VISIBLE);
        } else if (v.getId() == ViewIds.addElement) {
            showFragment(this.elementFragment);
            this.titleText.setText("Add Element");
            this.confirmButton.setVisibility(View.VISIBLE);

            this.fragmentPanel.setVisibility(View.VISIBLE);
            // Sends a thumbnail refresh request, tagged "main_home", to this package.
            Intent localIntent = new Intent("update_material_thumbnail");
            localIntent.setPackage(getPackageName());
            localIntent.putExtra("update_name", "main_home");
            sendBroadcast(localIntent);
        } else if (v.getId() == ViewIds.absorbClose) {
            // The absorb close button leaves pick mode without applying the picked color.
            closeAbsorbMode(false);
            hideFragmentPanel();
        } else if (v.getId() == ViewIds.absorbToggle || v.getId() == ViewIds.panelConfirm) {
            if (this.controlButton.isAbsorbMode()) {
                closeAbsorbMode(true);
            }
            hideFragmentPanel();

            TransparencyFragment graph = this.graphFragment;
            if (graph != null) {
                graph.dismiss();
            }

            FontEditorFragment text = this.textFragment;
            if (text != null) {
                text.dismiss();
            }
        } else if (v.getId() == ViewIds.delete) {
            SyveLorCard.showHorizontalLine = false;
            SyveLorCard.showVerticalLine = false;
            invalidateCard();
            // The selected view is removed from both the card and views, then the selection is
            // cleared.
            this.frameCard.removeView(this.selectedView);
            this.views.remove(this.selectedView);
            selectView(null);
        } else if (v.getId() == ViewIds.saveButton) {
            // In pro mode this branch opens the pay screen only when neither purchase flag is set.
            // In both cases it returns without saving.
            if (this.isPro) {
                if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pay_success", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_sub_success", false)) {
                    startActivity(new Intent(this, NewPayActivity.class));
                }
                return;
            } else {
                // Collects every sticker resource that counts as paid. If there is one and nothing
                // has been purchased, the list goes to ResourcesPayActivity and saving stops.
                ArrayList<String> downloadResourcesList = new ArrayList<>();
                boolean isPay = false;
                for (int i = 0; i < this.views.size(); i++) {
                    if ((this.views.get(i) instanceof StoryStickerView)) {
                        StoryStickerView storyStickerView = (StoryStickerView) this.views.get(i);
                        if (storyStickerView.getBitmapPathList() != null && storyStickerView.getBitmapPathList().size() > 0) {
                            for (int k = 0; k < storyStickerView.getBitmapPathList().size(); k++) {
                                String draweePath = (String) storyStickerView.getBitmapPathList().get(k);
                                // Paths containing any of these five pack names count as paid
                                // outright.
                                if (draweePath.contains("E-commerce") || draweePath.contains("Flower") || draweePath.contains("Notion") || draweePath.contains("Office Character") || draweePath.contains("Neon")) {
                                    downloadResourcesList.add(draweePath);
                                    isPay = true;
                                } else {
                                    // Resources numbered above 8 are paid; unparsable names are skipped.
                                    int number;
                                    try {
                                        // For example ".../shape_12.png" yields 12 and is paid,
                                        // while ".../star_3.png" yields 3 and is free. For
                                        // "_block" or "_frame" paths the number sits between the
                                        // first underscore and the last slash, so
                                        // "dir_7/a_block.png" yields 7.
                                        if (!draweePath.contains("_block") && !draweePath.contains("_frame")) {
                                            if (draweePath.contains("_")) {
                                                number = Integer.valueOf(draweePath.substring(draweePath.lastIndexOf("_") + 1, draweePath.lastIndexOf("."))).intValue();
                                            } else {
                                                number = Integer.valueOf(draweePath.substring(draweePath.lastIndexOf("/") + 1, draweePath.lastIndexOf("."))).intValue();
                                            }
                                        } else {
                                            number = Integer.valueOf(draweePath.substring(draweePath.indexOf("_") + 1, draweePath.lastIndexOf("/"))).intValue();
                                        }
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    if (number > 8) {
                                        downloadResourcesList.add(draweePath);
                                        isPay = true;
                                    }
                                }
                            }
                        }
                        // String.valueOf turns a null sticker path into "null", which matches none
                        // of the keywords below.
                        String draweePath2 = String.valueOf(storyStickerView.getStickerPath());
                        if (draweePath2.contains("bubble")
                                || draweePath2.contains("animal")
                                || draweePath2.contains("halloween")
                                || draweePath2.contains("travel")
                                || draweePath2.contains("tag")
                                || draweePath2.contains("color")
                                || draweePath2.contains("arrow")
                                || draweePath2.contains("weather")) {
                            downloadResourcesList.add(draweePath2);
                            isPay = true;
                        }
                    }
                }
                if (isPay && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pay_success", false) && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_sub_success", false)) {
                    Intent intent = new Intent(this, ResourcesPayActivity.class);
                    intent.putStringArrayListExtra("pay_resources", downloadResourcesList);
                    intent.putExtra("isFrom", "frame");
                    startActivity(intent);
                    return;
                }
                // Guide lines are static on SyveLorCard and are cleared before capture so they
                // stay out of the saved image.
                SyveLorCard.showHorizontalLine = false;
                SyveLorCard.showVerticalLine = false;
                invalidateCard();
                selectView(null);
                // The 100 ms delay gives the deselected, invalidated card a chance to redraw
                // before saveAndShareImage captures it.
                new Handler().postDelayed(() -> saveAndShareImage(), 100L);
            }
        } else if (v.getId() == ViewIds.close) {
            // Each press of close unwinds one layer: an open panel first, then the bottom option
            // bar, then the text editor, and only then the exit. ImageUtil.isReady and isBusy
            // choose which element-panel state to close.
            if (this.fragmentPanel.getVisibility() == View.VISIBLE) {
                if (ImageUtil.isReady) {
                    elementFragment.hidePanel();
                } else if (ImageUtil.isBusy) {
                    elementFragment.hideSearchResults();
                } else {
                    this.absorbToggleButton.performClick();
                }
            } else if (this.bottomPanel.getVisibility() == View.VISIBLE) {
                selectView(null);
                hideBottomPanel();
            } else if (this.textInputVisible) {
                this.textInputVisible = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.frameCard.getWindowToken(), 0);
                this.editTextLayout.hideEditor();
            } else {
                exitWithSave();
            }
        }
    }

    /**
     * Adds an empty photo slot with a profile from the template. Any exception or OutOfMemoryError
     * drops the slot silently.
     */
    public void addPhotoView(String path, float[] points) {
        try {
            FramePhotoView framePhotoView = new FramePhotoView(this);
            framePhotoView.setProfileWithRandomColor(path, points);
            framePhotoView.setOnPhotoActionListener(this);
            this.frameCard.addView(framePhotoView);
            this.views.add(framePhotoView);
        } catch (Exception | OutOfMemoryError e) {}
    }


    /**
     * Adds a photo slot with both photo and profile. Unlike addPhotoView, exceptions here reach
     * the caller.
     */
    public void addFramePhoto(String photoPath, float[] photoPoints, String profilePath, float[] profilePoints, int color) {
        FramePhotoView framePhotoView = new FramePhotoView(this);
        framePhotoView.setPhotoAndProfile(photoPath, photoPoints, profilePath, profilePoints, color);
        framePhotoView.setOnPhotoActionListener(this);
        this.frameCard.addView(framePhotoView);
        this.views.add(framePhotoView);
    }


    /**
     * Used by the template loader and by text duplication. It builds a text view with every style
     * value and adds it to the card and views, but does not select it.
     */
    public FrameTextView addTextView(String content, float textSize, float letterSpacing, int fontColor, boolean isBold, boolean isUnderLine, boolean isDeleteLine, String fontPath, float skewX, Layout.Alignment alignment, float spacingMult, float[] cornerPoints, float shadowRadius, float shadowX, float shadowY, String shadowColor, float strokeSize, String strokeColor, float blurSize, String blurColor, String startGradientColor, String endGradientColor, int transparency, int bubbleId, int bubbleShowLeft, int bubbleShowTop, int bubbleShowWidth, int strokeStylePosition, int artStylePosition, int bubbleStylePosition) {
        FrameTextView frameTextView = new FrameTextView(this);
        frameTextView.setSyveLorActivity(this);

        // For three fixed sample strings the corners are squared before use. Index 1 is copied to
        // 3, 2 to 4, 0 to 6 and 5 to 7, writing into the caller's array; read as x,y pairs, this
        // levels the top and bottom edges and makes the sides vertical.
        if (content.equalsIgnoreCase("summer drink")
                || content.equalsIgnoreCase("AS YOUR WISH")
                || content.equalsIgnoreCase("2022/12/01")
        ) {
            float[] strings = cornerPoints;
            strings[3] = strings[1];
            strings[4] = strings[2];
            strings[6] = strings[0];
            strings[7] = strings[5];
        }
        frameTextView.applyAllParams(content, textSize, letterSpacing, fontColor, isBold, isUnderLine, isDeleteLine, fontPath, skewX, alignment, spacingMult, cornerPoints, shadowRadius, shadowX, shadowY, shadowColor, strokeSize, strokeColor, blurSize, blurColor, startGradientColor, endGradientColor, transparency, bubbleId, bubbleShowLeft, bubbleShowTop, bubbleShowWidth, strokeStylePosition, artStylePosition, bubbleStylePosition);
        frameTextView.setOnFrameTextActionListener(this);
        this.frameCard.addView(frameTextView);
        this.views.add(frameTextView);
        return frameTextView;
    }

    /**
     * A text view reporting a change becomes the selection.
     */
    @Override
    public void onFrameTextChanged(FrameTextView frameTextView) {
        selectView(frameTextView);
    }

    /**
     * A moved tag becomes the selection.
     */
    @Override
    public void onTagMoved(FrameTagView frameTagView) {
        selectView(frameTagView);
    }

    /**
     * Adds a PictureView at the given corners. It gets no action listener.
     */
    public void addPictureView(String picturePath, float[] pictureCornerPoints) {
        PictureView pictureView = new PictureView(this);
        pictureView.setPicturePath(picturePath);
        pictureView.setCornerPoints(pictureCornerPoints);
        this.frameCard.addView(pictureView);
        this.views.add(pictureView);
    }

    /**
     * If a tag is selected, only its background changes. Otherwise a new tag is created with the
     * dimension-resource text size, black text and the current fontPath, then added and selected.
     * The panel closes in both cases.
     */
    private void addTagView(NinePatchDrawable ninePatchDrawable, int position) {
        if (this.selectedView instanceof FrameTagView) {
            ((FrameTagView) this.selectedView).setTagBackground(ninePatchDrawable, position);
            this.confirmButton.setVisibility(View.GONE);
            this.fragmentPanel.setVisibility(View.GONE);
        } else {
            FrameTagView frameTagView = new FrameTagView(this);
            frameTagView.setSyveLorActivity(this);
            frameTagView.applyStyle(position, ninePatchDrawable, getResources().getDimension(PhotoLibDimens.tagTextSize), 0.0f, Color.parseColor("#000000"), false, fontPath, -0.0f, 1f);
            frameTagView.setOnFrameTagActionListener(this);
            this.frameCard.addView(frameTagView);
            this.views.add(frameTagView);
            selectView(frameTagView);
            this.confirmButton.setVisibility(View.GONE);
            this.fragmentPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the selection and shows the delete button for it. For a photo it positions the
     * floating buttons; for text, tag or sticker it binds the editor and switches the option bar.
     * It then clears handling on every other tracked view. null hides the bottom panel. An
     * exception stops the remaining steps silently.
     */
    private void selectView(View view) {
        try {
            this.selectedView = view;
            this.emergeButton.setNeedDrawBtn(false);
            if (view != null) {
                this.deleteButton.setVisibility(View.VISIBLE);
            } else {
                this.deleteButton.setVisibility(View.GONE);
                hideBottomPanel();
            }
            if (view instanceof FramePhotoView) {
                FramePhotoView framePhotoView = (FramePhotoView) view;
                framePhotoView.setHandling(true);
                this.emergeButton.setNeedDrawBtn(true);
                // When the replace point lies below the photo's height, both floating buttons are
                // pinned 20 dp above the photo's bottom, nudged 5 dp right and 3 dp left.
                // Otherwise they use the photo's own points.
                if (framePhotoView.getReplaceY() > framePhotoView.getHeight()) {
                    this.emergeButton.setAnchorPoint(framePhotoView.getReplaceX() + DensityUtil.dp2px(5.0f), framePhotoView.getHeight() - DensityUtil.dp2px(20.0f));
                    this.emergeButton.setTouchPoint(framePhotoView.getEditX() - DensityUtil.dp2px(3.0f), framePhotoView.getHeight() - DensityUtil.dp2px(20.0f));
                } else {
                    this.emergeButton.setAnchorPoint(framePhotoView.getReplaceX(), framePhotoView.getReplaceY());
                    this.emergeButton.setTouchPoint(framePhotoView.getEditX(), framePhotoView.getEditY());
                }
                this.emergeButton.setRect(framePhotoView.getBorderLeft(), framePhotoView.getBorderTop(), framePhotoView.getBorderRight(), framePhotoView.getBorderBottom());
                // Photos use the floating buttons, so delete and the option bar are hidden for
                // them.
                this.deleteButton.setVisibility(View.GONE);
                hideBottomPanel();
            } else if (view instanceof FrameTextView) {
                FrameTextView frameTextView = (FrameTextView) view;
                frameTextView.setHandling(true);
                this.textFragment.bindTextView(frameTextView);
                switchOptionsFragment(this.textOptionsFragment);
            } else if (view instanceof StoryStickerView) {
                StoryStickerView storyStickerView = (StoryStickerView) view;
                storyStickerView.setHandling(true);
                // Shape stickers get the color option bar, with the embed toggle shown only when a
                // photo is embedded, plus their color swatches. Plain stickers get the element
                // bar.
                if (((StoryStickerView) view).isShape()) {
                    this.stickerOptionsFragment.setToggleVisible(((StoryStickerView) view).hasEmbedBitmap());
                    switchOptionsFragment(this.stickerOptionsFragment);
                    this.stickerOptionsFragment.hideConfirmButton();
                    this.stickerOptionsFragment.setColorValues(((StoryStickerView) view).getColorIntList());
                    this.graphFragment.setColorPickerValue(storyStickerView.getRecentColor());
                } else {
                    switchOptionsFragment(this.elementOptionsFragment);
                }
            } else if (view instanceof FrameTagView) {
                FrameTagView frameTagView = (FrameTagView) view;
                frameTagView.setHandling(true);
                this.textFragment.bindTagView(frameTagView);
                switchOptionsFragment(this.tagOptionsFragment);
            }
            for (View childView : this.views) {
                if (!childView.equals(view)) {
                    if (childView instanceof FramePhotoView) {
                        ((FramePhotoView) childView).setHandling(false);
                    } else if (childView instanceof FrameTextView) {
                        ((FrameTextView) childView).setHandling(false);
                    } else if (childView instanceof StoryStickerView) {
                        StoryStickerView storyStickerView = (StoryStickerView) childView;
                        // An unselected sticker with an embed is redrawn in normal, non-moving
                        // mode.
                        if (storyStickerView.hasEmbedBitmap()) {
                            storyStickerView.renderEmbed(false);
                        }
                        storyStickerView.setHandling(false);
                    } else if (childView instanceof FrameTagView) {
                        ((FrameTagView) childView).setHandling(false);
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Hides the current editing fragment, shows the requested one and slides the panel in.
     * currentFragment is updated even if the commit threw.
     */
    private void showFragment(Fragment fragment) {
        try {
            getSupportFragmentManager().beginTransaction()
                .hide(this.currentFragment)
                .show(fragment)
                .commit();
        } catch (Exception e) {}
        this.currentFragment = fragment;
        animateFragmentIn();
    }

    /**
     * Also marks the design as edited, so just selecting a text, tag or sticker counts as an edit
     * for exitWithSave.
     */
    private void switchOptionsFragment(Fragment fragment) {
        showBottomPanel();
        try {
            getSupportFragmentManager().beginTransaction()
                .hide(this.currentOptionsFragment)
                .show(fragment)
                .commit();
        } catch (Exception e) {}
        this.currentOptionsFragment = fragment;
        ImageUtil.hasEdited = true;
    }

    /**
     * Does nothing while frameCard is null.
     */
    public void invalidateCard() {
        FrameLayout frameLayout = this.frameCard;
        if (frameLayout != null) {
            frameLayout.invalidate();
        }
    }

    @Override
    public void onFlip() {}

    /**
     * Leaves color-pick mode. With applyColor true, the pixel under the control button becomes the
     * font color of a selected text or tag; any other selection is only invalidated. Then it hides
     * the absorb bar, resets the toggle icon and turns the control button off.
     */
    private void closeAbsorbMode(boolean applyColor) {
        if (applyColor) {
            View view = this.selectedView;
            if (view != null) {
                if (view instanceof FrameTextView) {
                    ((FrameTextView) view).setFontColor(this.controlButton.getLocatedPixel());
                } else if (view instanceof FrameTagView) {
                    ((FrameTagView) view).setFontColor(this.controlButton.getLocatedPixel());
                }
                this.selectedView.invalidate();
            }
        }
        ((View) this.absorbConfirmButton.getParent()).setVisibility(View.GONE);
        this.absorbToggleButton.setBackgroundResource(DrawableRes.absorbIdle);
        this.controlButton.setVisibility(View.GONE);
        this.controlButton.setAbsorbMode(false);
    }

    public void hideAngleText() {
        TextView textView = this.angleText;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds a tag from template values. Built-in indices 0 to 10 are added at once. Higher
     * indices are downloaded first and added from the callback, so they join the card after the
     * rest of the template, and a failed download leaves the tag out apart from a toast.
     */
    public void addTag(float centerX, float centerY, float width, float height, int tagIndex, String colorStr, float angle, float alpha, int slideX, boolean bold, boolean deleteLine, boolean underline, String label, float tilt, int shadowColor, float shadowRadius, float shadowX, float shadowY, float strokeWidth, String strokeColor) {
        final FrameTagView frameTagView = new FrameTagView(this);
        frameTagView.setSyveLorActivity(this);
        if (tagIndex < 11) {
            try {
                int[] tags = new int[]{DrawableRes.tag0, DrawableRes.tag1, DrawableRes.tag2, DrawableRes.tag3, DrawableRes.tag4, DrawableRes.tag5, DrawableRes.tag6, DrawableRes.tag7, DrawableRes.tag8, DrawableRes.tag9, DrawableRes.tag10};
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), tags[tagIndex]);
                NinePatchDrawable drawable = new NinePatchDrawable(this.getResources(), bitmap, bitmap.getNinePatchChunk(), NinePatchChunk.parse(bitmap.getNinePatchChunk()).padding, null);
                frameTagView.applyTagState(centerX, centerY, width, height, tagIndex, drawable, colorStr, angle, alpha, slideX, bold, deleteLine, underline, label, tilt, shadowColor, shadowRadius, shadowX, shadowY, strokeWidth, strokeColor);
                frameTagView.setOnFrameTagActionListener(this);
                this.frameCard.addView(frameTagView);
                this.views.add(frameTagView);
            } catch (Exception e) {}
        } else {
            String[] storeTags = {"tag7.9.png", "tag9.9.png", "tag10.9.png", "tag11.9.png", "tag12.9.png", "tag13.9.png", "tag14.9.png", "tag15.9.png", "tag16.9.png", "tag19.9.png", "tag20.9.png"};
            // Index into the download list; tagIndex 12 gives 1, "tag9.9.png".
            final int p = tagIndex - 11;
            String tagName = storeTags[p];
            HttpRequest.get("https://media-cdn.example/photo_editor/resource/s20_camera/Tags/" + tagName).execute(new FileCallback(TagPickerFragment.getTagDirectory(this), tagName) {
                @Override
                public void onError(Response<File> response) {
                    super.onError(response);
                    ToastUtils2.makeText(SyveLorActivity.this, "Download Fail,\nplease try again.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Response<File> response) {
                    try {
                        File file = response.body();
                        String path = file.getAbsolutePath();
                        getSharedPreferences(SyveLorActivity.this.getPackageName() + "_preferences", 0).edit().putString(ColorUnlockUtil.tagPrefKeys[tagIndex], path).apply();
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        NinePatchDrawable drawable = new NinePatchDrawable(SyveLorActivity.this.getResources(), bitmap, bitmap.getNinePatchChunk(), NinePatchChunk.parse(bitmap.getNinePatchChunk()).padding, null);
                        frameTagView.applyTagState(centerX, centerY, width, height, tagIndex, drawable, colorStr, angle, alpha, slideX, bold, deleteLine, underline, label, tilt, shadowColor, shadowRadius, shadowX, shadowY, strokeWidth, strokeColor);
                        frameTagView.setOnFrameTagActionListener(SyveLorActivity.this);
                        SyveLorActivity.this.frameCard.addView(frameTagView);
                        SyveLorActivity.this.views.add(frameTagView);
                    } catch (Exception e) {}
                }
            });
        }
    }

    /**
     * Restores a multi-image sticker. Every path is decoded, but only the first bitmap is checked:
     * if it is null the sticker is skipped. When moveEmbed is true the whole view is mirrored with
     * scaleX -1.
     */
    public void addStickerFromPaths(ArrayList<String> paths, ArrayList<Integer> colors, float[] cornerPoints, boolean hasEmbed, String embedBitmapPath, float[] embedMatrix, boolean moveEmbed) {
        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            bitmapList.add(bitmap);
        }
        if (bitmapList.get(0) == null) {
            return;
        }
        final StoryStickerView storyStickerView = new StoryStickerView(SyveLorActivity.this, paths, bitmapList, colors);
        storyStickerView.setSyveLorActivity(SyveLorActivity.this);
        storyStickerView.restoreState(cornerPoints, hasEmbed, embedBitmapPath, embedMatrix);
        storyStickerView.setOnStoryStickerActionListener(SyveLorActivity.this);
        SyveLorActivity.this.frameCard.addView(storyStickerView);
        SyveLorActivity.this.views.add(storyStickerView);
        if (moveEmbed) {
            storyStickerView.setScaleX(-1.0f);
        }
    }

    /**
     * Restores a single-image sticker with one color at the given corners.
     */
    public void addStickerFromPath(String path, float[] cornerPoints, int color) {
        final StoryStickerView storyStickerView = new StoryStickerView(SyveLorActivity.this, path);
        storyStickerView.setSyveLorActivity(SyveLorActivity.this);
        storyStickerView.restoreStateWithColor(cornerPoints, color);
        storyStickerView.setOnStoryStickerActionListener(SyveLorActivity.this);
        SyveLorActivity.this.frameCard.addView(storyStickerView);
        SyveLorActivity.this.views.add(storyStickerView);
    }

    /**
     * Shows the rotation rounded to whole degrees, half to even: 44.5 shows "44°" and 45.5 shows
     * "46°". Does nothing when the label is missing.
     */
    public void onAngleChanged(float rotation) {
        if (this.angleText != null) {
            this.angleText.setVisibility(View.VISIBLE);
            this.angleText.setText(new BigDecimal(rotation).setScale(0, BigDecimal.ROUND_HALF_EVEN) + "°");
        }
    }

    /**
     * Drops saved fragment state, sets the layout, registers the prime receiver, styles the
     * window, resolves the font, binds the canvas views, runs the init steps, then loads a
     * template or restores a saved design. Any exception or OutOfMemoryError closes the screen
     * with an error toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                // Removing this support-library key stops the FragmentManager from recreating
                // earlier fragments, so only the fresh set added by the init methods exists.
                savedInstanceState.remove("android:support:fragments");
            }
            super.onCreate(savedInstanceState);
            ImageUtil.hasEdited = false;
            setContentView(LayoutRes.activitySyveLor);

            IntentFilter primeFilter = new IntentFilter();
            primeFilter.addAction("show_prime_view");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(primeReceiver, primeFilter, 4);
            } else {
                registerReceiver(primeReceiver, primeFilter);
            }

            // On API 23 and newer the status bar is tinted; older versions run fullscreen instead.
            if (Build.VERSION.SDK_INT >= 23) {
                getWindow().setStatusBarColor(getResources().getColor(ColorIds.statusBar));
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Uses the font file if it already exists, or else starts a download. Until that
            // download succeeds, fontPath keeps its default value, and views created meanwhile use
            // it.
            String path = getExternalFilesDir(null).getAbsolutePath() + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf";
            if (!FileUtil.isFileExists(path)) {
                HttpRequest.get("https://media-cdn.example/posterMake/fonts/Roboto-Regular.ttf").execute(new FileCallback(getExternalFilesDir(null).getAbsolutePath() + File.separator + "fonts", "Roboto-Regular.ttf") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();
                        fontPath = file.getAbsolutePath();
                    }
                });
            } else {
                fontPath = getExternalFilesDir(null).getAbsolutePath() + File.separator + "fonts" + File.separator + "Roboto-Regular.ttf";
            }
            this.zoomGroup = (FrameZoomGroup) findViewById(ViewIds.zoomGroup);
            // Deselects on touches that reach the zoom group's own listener, and returns false so
            // the group's own touch handling still runs.
            zoomGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    onConfirm();
                    return false;
                }
            });

            this.zoomGroup.setActivity(this);
            this.frameCard = (SyveLorCard) findViewById(ViewIds.frameCard);
            this.emergeButton = (EmergeButtonView) findViewById(ViewIds.emergeButton);
            this.emergeButton.setEmergeBtnClickListener(this);
            this.controlButton = (ControlButtonView) findViewById(ViewIds.controlButton);
            this.editTextLayout = (DynamicEditTextLayout) findViewById(ViewIds.editTextLayout);
            // Gives the card the floating button and the inline edit layout it works with.
            this.frameCard.bindViews(this.emergeButton, this.editTextLayout);
            this.views = new ArrayList<>();
            this.angleText = (TextView) findViewById(ViewIds.angleText);
            initViews();
            initFragments();
            initOptionFragments();
            registerReceivers();
            // On a fresh start a template loads only if frame_templates.json exists. The loading
            // overlay starts at 0%, the "position" extra picks the template, and the timestamp
            // becomes resourceName.
            if (!getIntent().getBooleanExtra("isRecover", false)) {
                String mTemplateFile = getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "frame_templates.json";
                if (new File(mTemplateFile).exists()) {
                    this.loadingView.setVisibility(View.VISIBLE);
                    this.templateLoadingView.startLoading();
                    this.loadingPercentText.setText("0%");
                    int templateIndex = getIntent().getIntExtra("position", 0);
                    this.isPro = getIntent().getBooleanExtra("isPro", false);
                    this.frameCard.setTemplatesIndex(templateIndex);
                    this.resourceName = System.currentTimeMillis() + "";
                    StoryTemplateIo.loadTemplate(this, mTemplateFile, templateIndex);
                }
            } else {
                this.loadingView.setVisibility(View.GONE);
                // Recovery reads the saved JSON path and design name from the extras and hides the
                // loading overlay.
                String jsonFilePath = getIntent().getStringExtra("jsonPath");
                this.resourceName = getIntent().getStringExtra("packageName");
                StoryTemplateIo.restoreFromJson(this, jsonFilePath);
            }
            if (this.isPro) {
                this.proBadge.setImageResource(ResourceIds.proSave);
            } else {
                this.proBadge.setImageResource(ResourceIds.freeSave);
            }
            // FLAG_SECURE keeps the window out of screenshots and out of non-secure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } catch (Exception | OutOfMemoryError e) {
            System.gc();
            finish();
            ToastUtils2.makeText(this, StoryStrings.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the five receivers, then detaches the fragments. One try block covers all of
     * them, so if any unregister throws, the remaining steps are skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(this.mainReceiver);
            unregisterReceiver(this.stickerColorFragment.stickerClickReceiver);
            unregisterReceiver(this.graphFragment.progressReceiver);
            unregisterReceiver(this.imageReceiver);
            unregisterReceiver(this.primeReceiver);
            removeFragments();
        } catch (Exception e) {}
    }

    /**
     * Slides the bottom panel 80 dp down over 400 ms and sets it GONE when the slide ends. Without
     * a panel the guard is simply reset.
     */
    public void hideBottomPanel() {
        if (this.bottomPanelHiding) {
            return;
        }
        this.bottomPanelHiding = true;
        if (this.bottomPanel != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.bottomPanel, "translationY", 0.0f, DensityUtil.dp2px(80.0f));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SyveLorActivity.this.bottomPanel.setVisibility(View.GONE);
                    SyveLorActivity.this.bottomPanelHiding = false;
                }
            });
            animator.setDuration(400L);
            animator.start();
        } else {
            this.bottomPanelHiding = false;
        }
    }

    /**
     * Returns at once if the panel is already visible. Otherwise it makes the panel visible and
     * slides it up 80 dp over 400 ms.
     */
    public void showBottomPanel() {
        if (this.bottomPanelShowing) {
            return;
        }
        this.bottomPanelShowing = true;
        if (this.bottomPanel != null) {
            if (this.bottomPanel.getVisibility() == View.VISIBLE) {
                this.bottomPanelShowing = false;
                return;
            }
            this.bottomPanel.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.bottomPanel, "translationY", DensityUtil.dp2px(80.0f), 0.0f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    SyveLorActivity.this.bottomPanel.setVisibility(View.VISIBLE);
                    SyveLorActivity.this.bottomPanelShowing = false;
                }
            });
            animator.setDuration(400L);
            animator.start();
        } else {
            this.bottomPanelShowing = false;
        }
    }

    /**
     * While a template is still loading, back cancels downloads and leaves. Otherwise it unwinds
     * the same layers as the close button and always consumes the key; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.templateLoadingView != null && this.templateLoadingView.isLoading()) {
                HttpRequest.getInstance().cancelAll();
                this.finish();
                this.overridePendingTransition(0, AnimIds.closeExit);
                return true;
            }
            if (this.fragmentPanel.getVisibility() == View.VISIBLE) {
                if (ImageUtil.isReady) {
                    elementFragment.hidePanel();
                } else if (ImageUtil.isBusy) {
                    elementFragment.hideSearchResults();
                } else {
                    absorbToggleButton.performClick();
                }
            } else if (this.bottomPanel.getVisibility() == View.VISIBLE) {
                selectView(null);
                hideBottomPanel();
            } else if (this.textInputVisible) {
                this.textInputVisible = false;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.frameCard.getWindowToken(), 0);
                this.editTextLayout.hideEditor();
            } else {
                exitWithSave();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
