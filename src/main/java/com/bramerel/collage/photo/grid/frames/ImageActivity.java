/*
 * Runs the template editor. onCreate binds the buttons, adds the four panel fragments hidden, and
 * 100 ms later reads the template JSON and passes the parsed StoryMarginBean to
 * SyveLorLayout.init. The JSON comes from assets when which_go is 0, or from the saved copy with
 * an asset fallback when it is 1. Each panel button shows one fragment, hides the bottom selection
 * bar and sets its *Shown flag, and the back key, showWorkspace and onTextViewSelected clear those
 * flags again. The canvas calls back here for text editing, stickers, background colour and
 * closing panels, and the done button writes the JSON, a thumbnail and a gallery image.
 */
package com.bramerel.collage.photo.grid.frames;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.base.common.util.GallerySaver;
import com.base.common.util.StorageConfig;
import com.blankj.utilcode.util.ImageUtils;
import com.telvivo.photolib.collage.fragment.ColorPickFragment;
import com.telvivo.photolib.collage.fragment.StickerFragment;
import com.elder.utils.BitmapLoader;
import com.elder.utils.NameUtils;
import com.google.gson.Gson;
import com.bramerel.collage.photo.grid.bean.frame.StoryMarginBean;
import com.bramerel.collage.photo.grid.frames.design.Design_FrameImgLayout;
import com.bramerel.collage.photo.grid.frames.design.Design_FrameTextView;
import com.bramerel.collage.photo.grid.frames.fragment.AddTextFragment;
import com.bramerel.collage.photo.grid.frames.fragment.EditDesignTextFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import poster.maker.art.design.R;

/**
 * Editor screen for one template. It hosts the SyveLorLayout canvas plus four panels that are
 * created once and afterwards only shown or hidden. The *Shown flags record which panel is open so
 * the back key can close it.
 */
