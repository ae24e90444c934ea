/*
 * Lets the user pick a canvas size for a blank collage, either from a horizontal gallery of preset
 * templates or by typing a width and height, and then opens the collage editor with that size. The
 * two text fields parse integers into customWidth and customHeight and update the preview ratio
 * after each edit. When the user confirms, the selected preset, if there is one, overrides the
 * typed size. The size is then converted to pixels according to the unit label, and the ratio,
 * size description and size are passed to PuzzleActivity as intent extras. onCreate must build the
 * page transformer before initViews, which hands it to the gallery's layout manager.
 */
package com.telvivo.photolib.collage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.util.DisplayUtils;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.AttrIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.RatioFrameLayout;
import com.telvivo.photolib.collage.adapter.ImageResAdapter;
import com.telvivo.photolib.collage.manager.GalleryLayoutManager;
import com.telvivo.photolib.collage.manager.TemplatePageTransformer;
import com.image.singleselector.file.ImageUtil;

public class UserCustomActivity extends Activity implements View.OnClickListener {

    private TextView mUnitTv, mTitleView;

    private RecyclerView mGalleryRecycler;

    /**
     * Size description of the selected preset, taken from pageTransformer and sent as the "flag"
     * extra.
     */
    private String flag;
    private RatioFrameLayout ratioFrameLayout;
    private float ratio;
    /**
     * Updated by the text watchers as the user types, overwritten by preset sizes in
     * readCurrentRatio, and converted to pixels in onClick.
     */
    private float customWidth, customHeight;

    private TemplatePageTransformer pageTransformer;

    /**
     * Drawable ids shown in the gallery in this order; a position in the gallery is an index into
     * this array.
     */
    private int[] mImageRes = new int[]{ResourceIds.p3, ResourceIds.T3, ResourceIds.V3, ResourceIds.t2,
            ResourceIds.r2, ResourceIds.v2, ResourceIds.l6, ResourceIds.M4, ResourceIds.i, ResourceIds.g,
            ResourceIds.n6, ResourceIds.T5, ResourceIds.m4, ResourceIds.c6, ResourceIds.e6, ResourceIds.g6, ResourceIds.g0
            , ResourceIds.P4, ResourceIds.z, ResourceIds.X3, ResourceIds.Z3, ResourceIds.i0, ResourceIds.F2, ResourceIds.c, ResourceIds.k, ResourceIds.e4, ResourceIds.p2,
            ResourceIds.k4, ResourceIds.g4, ResourceIds.i4, ResourceIds.x2, ResourceIds.v5,
            ResourceIds.T4, ResourceIds.V4, ResourceIds.R4, ResourceIds.y1};

    private ImageView backButton, presetButtonA, presetButtonB;
    private View emptyHint;

    /**
     * Takes the ratio from the preview frame and the size description of the selected index from
     * the transformer, and copies width and height arrays only for non-zero indices.
     */
    private void readCurrentRatio() {
        ratio = ratioFrameLayout.getRatio();
        flag = pageTransformer.getSizeDescriptions()[pageTransformer.getSelectedIndex()];
        // At index 0 the typed width and height are kept, so the custom entry uses the text
        // fields' values.
        if (pageTransformer.getSelectedIndex() != 0) {
            float[] widthArray = pageTransformer.getWidths();
            float[] heightArray = pageTransformer.getHeights();
            customWidth = widthArray[pageTransformer.getSelectedIndex()];
            customHeight = heightArray[pageTransformer.getSelectedIndex()];
        }
    }


    private void bindClicks() {
        ratioFrameLayout.setOnClickListener(this);
        presetButtonB.setOnClickListener(this);
        presetButtonA.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }


    public RatioFrameLayout getRatioFrameLayout() {
        return ratioFrameLayout;
    }

    private void initViews() {
        ratioFrameLayout = (RatioFrameLayout) findViewById(ViewIds.y8);
        presetButtonB = (ImageView) findViewById(ViewIds.n7);
        presetButtonA = (ImageView) findViewById(ViewIds.bd);
        backButton = (ImageView) findViewById(ViewIds.L5);

        mUnitTv = (TextView) findViewById(ViewIds.Bc);
        mTitleView = (TextView) findViewById(ViewIds.Xc);
        emptyHint = findViewById(ViewIds.Y2);
        EditText widthEdt = (EditText) findViewById(ViewIds.Z2);
        // Keeps customWidth in step with the field and refreshes the preview ratio after each
        // edit.
        widthEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text, or text that is not a whole number such as "12.5", leaves the
                // previous width in place because the parse error is swallowed.
                if (!TextUtils.isEmpty(s)) {
                    try {
                        customWidth = Integer.parseInt(s.toString());
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the latest width and height, whichever field changed last.
                ratioFrameLayout.setRatio(customWidth / customHeight);
            }
        });

        widthEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        EditText heightEdt = (EditText) findViewById(ViewIds.W2);
        heightEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    try {
                        customHeight = Integer.parseInt(s.toString());
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                ratioFrameLayout.setRatio(customWidth / customHeight);
            }
        });

        heightEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        widthEdt.setHint("Width");
        heightEdt.setHint("Height");

        AppCompatSpinner spinnerEdt = (AppCompatSpinner) findViewById(ViewIds.Yc);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, AttrIds.c, ResourceIds2.resLowerM1);
        adapter.setDropDownViewResource(ResourceIds2.resLowerL1);
        spinnerEdt.setAdapter(adapter);
        // Preselects the fourth entry of the spinner's resource array.
        spinnerEdt.setSelection(3);

        mGalleryRecycler = (RecyclerView) findViewById(ViewIds.K8);
        // The shared pageTransformer must already exist here, which is why onCreate creates it
        // before calling initViews.
        final GalleryLayoutManager layoutManager = new GalleryLayoutManager(RecyclerView.HORIZONTAL, this);
        layoutManager.R1(mGalleryRecycler, 0);
        layoutManager.l2(pageTransformer);
        ImageResAdapter adapter1 = new ImageResAdapter(mImageRes);
        adapter1.setOnItemClickListener(new ImageResAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping an item scrolls the gallery to it instead of confirming it.
                mGalleryRecycler.smoothScrollToPosition(position);
            }
        });
        mGalleryRecycler.setAdapter(adapter1);

        // the unit label is hidden while the first (custom) entry is selected
        mGalleryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager.f2() <= 0) {
                    emptyHint.setVisibility(View.VISIBLE);
                    mUnitTv.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.GONE);
                    mUnitTv.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public void setUnitText(String str) {
        this.mUnitTv.setText(str);
    }

    public void setTitleText(String str) {
        this.mTitleView.setText(str);
    }

    /**
     * The back button leaves with an exit animation; the preview and both preset buttons all
     * confirm the current size and open the editor.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
            overridePendingTransition(0, AnimIds.b);
        } else if (v == ratioFrameLayout || v == presetButtonA || v == presetButtonB) {
            // Sets ImageUtil's static isSoundOn flag before the editor starts.
            ImageUtil.isSoundOn = true;
            // Must come before the unit conversion so that a preset's size is what gets converted.
            readCurrentRatio();
            // A "px" label skips conversion. For "cm" the value is multiplied by 10 and for "mm"
            // it is passed as is, so both send cmToPxScaled the length in millimetres: 2 cm and 20
            // mm both pass 20. A label matching none of these leaves the values unchanged.
            if (!mUnitTv.getText().toString().contains("px")) {
                if (mUnitTv.getText().toString().contains("cm")) {
                    customWidth = DisplayUtils.cmToPxScaled(this, customWidth * 10);
                    customHeight = DisplayUtils.cmToPxScaled(this, customHeight * 10);
                } else if (mUnitTv.getText().toString().contains("in")) {
                    customWidth = DisplayUtils.inchToPx(this, customWidth);
                    customHeight = DisplayUtils.inchToPx(this, customHeight);
                } else if (mUnitTv.getText().toString().contains("mm")) {
                    customWidth = DisplayUtils.cmToPxScaled(this, customWidth);
                    customHeight = DisplayUtils.cmToPxScaled(this, customHeight);
                }
            }
            // The editor opens in blank mode with the chosen ratio, description and pixel size;
            // this activity finishes after starting it, so back does not return here.
            Intent intent = new Intent(this, PuzzleActivity.class);
            intent.putExtra("isBlank", true);
            intent.putExtra("ratio", ratio);
            intent.putExtra("flag", flag);
            intent.putExtra("isFromMyDesign", false);
            intent.putExtra("custom_size_width", customWidth);
            intent.putExtra("custom_size_height", customHeight);
            intent.putExtra("isFromCustom", true);
            intent.putExtra("isRecovering", false);
            startActivity(intent);
            overridePendingTransition(AnimIds.a, 0);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(ResourceIds2.resLowerN);
        // On M and later the status bar is recoloured; on older versions the window goes full
        // screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(0xff242732);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // initViews wires the transformer into the gallery and bindClicks needs the views that
        // initViews finds, so these three calls must run in this order.
        this.pageTransformer = new TemplatePageTransformer();
        this.initViews();
        this.bindClicks();
        mTitleView.setText("Custom");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the back button, using the same exit animation, and
        // is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, AnimIds.b);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
