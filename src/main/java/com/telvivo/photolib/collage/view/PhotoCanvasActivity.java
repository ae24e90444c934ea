/*
 * Lets the user choose a canvas size for a blank collage and then opens PuzzleActivity with that
 * size. The image whose path arrives as the "filePath" extra is loaded and shown in a
 * RatioFrameLayout, and its shape sets the starting ratio. After that, the size-type spinner and
 * the custom width and height fields reshape the frame as they change. On confirm, onClick checks
 * the values against a per-unit limit, turns the choice into a name, ratio and pixel size, and
 * passes them as extras. A "finish_custom_activity" broadcast, registered in initViews and
 * unregistered in onDestroy, closes the screen from elsewhere in the app.
 */
package com.telvivo.photolib.collage.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import app.picker.util.DisplayUtils;

import com.base.common.ads.BitmapLoader;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.AttrIds;
import com.telvivo.photolib.ColorIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.StringIds;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.RatioFrameLayout;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

public class PhotoCanvasActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView closeButton;
    private TextView confirmButton;
    private AppCompatSpinner typeSpinner;
    private RatioAdapter ratioAdapter;
    /**
     * Icon for each size type, indexed by spinner position. RatioAdapter reads it for both the
     * closed row and the dropdown rows, so the name and description arrays must not hold more than
     * its six entries.
     */
    private int[] typeIcons;
    private String[] typeNames;
    private String[] typeDescriptions;
    /**
     * Custom width and height as last parsed from the input fields. On confirm, onClick overwrites
     * them with the pixel size of the chosen type, so after a confirm they hold pixels rather than
     * the typed values.
     */
    private float width;
    private float height;
    private LinearLayout customSizeLayout;
    private EditText widthInput;
    private EditText heightInput;
    private AppCompatSpinner unitSpinner;
    private RatioFrameLayout ratioFrame;
    private ImageView previewImage;
    /**
     * Every ratio for the original type comes from this bitmap's width over its height, and the
     * custom type falls back to the same ratio while a field is empty.
     */
    private Bitmap sourceBitmap;
    private String sizeName;
    /**
     * Snapshot of the frame's ratio, taken on confirm and sent as the "ratio" extra.
     */
    private float ratio;
    private BroadcastReceiver finishReceiver;

    public PhotoCanvasActivity() {
        typeIcons = new int[] { ResourceIds.icSizeOriginal, ResourceIds.icSizeInstagram, ResourceIds.icSizeFacebook, ResourceIds.icSizeWhatsApp, ResourceIds.icSizeTwitter, ResourceIds.icSizeCustom };
        // Finishes this screen with the exit animation when a broadcast with this action arrives.
        // SelectPhotoActivity listens for the same action, so one broadcast closes both screens.
        finishReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, final Intent intent) {
                if (intent != null && intent.getAction().equals("finish_custom_activity")) {
                    PhotoCanvasActivity.this.finish();
                    PhotoCanvasActivity.this.overridePendingTransition(0, AnimIds.exitAnim);
                }
            }
        };
    }

    /**
     * Must run after initViews, because the two buttons are looked up there; onCreate keeps that
     * order.
     */
    private void bindListeners() {
        this.closeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
    }

    /**
     * Registers the finish receiver, loads the source image, then wires the size-type spinner, the
     * custom size fields and the unit spinner before showing the preview and setting the first
     * ratio.
     */
    private void initViews() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("finish_custom_activity");
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only broadcasts sent from within this
        // app arrive here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.registerReceiver(this.finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(this.finishReceiver, intentFilter);
        }
        // Stored in a static field of ImageUtil, so the path stays readable from other classes
        // after this screen.
        ImageUtil.videoPath = this.getIntent().getStringExtra("filePath");
        this.sourceBitmap = BitmapLoader.loadScaledBitmap(this, ImageUtil.videoPath);
        this.closeButton = (ImageView)this.findViewById(ViewIds.ivClose);
        this.confirmButton = (TextView)this.findViewById(ViewIds.tvConfirm);
        this.typeSpinner = (AppCompatSpinner)this.findViewById(ViewIds.spinnerSizeType);
        this.typeNames = this.getResources().getStringArray(AttrIds.sizeTypeNames);
        this.typeDescriptions = this.getResources().getStringArray(AttrIds.sizeTypeDescriptions);
        // The same adapter supplies the spinner's closed row, which shows the names, and its
        // dropdown, which shows the descriptions.
        this.ratioAdapter = new RatioAdapter(this, this.typeNames, this.typeDescriptions);
        ArrayAdapter<CharSequence> typeNameAdapter = ArrayAdapter.createFromResource(this, AttrIds.sizeTypeNames, ResourceIds2.resLowerM);
        typeNameAdapter.setDropDownViewResource(ResourceIds2.resLowerL1);
        this.typeSpinner.setAdapter(this.ratioAdapter);
        this.typeSpinner.setSelection(0);
        // Negative offsets shift the dropdown 31dp left and 5dp up relative to the spinner.
        this.typeSpinner.setDropDownHorizontalOffset(-DensityUtil.dp2px(31.0f));
        this.typeSpinner.setDropDownVerticalOffset(-DensityUtil.dp2px(5.0f));
        this.typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Positions map to original, Instagram, Facebook, WhatsApp, Twitter and custom, in the
            // same order as the icons and the size names set in onClick. Only custom (5) shows the
            // width and height fields.
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int selectedItemPosition, final long id) {
                if (selectedItemPosition == 5) {
                    PhotoCanvasActivity.this.customSizeLayout.setVisibility(View.VISIBLE);
                }
                else {
                    PhotoCanvasActivity.this.customSizeLayout.setVisibility(View.GONE);
                }
                if (selectedItemPosition == 0) {
                    // Original keeps the image's shape; for example, a 4000 by 3000 image gives
                    // 4000 / 3000 = 1.333.
                    PhotoCanvasActivity.this.ratioFrame.setRatio(PhotoCanvasActivity.this.sourceBitmap.getWidth() * 1.0f / PhotoCanvasActivity.this.sourceBitmap.getHeight() * 1.0f);
                }
                else if (selectedItemPosition == 1) {
                    // Square, which matches the 1080 by 1080 size set in onClick.
                    PhotoCanvasActivity.this.ratioFrame.setRatio(1.0f);
                }
                else if (selectedItemPosition == 2) {
                    // 1080 x 905
                    PhotoCanvasActivity.this.ratioFrame.setRatio(1.1933702f);
                }
                else if (selectedItemPosition == 3) {
                    // Portrait 9:16, matching 1080 by 1920: 1080 / 1920 = 0.5625.
                    PhotoCanvasActivity.this.ratioFrame.setRatio(0.5625f);
                }
                else if (selectedItemPosition == 4) {
                    // Matches the 1024 by 512 size set in onClick: 1024 / 512 = 2.
                    PhotoCanvasActivity.this.ratioFrame.setRatio(2.0f);
                }
                else if (selectedItemPosition == 5) {
                    // Custom uses the typed size only when both fields hold text; otherwise it
                    // falls back to the image's shape.
                    if (!TextUtils.isEmpty(PhotoCanvasActivity.this.widthInput.getText()) && !TextUtils.isEmpty(PhotoCanvasActivity.this.heightInput.getText())) {
                        PhotoCanvasActivity.this.ratioFrame.setRatio(PhotoCanvasActivity.this.width / PhotoCanvasActivity.this.height);
                    }
                    else {
                        PhotoCanvasActivity.this.ratioFrame.setRatio(PhotoCanvasActivity.this.sourceBitmap.getWidth() * 1.0f / PhotoCanvasActivity.this.sourceBitmap.getHeight() * 1.0f);
                    }
                }
            }
            
            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        });
        this.customSizeLayout = (LinearLayout)this.findViewById(ViewIds.layoutCustomSize);
        this.widthInput = (EditText)this.findViewById(ViewIds.etCustomWidth);
        this.widthInput.addTextChangedListener(new TextWatcher() {
            // Runs after onTextChanged has stored the new width, so the frame follows each edit
            // once both fields are filled.
            public void afterTextChanged(final Editable editable) {
                if (!TextUtils.isEmpty(PhotoCanvasActivity.this.widthInput.getText()) && !TextUtils.isEmpty(PhotoCanvasActivity.this.heightInput.getText())) {
                    PhotoCanvasActivity.this.ratioFrame.setRatio(PhotoCanvasActivity.this.width / PhotoCanvasActivity.this.height);
                }
            }
            
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
            
            // Parses on every keystroke. Text that is not a whole number, such as "12.5" or a
            // value beyond int range, throws and is ignored, which keeps the previous width. An
            // emptied field is skipped the same way.
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    try {
                        PhotoCanvasActivity.this.width = Integer.parseInt(charSequence.toString());
                    }
                    catch (Exception ex) {}
                }
            }
        });
        this.widthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean hasFocus) {
            }
        });
        this.heightInput = (EditText)this.findViewById(ViewIds.etCustomHeight);
        this.heightInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
                // Same as the width watcher, so an edit in either field re-applies width over
                // height.
                if (!TextUtils.isEmpty(PhotoCanvasActivity.this.widthInput.getText()) && !TextUtils.isEmpty(PhotoCanvasActivity.this.heightInput.getText())) {
                    PhotoCanvasActivity.this.ratioFrame.setRatio(PhotoCanvasActivity.this.width / PhotoCanvasActivity.this.height);
                }
            }
            
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
            }
            
            // Same parsing as the width field, but it stores the value in height.
            public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                if (!TextUtils.isEmpty(charSequence)) {
                    try {
                        PhotoCanvasActivity.this.height = Integer.parseInt(charSequence.toString());
                    }
                    catch (Exception ex) {}
                }
            }
        });
        this.heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View view, final boolean hasFocus) {
            }
        });
        this.widthInput.setHint("Width");
        this.heightInput.setHint("Height");
        this.unitSpinner = (AppCompatSpinner)this.findViewById(ViewIds.spinnerUnit);
        final ArrayAdapter<CharSequence> unitAdapter = ArrayAdapter.createFromResource(this, AttrIds.sizeUnits, ResourceIds2.resLowerM);
        unitAdapter.setDropDownViewResource(ResourceIds2.resLowerL1);
        this.unitSpinner.setAdapter(unitAdapter);
        // Position 3 is the pixel unit, as the limit checks in onClick show, so typed values count
        // as pixels by default.
        this.unitSpinner.setSelection(3);
        this.unitSpinner.setDropDownHorizontalOffset(DensityUtil.dp2px(6.0f));
        this.unitSpinner.setDropDownVerticalOffset(DensityUtil.dp2px(8.0f));
        this.ratioFrame = (RatioFrameLayout)this.findViewById(ViewIds.ratioFrameLayout);
        (this.previewImage = (ImageView)this.findViewById(ViewIds.ivPreview)).setImageBitmap(this.sourceBitmap);
        // Ratio shown before any spinner selection, taken from the image's shape.
        this.ratioFrame.setRatio(this.sourceBitmap.getWidth() * 1.0f / this.sourceBitmap.getHeight() * 1.0f);
    }

    /**
     * Close finishes the screen; confirm validates the input and launches the editor. The checks
     * run in order: unit limits first, then the custom-type requirement, and each one returns
     * early with a toast.
     */
    public void onClick(final View view) {
        if (view == this.closeButton) {
            this.finish();
            this.overridePendingTransition(0, AnimIds.exitAnim);
        }
        else if (view == this.confirmButton) {
            try {
                // Any failure here, such as no view holding focus, is swallowed so the size checks
                // still run.
                final InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            catch (Exception ex) {}
            // Limits depend on the unit: 5000 px, 130 cm, 52 in or 1300 mm. They are checked
            // against the stored width and height whatever size type is chosen.
            if (this.unitSpinner.getSelectedItemPosition() == 3) {
                if (this.width > 5000.0f || this.height > 5000.0f) {
                    ToastUtils2.makeText(this, "Value less than 5000px", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else if (this.unitSpinner.getSelectedItemPosition() == 0) {
                if (this.width > 130.0f || this.height > 130.0f) {
                    ToastUtils2.makeText(this, "Value less than 130cm", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else if (this.unitSpinner.getSelectedItemPosition() == 1) {
                if (this.width > 52.0f || this.height > 52.0f) {
                    ToastUtils2.makeText(this, "Value less than 52in", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else if (this.unitSpinner.getSelectedItemPosition() == 2 && (this.width > 1300.0f || this.height > 1300.0f)) {
                ToastUtils2.makeText(this, "Value less than 1300mm", Toast.LENGTH_LONG).show();
                return;
            }
            // Only the custom type needs typed values, and both must be non-empty and greater than
            // zero.
            if (this.typeSpinner.getSelectedItemPosition() == 5 && (TextUtils.isEmpty(this.widthInput.getText()) || TextUtils.isEmpty(this.heightInput.getText()) || this.width <= 0.0f || this.height <= 0.0f)) {
                ToastUtils2.makeText(this, "Please enter the width and height value", Toast.LENGTH_LONG).show();
                return;
            }
            ImageUtil.isSoundOn = true;
            // Read before width and height are overwritten below; at this point the frame already
            // holds the ratio of the chosen type.
            this.ratio = this.ratioFrame.getRatio();
            if (this.typeSpinner.getSelectedItemPosition() == 0) {
                this.sizeName = "Custom";
                // Original reuses the image's pixel size, for example 4000 by 3000.
                this.width = this.sourceBitmap.getWidth();
                this.height = this.sourceBitmap.getHeight();
            }
            else if (this.typeSpinner.getSelectedItemPosition() == 1) {
                this.sizeName = "Instagram Post";
                this.width = 1080.0f;
                this.height = 1080.0f;
            }
            else if (this.typeSpinner.getSelectedItemPosition() == 2) {
                this.sizeName = "Facebook Post";
                this.width = 1080.0f;
                this.height = 905.0f;
            }
            else if (this.typeSpinner.getSelectedItemPosition() == 3) {
                this.sizeName = "WhatsApp Story";
                this.width = 1080.0f;
                this.height = 1920.0f;
            }
            else if (this.typeSpinner.getSelectedItemPosition() == 4) {
                this.sizeName = "Twitter Post";
                this.width = 1024.0f;
                this.height = 512.0f;
            }
            else if (this.typeSpinner.getSelectedItemPosition() == 5) {
                this.sizeName = "Custom";
                // Typed values are converted to pixels according to the unit; the pixel unit (3)
                // matches no branch and passes as typed. For example, 10 cm becomes 100 mm before
                // mmToPxScaled.
                if (this.unitSpinner.getSelectedItemPosition() == 0) {
                    // centimetres are converted as millimetres
                    this.width = DisplayUtils.mmToPxScaled(this, this.width * 10.0f);
                    this.height = DisplayUtils.mmToPxScaled(this, this.height * 10.0f);
                }
                else if (this.unitSpinner.getSelectedItemPosition() == 1) {
                    this.width = DisplayUtils.inchToPx(this, this.width);
                    this.height = DisplayUtils.inchToPx(this, this.height);
                }
                else if (this.unitSpinner.getSelectedItemPosition() == 2) {
                    this.width = DisplayUtils.mmToPxScaled(this, this.width);
                    this.height = DisplayUtils.mmToPxScaled(this, this.height);
                }
            }
            ImageUtil.isVideoMode = true;
            // Width and height are sent as floats under the custom_size keys for every size type,
            // not only custom.
            final Intent intent = new Intent(this, PuzzleActivity.class);
            intent.putExtra("isBlank", true);
            intent.putExtra("ratio", this.ratio);
            intent.putExtra("flag", this.sizeName);
            intent.putExtra("isPro", false);
            intent.putExtra("isFromMyDesign", false);
            intent.putExtra("custom_size_width", this.width);
            intent.putExtra("custom_size_height", this.height);
            intent.putExtra("isFromCustom", true);
            intent.putExtra("isRecovering", false);
            this.startActivity(intent);
        }
    }

    /**
     * Any exception while setting the layout or running initViews finishes the screen and shows
     * the load-error toast instead.
     */
    public void onCreate(final Bundle bundle) {
        try {
            super.onCreate(bundle);
            this.setContentView(ResourceIds2.resLowerH);
            // On API 23 and up the status bar is coloured; older versions go fullscreen instead.
            if (Build.VERSION.SDK_INT >= 23) {
                this.getWindow().setStatusBarColor(-16053493);
            }
            else {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            this.initViews();
            this.bindListeners();
        }
        catch (Exception ex) {
            this.finish();
            ToastUtils2.makeText(this, StringIds.loadError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Balances the registerReceiver call in initViews.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.finishReceiver != null) {
            this.unregisterReceiver(this.finishReceiver);
        }
    }

    /**
     * Back does the same as close and returns true, so the default back handling is skipped.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(0, AnimIds.exitAnim);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Feeds the size-type spinner. The closed spinner shows an icon and a name; the dropdown shows
     * an icon, a description and a tinted check beside the current selection.
     */
    private class RatioAdapter extends BaseAdapter
    {
        private Context context;
        private String[] names;
        private String[] descriptions;
        
        public RatioAdapter(final Context context, final String[] names, final String[] descriptions) {
            this.context = context;
            this.names = names;
            this.descriptions = descriptions;
        }
        
        public int getCount() {
            // The count comes from names; descriptions and typeIcons are indexed by the same
            // positions, so they must be at least this long.
            return this.names.length;
        }
        
        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(ResourceIds2.resUpperM, parent, false);
            }
            ((ImageView)convertView.findViewById(ViewIds.ivSizeTypeIcon)).setImageResource(PhotoCanvasActivity.this.typeIcons[position]);
            ((TextView)convertView.findViewById(ViewIds.tvSizeTypeName)).setText(this.descriptions[position]);
            final ImageView imageView = (ImageView)convertView.findViewById(ViewIds.ivSizeTypeChecked);
            imageView.setColorFilter(PhotoCanvasActivity.this.getResources().getColor(ColorIds.accent));
            // Checked on every bind, so the check mark follows the selection each time the
            // dropdown is redrawn.
            if (PhotoCanvasActivity.this.typeSpinner.getSelectedItemPosition() == position) {
                imageView.setVisibility(View.VISIBLE);
            }
            else {
                imageView.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        public Object getItem(final int position) {
            // Returns the name string at that position.
            return this.names[position];
        }
        
        public long getItemId(final int position) {
            return position;
        }
        
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(ResourceIds2.resUpperN, parent, false);
            }
            ((ImageView)convertView.findViewById(ViewIds.ivSizeTypeIcon)).setImageResource(PhotoCanvasActivity.this.typeIcons[position]);
            ((TextView)convertView.findViewById(ViewIds.tvSizeTypeName)).setText(this.names[position]);
            return convertView;
        }
    }
}