public class ImageActivity extends AppCompatActivity implements Design_FrameTextView.ChangeTextListener,
	StickerFragment.OnAddStickerListener,
	ColorPickFragment.OnColorItemClickListener {

	SyveLorLayout syveLorLayout;
	private ColorPickFragment colorFragment;
	private boolean textFragmentShown, colorFragmentShown, stickerFragmentShown;
	/**
	 * Static, so one value is shared by every instance. onChangeText sets it to true, and
	 * onKeyDown checks it before any panel flag.
	 */
	public static boolean editingText;
	private StickerFragment stickerFragment;
	private EditDesignTextFragment editDesignTextFragment;
	private AddTextFragment addTextFragment;
	private View topOperateBar;
	private View workspaceFragmentView;
	/**
	 * Key for the saved JSON, thumbnail and gallery file. Only the delayed load in onCreate sets
	 * it, and only when which_go is 0, or 1 with a non-empty name; otherwise it stays null.
	 */
	private String jsonName;
	private View selectFragmentBar;
	View editFragmentContainer;

	/**
	 * Adds all four panels and hides them in the same transaction, so none of them appears on
	 * screen. The three workspace panels share R.id.workspace_fragment and are later only shown or
	 * hidden. The click handlers and back key use these instances, so this must run before any
	 * click is handled.
	 */
	private void initFragments() {
		editDesignTextFragment = new EditDesignTextFragment();
		addTextFragment = new AddTextFragment();
		colorFragment = new ColorPickFragment();
		stickerFragment = new StickerFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.edit_design_text_fragment, editDesignTextFragment);
		ft.add(R.id.workspace_fragment, addTextFragment);
		ft.add(R.id.workspace_fragment, colorFragment);
		ft.add(R.id.workspace_fragment, stickerFragment);
		ft.hide(editDesignTextFragment);
		ft.hide(addTextFragment);
		ft.hide(colorFragment);
		ft.hide(stickerFragment);
		ft.commit();
	}

	private void bindViews() {
		editFragmentContainer = findViewById(R.id.edit_design_text_fragment);
		syveLorLayout = (SyveLorLayout) findViewById(R.id.story_fm);

		View backBtn = findViewById(R.id.back_template);
		View doneBtn = findViewById(R.id.save_template);
		selectFragmentBar = findViewById(R.id.select_fragment_bar);
		View addTextBtn = findViewById(R.id.add_text_btn);
		View changeBgColorBtn = findViewById(R.id.edit_background_btn);
		View addStickerBtn = findViewById(R.id.add_sticker_btn);
		topOperateBar = findViewById(R.id.top_operate_bar);
		workspaceFragmentView = findViewById(R.id.workspace_fragment);

		// The text item is created on the canvas first, so the panel opens already bound to that
		// item's text view.
		addTextBtn.setOnClickListener(_v -> {
			addTextFragment.setFrameTextView(syveLorLayout.addTextLayout(this));
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(addTextFragment);
			ft.commit();
			selectFragmentBar.setVisibility(View.GONE);
			textFragmentShown = true;
		});

		changeBgColorBtn.setOnClickListener(_v -> {
			colorFragment.setOnColorItemClickListener(this);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(colorFragment);
			ft.commit();
			selectFragmentBar.setVisibility(View.GONE);
			colorFragmentShown = true;
		});

		addStickerBtn.setOnClickListener(_v -> {
			stickerFragment.setOnAddStickerListener(this);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.show(stickerFragment);
			ft.commit();
			selectFragmentBar.setVisibility(View.GONE);
			stickerFragmentShown = true;
		});

		syveLorLayout.setOnChangeImgListener(new ChangeImgHandler(this));

		syveLorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new StoryGlobalLayoutListener(this));

		backBtn.setOnClickListener(_v -> finish());
		doneBtn.setOnClickListener(_v -> saveTemplate());
	}

	/**
	 * The JSON is written by saveMargins before the snapshot. saveMargins also hides the selected
	 * item's change icon, so the icon is absent from the saved image. The same bitmap is used for
	 * both the thumbnail and the gallery copy.
	 */
	private void saveTemplate() {
		Toast.makeText(this, "Successfully saved", Toast.LENGTH_SHORT).show();
		com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.prepareSave(jsonName, this);
		syveLorLayout.saveMargins();
		Bitmap bitmap = ImageUtils.view2Bitmap(syveLorLayout);
		com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.saveThumbnail(bitmap, jsonName, "50", this);
		// On Android 10 (Q) and later the image goes through GallerySaver under /Poster, or under
		// /Camera when StorageConfig selects the camera folder. Older versions use
		// DesignFileUtils.saveToGallery.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String RELATIVE_PATH = "/Poster";
			if (StorageConfig.useCameraFolder()) {
				RELATIVE_PATH = "/Camera";
			}
			GallerySaver.saveBitmap(this, bitmap, jsonName, RELATIVE_PATH);
		} else {
			com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.saveToGallery(jsonName, bitmap, this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img);
		bindViews();
		initFragments();
		// Runs 100 ms after onCreate on the canvas's handler. If margins2 is still empty (unknown
		// which_go, empty name, or nothing read), init is skipped and the canvas gets no items.
		syveLorLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = ImageUtils.getBitmap(R.drawable.transparent_frame);
				String margins2 = "";
				String json = getIntent().getStringExtra("json_name");
				int which_go = getIntent().getIntExtra("which_go", 0);
				// Example: which_go 1 with json "t3" first reads the saved copy named t3, and
				// reads asset t3.json only if that comes back empty.
				if (which_go == 0) {
					margins2 = com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.readAssetJson(ImageActivity.this, json + ".json");
					jsonName = json;
				} else if (which_go == 1) {
					if (!TextUtils.isEmpty(json)) {
						jsonName = json;
						margins2 = com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.readSavedJson(ImageActivity.this, json);
						if (TextUtils.isEmpty(margins2)) {
							margins2 = com.bramerel.collage.photo.grid.frames.design.DesignFileUtils.readAssetJson(ImageActivity.this, json + ".json");
						}
					}
				}
				Gson gson = new Gson();
				if (!TextUtils.isEmpty(margins2)) {
					StoryMarginBean margin2 = gson.fromJson(margins2, StoryMarginBean.class);
					// The transparent frame is the background bitmap, the mode is 5, and "#000000"
					// lands in init's folderPath parameter.
					syveLorLayout.init(ImageActivity.this, bitmap, 5, "#000000", ImageActivity.this, margin2);
				}
			}
		}, 100);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each press closes at most one thing, in priority order: the text editor, then the text,
		// colour and sticker panels. Only when none is open does the key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editingText) {
				editDesignTextFragment.hideThisAndSave(syveLorLayout);
				return true;
			} else if (textFragmentShown) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(addTextFragment);
				ft.commit();
				selectFragmentBar.setVisibility(View.VISIBLE);
				textFragmentShown = false;
				syveLorLayout.deselectAll();
				return true;
			} else if (colorFragmentShown) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(colorFragment);
				ft.commit();
				colorFragmentShown = false;
				selectFragmentBar.setVisibility(View.VISIBLE);
				syveLorLayout.deselectAll();
				return true;
			} else if (stickerFragmentShown) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(stickerFragment);
				ft.commit();
				selectFragmentBar.setVisibility(View.VISIBLE);
				stickerFragmentShown = false;
				syveLorLayout.deselectAll();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If temp.jpg exists, it is copied to a uniquely named file under marginBeans, put into
		// the selected image frame, and deleted. An exception while copying or replacing skips the
		// delete, so the same file is tried again on the next resume.
		File file = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator + "temp.jpg");
		if (file.exists()) {
			try {
				String path = getExternalFilesDir("marginBeans").getAbsolutePath() + File.separator + NameUtils.newFileName() + ".jpg";
				try (FileChannel src = new FileInputStream(file).getChannel();
						FileChannel dst = new FileOutputStream(path).getChannel()) {
					dst.transferFrom(src, 0, src.size());
					syveLorLayout.replaceImage(path);
					file.delete();
				}
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * The canvas calls this on a touch-down on its own background. It hides the three workspace
	 * panels but not the text editor, and resets all three flags.
	 */
	public void showWorkspace() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(addTextFragment);
		ft.hide(colorFragment);
		ft.hide(stickerFragment);
		ft.commit();
		selectFragmentBar.setVisibility(View.VISIBLE);
		textFragmentShown = colorFragmentShown = stickerFragmentShown = false;
	}

	@Override
	public void onColorItemClick(int pickColor) {
		syveLorLayout.setBackgroundColor(pickColor);
	}

	@Override
	public void onChangeText(String oldText) {
		// Setting this first makes the next back press call hideThisAndSave instead of closing a
		// panel.
		editingText = true;
		String text = oldText;
		editDesignTextFragment.setText(text);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(editDesignTextFragment);
		ft.commit();
		editFragmentContainer.setVisibility(View.VISIBLE);
		editDesignTextFragment.editDesignTextEt.requestFocus();
		editDesignTextFragment.editDesignTextEt.selectAll();
		// commit() runs asynchronously, so the keyboard request is delayed 100 ms to come after
		// the show transaction has had a chance to run and the field has focus.
		syveLorLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				((InputMethodManager) getSystemService(ImageActivity.this.INPUT_METHOD_SERVICE)).showSoftInput(editDesignTextFragment.editDesignTextEt, 0);
			}
		}, 100);
	}

	/**
	 * Reads from the app's assets first, and an IOException falls back to BitmapLoader.loadBitmap
	 * with the same path. The result is null if the stream cannot be decoded.
	 */
	private Bitmap loadAssetBitmap(String path) {
		AssetManager am = getResources().getAssets();
		Bitmap bitmap = null;
		try {
			InputStream isstr = am.open(path);
			bitmap = BitmapFactory.decodeStream(isstr);
			isstr.close();
		} catch (IOException e) {
			bitmap = BitmapLoader.loadBitmap(this, path);
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onAddSticker(String assetPath) {
		// The asset path goes along with the bitmap, and saveMargins later records each sticker's
		// getBmpPath.
		Bitmap bitmap = loadAssetBitmap(assetPath);
		syveLorLayout.addImageLayout(bitmap, assetPath);
	}

	/**
	 * Only text items rebind the text panel; other kinds of item leave its target unchanged.
	 */
	public void onImgLayoutSelected(Design_FrameImgLayout selectedLayout) {
		if (selectedLayout.isTextFrame()) {
			addTextFragment.setFrameTextView(selectedLayout.getFrameTextView());
		}
	}

	/**
	 * Switches straight from the sticker panel to the text panel. The colour panel is not hidden
	 * here, and colorFragmentShown is left as it is.
	 */
	public void onTextViewSelected(Design_FrameTextView frameTextView) {
		selectFragmentBar.setVisibility(View.GONE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(stickerFragment);
		ft.show(addTextFragment);
		ft.commit();
		stickerFragmentShown = false;
		textFragmentShown = true;
		addTextFragment.setFrameTextView(frameTextView);
	}
}
