/*
 * Starts a blank canvas editor from either a custom width and height typed in centimetres, inches,
 * millimetres or pixels, or from a fixed list of preset templates. It also previews the first
 * images of the first folder MediaLoader returns as shortcuts into a photo canvas. The typed
 * values, the chosen unit and the template tables all feed the shared ratio, templateName, width
 * and height fields. These are packed into an Intent for PuzzleActivity, with width and height
 * converted to pixels. onCreateView must run before onActivityCreated, which finds every view in
 * the cached rootView, wires all listeners and starts the asynchronous folder load.
 */
package com.telvivo.photolib.collage.editor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.media.MediaLoader;
import app.picker.util.DisplayUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.base.common.ads.BitmapLoader;
import com.telvivo.photolib.AnimIds;
import com.telvivo.photolib.AttrIds;
import com.telvivo.photolib.ResourceIds;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.view.PhotoCanvasActivity;
import com.telvivo.photolib.collage.view.SelectPhotoActivity;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.file.ImageUtil;
import com.image.singleselector.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CanvasSizeFragment extends Fragment {
    /**
     * Width divided by height of the canvas about to open, sent as the "ratio" extra. The confirm
     * path computes it from the typed values and the template path from the table values, both
     * before any unit conversion, so only the proportion matters: 10 × 20 cm and 100 × 200 mm both
     * give 0.5.
     */
    private float ratio;
    /**
     * The confirm handler's limit checks and conversions treat position 0 as cm, 1 as inches, 2 as
     * mm and 3 as pixels; position 3 is selected at startup.
     */
    private AppCompatSpinner unitSpinner;
    private EditText widthInput, heightInput;
    /**
     * Its selected state doubles as the "both fields filled" flag: the text watchers set it, and
     * the confirm handler only launches while it is true.
     */
    private TextView confirmButton;
    private String templateName;
    /**
     * Template clicks, startCustomPuzzle and the confirm handler all write these fields. The
     * confirm handler first reloads them from typedWidth and typedHeight, and after a confirm or
     * template click they hold converted pixel values, not the typed units.
     */
    private float width, height;
    /**
     * Last whole numbers parsed from the two inputs, in whatever unit the spinner shows. They are
     * never converted in place, so the confirm handler can reload width and height from them on
     * every tap.
     */
    private float typedWidth, typedHeight;
    /**
     * Inflated once and reused by onCreateView; onActivityCreated looks up every view from it.
     */
    private View rootView;
    /**
     * Set in onAttach and used for the spinner adapter and the preview bitmap loads.
     */
    private Context context;
    private TextView selectPhotoButton;
    private ImageView image1, image2, image3, image4;
    /**
     * Folder list from the last MediaLoader callback; only its first entry is previewed.
     */
    private ArrayList<Folder> albums;
    /**
     * Folder whose first three images fill image1 to image3. Tile clicks read their paths from it,
     * and while it is null they fall back to startCustomPuzzle.
     */
    private Folder selectedAlbum;

    /**
     * Opens a blank 1080 × 1920 px canvas with ratio 1080 / 1920 = 0.5625. It overwrites the
     * shared width and height fields; the typed values stay in typedWidth and typedHeight.
     */
    private void startCustomPuzzle() {
        try {
            width = 1080f;
            height = 1920f;
            ImageUtil.isSoundOn = true;
            ratio = 1080f / 1920f;
            templateName = "Custom";
            Intent intent = new Intent(getActivity(), PuzzleActivity.class);
            intent.putExtra("isBlank", true);
            intent.putExtra("ratio", ratio);
            intent.putExtra("flag", templateName);
            intent.putExtra("isPro", false);
            intent.putExtra("isFromMyDesign", false);
            intent.putExtra("custom_size_width", width);
            intent.putExtra("custom_size_height", height);
            intent.putExtra("isFromCustom", true);
            intent.putExtra("isRecovering", false);
            // If getActivity() returns null here, the call throws and the empty catch turns it
            // into a no-op. By then the fields above are already overwritten.
            getActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks MediaLoader for the image folders; the callback stores them in albums and previews the
     * first one.
     */
    private void loadPhotos() {
        MediaLoader.loadImageFolders(getContext(), new MediaLoader.ImagesCallback() {
            @Override
            public void onLoaded(ArrayList<Folder> folders) {
                albums = folders;
                // The preview is posted to the main thread because showSelectedPhotos sets
                // ImageView bitmaps. An empty folder list makes get(0) throw, which the catch
                // swallows, leaving the previews as they were.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showSelectedPhotos(albums.get(0));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Plain factory with no arguments; the fragment reads nothing from a Bundle.
     */
    public static CanvasSizeFragment newInstance() {
        return new CanvasSizeFragment();
    }

    /**
     * A repeat call with the folder already shown returns early. selectedAlbum is assigned before
     * any bitmap loads, so if a folder has fewer than three images, the load stops at the first
     * missing index and later calls with that folder do not retry. image4 is not filled here.
     */
    private void showSelectedPhotos(Folder selectedFolder) {
        // A null folder leaves both the previews and selectedAlbum unchanged.
        if (selectedFolder == null) {
            return;
        }

        // Folder.equals decides the early return, so two Folder objects that compare equal count
        // as the same folder.
        if (selectedFolder.equals(selectedAlbum)) {
            return;
        }

        try {

            selectedAlbum = selectedFolder;
            // The bitmaps are set straight from the returned values, so the loading runs on
            // whatever thread calls this method; loadPhotos calls it on the main thread.
            image1.setImageBitmap(BitmapLoader.loadScaledBitmap(context, selectedFolder.getImages().get(0).getPath()));
            image2.setImageBitmap(BitmapLoader.loadScaledBitmap(context, selectedFolder.getImages().get(1).getPath()));
            image3.setImageBitmap(BitmapLoader.loadScaledBitmap(context, selectedFolder.getImages().get(2).getPath()));
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is set. loadPhotos is started only after image1 to
        // image4 are found, because its callback writes into them.
        super.onActivityCreated(savedInstanceState);
        confirmButton = rootView.findViewById(ViewIds.confirmButton);
        // Starts unselected, so a tap before any typing shows the prompt toast instead of
        // launching.
        confirmButton.setSelected(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Hides the keyboard first. If nothing has focus, getCurrentFocus() returns
                    // null and the resulting exception is swallowed, so the rest of the click
                    // still runs.
                    InputMethodManager inputManager =
                            (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(
                                getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                }
                // Selected means both fields had text after the last edit, as the text watchers
                // below set it.
                if (confirmButton.isSelected()) {
                    // Reloads from the typed values on each tap, because an earlier confirm or
                    // template click left width and height holding converted pixels.
                    width = typedWidth;
                    height = typedHeight;

                    // Limits are checked in the typed unit before conversion: 5000 px, 130 cm, 52
                    // in or 1300 mm. A value equal to the limit passes, since each test is
                    // strictly greater. For example, 131 with position 0 shows the cm toast and
                    // returns without launching.
                    if (unitSpinner.getSelectedItemPosition() == 3) {
                        if (width > 5000 || height > 5000) {
                            ToastUtil.makeText(getActivity(), "Value less than 5000px", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (unitSpinner.getSelectedItemPosition() == 0) {
                        if (width > 130 || height > 130) {
                            ToastUtil.makeText(getActivity(), "Value less than 130cm", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (unitSpinner.getSelectedItemPosition() == 1) {
                        if (width > 52 || height > 52) {
                            ToastUtil.makeText(getActivity(), "Value less than 52in", Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (unitSpinner.getSelectedItemPosition() == 2) {
                        if (width > 1300 || height > 1300) {
                            ToastUtil.makeText(getActivity(), "Value less than 1300mm", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    ImageUtil.isSoundOn = true;
                    // The ratio uses the typed values before conversion. A typed width or
                    // height of 0 is rejected here before the division.
                    if (width == 0 || height == 0) {
                        ToastUtil.makeText(getActivity(), "Please enter the width and height value", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ratio = width / height;
                    templateName = "Custom";
                    // Conversion runs only after ratio is fixed, so ratio keeps the typed
                    // proportion. Pixels pass through as typed. Centimetres are multiplied by 10
                    // and fed to the mm helper, so 8 cm goes through mmToPxScaled as 80 mm.
                    if (unitSpinner.getSelectedItemPosition() != 3) {
                        if (unitSpinner.getSelectedItemPosition() == 0) {
                            //CM
                            width = DisplayUtils.mmToPxScaled(getActivity(), width * 10f);
                            height = DisplayUtils.mmToPxScaled(getActivity(), height * 10f);
                        } else if (unitSpinner.getSelectedItemPosition() == 1) {
                            //INCH
                            width = DisplayUtils.inchToPx(getActivity(), width);
                            height = DisplayUtils.inchToPx(getActivity(), height);
                        } else if (unitSpinner.getSelectedItemPosition() == 2) {
                            //MM
                            width = DisplayUtils.mmToPxScaled(getActivity(), width);
                            height = DisplayUtils.mmToPxScaled(getActivity(), height);
                        }
                    }

                    // Sends the same extras as startCustomPuzzle, here with the converted width
                    // and height and the typed ratio.
                    Intent intent = new Intent(getActivity(), PuzzleActivity.class);
                    intent.putExtra("isBlank", true);
                    intent.putExtra("ratio", ratio);
                    intent.putExtra("flag", templateName);
                    intent.putExtra("isPro", false);
                    intent.putExtra("isFromMyDesign", false);
                    intent.putExtra("custom_size_width", width);
                    intent.putExtra("custom_size_height", height);
                    intent.putExtra("isFromCustom", true);
                    intent.putExtra("isRecovering", false);
                    getActivity().startActivity(intent);
                } else
                    ToastUtil.makeText(getActivity(), "Please enter the width and height value", Toast.LENGTH_LONG).show();
            }
        });

        // Both inputs carry matching watchers. onTextChanged parses the text into the typed value,
        // and afterTextChanged recomputes the button state from both fields, so editing either
        // field can enable or disable confirm.
        widthInput = rootView.findViewById(ViewIds.widthInput);
        widthInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Checks both inputs, not just this one, so clearing width disables confirm even
                // when height is filled.
                if (TextUtils.isEmpty(widthInput.getText()) || TextUtils.isEmpty(heightInput.getText())) {
                    confirmButton.setBackgroundResource(ResourceIds.confirmDisabledBackground);
                    // The grey text and disabled background mirror the unselected state. The
                    // button stays clickable and shows a toast instead of launching.
                    confirmButton.setTextColor(0xFFa0a0a0);
                    confirmButton.setSelected(false);
                } else {
                    confirmButton.setBackgroundResource(ResourceIds.confirmEnabledBackground);
                    confirmButton.setTextColor(Color.WHITE);
                    confirmButton.setSelected(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s))
                    return;
                try {
                    // parseInt accepts only whole numbers. Text such as "8.5", or a value beyond
                    // the int range, throws here, and the exception is swallowed, so typedWidth keeps
                    // its previous value. Clearing the field also returns early without resetting
                    // typedWidth, but afterTextChanged then unselects the confirm button.
                    typedWidth = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }
            }
        });

        widthInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        heightInput = rootView.findViewById(ViewIds.heightInput);
        heightInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(widthInput.getText()) || TextUtils.isEmpty(heightInput.getText())) {
                    confirmButton.setBackgroundResource(ResourceIds.confirmDisabledBackground);
                    confirmButton.setTextColor(0xFFa0a0a0);
                    confirmButton.setSelected(false);
                } else {
                    confirmButton.setBackgroundResource(ResourceIds.confirmEnabledBackground);
                    confirmButton.setTextColor(Color.WHITE);
                    confirmButton.setSelected(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s))
                    return;
                try {
                    // Same parsing rules as the width field: whole numbers only, and a failed
                    // parse keeps the previous typedHeight.
                    typedHeight = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }
            }
        });

        heightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        widthInput.setHint("Width");
        heightInput.setHint("Height");
        unitSpinner = rootView.findViewById(ViewIds.unitSpinner);
        // The unit names come from a resource array. The confirm handler treats positions 0 to 3
        // as cm, inches, mm and px, so the array has to list them in that order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, AttrIds.sizeUnits, ResourceIds2.spinnerItem);
        adapter.setDropDownViewResource(ResourceIds2.spinnerDropdownItem);
        unitSpinner.setAdapter(adapter);
        // Defaults the unit to pixels.
        unitSpinner.setSelection(3);
        // The dropdown offsets are given in dp and converted to pixels.
        unitSpinner.setDropDownHorizontalOffset(DensityUtil.dpToPx(6.0F));
        unitSpinner.setDropDownVerticalOffset(DensityUtil.dpToPx(8.0F));
        // Vertical list of the preset templates, backed by the parallel arrays below.
        RecyclerView recyclerView = rootView.findViewById(ViewIds.templateList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(new TemplateAdapter());

        selectPhotoButton = rootView.findViewById(ViewIds.selectPhotoButton);
        image1 = rootView.findViewById(ViewIds.image1);
        image2 = rootView.findViewById(ViewIds.image2);
        image3 = rootView.findViewById(ViewIds.image3);
        image4 = rootView.findViewById(ViewIds.image4);

        loadPhotos();

        // This button and image4 both open SelectPhotoActivity with the same enter animation.
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimIds.enterAnim, 0);
                } catch (Exception e) {
                }
            }
        });
        // The three preview tiles open PhotoCanvasActivity on the image at the matching index of
        // selectedAlbum. If no album is loaded yet, or it has too few images, the lookup throws
        // and the catch opens a blank 1080 × 1920 canvas through startCustomPuzzle instead.
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), PhotoCanvasActivity.class);
                    intent.putExtra("filePath", selectedAlbum.getImages().get(0).getPath());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimIds.enterAnim, 0);
                } catch (Exception e) {
                    startCustomPuzzle();
                }
            }
        });

        // Index 1, with the same fallback as image1.
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), PhotoCanvasActivity.class);
                    intent.putExtra("filePath", selectedAlbum.getImages().get(1).getPath());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimIds.enterAnim, 0);
                } catch (Exception e) {
                    startCustomPuzzle();
                }
            }
        });

        // Index 2, with the same fallback as image1.
        image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), PhotoCanvasActivity.class);
                    intent.putExtra("filePath", selectedAlbum.getImages().get(2).getPath());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimIds.enterAnim, 0);
                } catch (Exception e) {
                    startCustomPuzzle();
                }
            }
        });

        // Unlike the other tiles, image4 gets no preview bitmap and has no canvas fallback; a
        // failure to start the activity is simply ignored.
        image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), SelectPhotoActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimIds.enterAnim, 0);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the spinner adapter and the bitmap loader, which run later in onActivityCreated
        // and in the folder callback.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the first inflated view and returns it on later calls, so the same view objects
        // and their contents are reused when the fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceIds2.fragmentCanvasSize, container, false);
        }
        return rootView;
    }

    /**
     * Holds the thumbnail, title and size label views of one template row.
     */
    private class TemplateHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView title, sizeLabel;

        public TemplateHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.templateThumbnail);
            title = itemView.findViewById(ViewIds.templateTitle);
            sizeLabel = itemView.findViewById(ViewIds.templateSize);
        }
    }

    /**
     * Display names of the presets, 29 entries. templateNames, templateIcons, templateSizeLabels,
     * templateWidths and templateHeights are parallel arrays. getItemCount uses this array's
     * length and onBindViewHolder reads every array at the same position, so an entry added or
     * removed in one must be added or removed at the same index in all five.
     */
    private String[] templateNames = {
            "Instagram Story(9:16)",
            "Instagram Post(1:1)",
            "Facebook Cover",
            "Facebook AD",
            "Facebook Post",
            "WhatsApp Story(9:16)",
            "Pinterest Pin(2:3)",
            "Blog Graphic(2:3)",
            "Blog Banner(16:9)",
            "Youtube Thumbnail(16:9)",
            "Collage(9:16)",
            "Twitter Header(3:1)",
            "Twitter Post(2:1)",
            "Business Card",
            "Invitation",
            "Certificate",
            "Bookmark(1:3)",
            "Menu",
            "LinkedIn Banner(4:1)",
            "Logo(1:1)",
            "Flyer",
            "Resume",
            "Poster",
            "Wallpaper(9:16)",
            "App Logo(1:1)",
            "Feature Banner",
            "App Poster(9:16)",
            "App Poster(16:9)",
            "App Poster"
    };

    /**
     * Thumbnail for each template, in templateNames order.
     */
    private int[] templateIcons = {
            ResourceIds.instagramStoryIcon,
            ResourceIds.instagramPostIcon,
            ResourceIds.facebookCoverIcon,
            ResourceIds.facebookAdIcon,
            ResourceIds.facebookPostIcon,
            ResourceIds.whatsappStoryIcon,
            ResourceIds.pinterestPinIcon,
            ResourceIds.blogGraphicIcon,
            ResourceIds.blogBannerIcon,
            ResourceIds.youtubeThumbnailIcon,
            ResourceIds.collageIcon,
            ResourceIds.twitterHeaderIcon,
            ResourceIds.twitterPostIcon,
            ResourceIds.businessCardIcon,
            ResourceIds.invitationIcon,
            ResourceIds.certificateIcon,
            ResourceIds.bookmarkIcon,
            ResourceIds.menuIcon,
            ResourceIds.linkedinBannerIcon,
            ResourceIds.logoIcon,
            ResourceIds.flyerIcon,
            ResourceIds.resumeIcon, ResourceIds.posterIcon, ResourceIds.wallpaperIcon, ResourceIds.appLogoIcon, ResourceIds.featureBannerIcon, ResourceIds.appPoster916Icon, ResourceIds.appPoster169Icon, ResourceIds.appPosterIcon,
    };

    /**
     * Text shown under each title. The click handler also picks the unit conversion from this
     * text: a label containing "px" is used as is; otherwise "cm", "in" and "mm" are tested in
     * that order.
     */
    private String[] templateSizeLabels = {
            "1080 px × 1920 px",
            "1080 px × 1080 px",
            "1640 px × 924 px",
            "1200 px × 628 px",
            "1080 px × 905 px",
            "1080 px × 1920 px",
            "1000 px × 1500 px",
            "800 px × 1200 px",
            "2240 px × 1260 px",
            "1280 px × 720 px",
            "1080 px × 1920 px",
            "1500 px × 500 px",
            "1024px × 512px",
            "8.5 cm × 5 cm",
            "1429 px × 2000 px",
            "29.7 cm × 21 cm",
            "2 in × 6 in",
            "21 cm × 29.7 cm",
            "1584 px × 396 px",
            "500 px × 500 px",
            "210 mm × 297 mm",
            "21 cm × 29.7 cm",
            "42 cm × 59.4 cm",
            "1080 px × 1920 px",
            "512 px × 512 px",
            "1024 px × 500 px",
            "1080 px × 1920 px",
            "1920 px × 1080 px",
            "2160 px × 1920 px"
    };

    /**
     * Width of each template in the unit its label names, either pixels or a physical unit. The
     * ratio is taken from these values before any conversion.
     */
    private float[] templateWidths = {
            1080f,
            1080f,
            1640f,
            1200f,
            1080f,
            1080f,
            1000f,
            800f,
            2240f,
            1280f,
            1080f,
            1500f,
            1024f,
            8.5f,
            1429f,
            29.7f,
            5.08f,
            21f,
            1584f,
            500f,
            210f,
            21f,
            42,
            1080f,
            512f,
            1024f,
            1080f,
            1920f,
            2160f
    };

    /**
     * Heights in the same units as templateWidths at the same index. None is zero, so the ratio
     * division in the click handler is always defined.
     */
    private float[] templateHeights = {
            1920f,
            1080f,
            924f,
            628f,
            905f,
            1920f,
            1500f,
            1200f,
            1260f,
            720f,
            1920f,
            500f,
            512f,
            5f,
            2000f,
            21f,
            15.24f,
            29.7f,
            396f,
            500f,
            297f,
            29.7f,
            59.4f,
            1920f,
            512f,
            500f,
            1920f,
            1080f,
            1920f
    };

    /**
     * Binds one row per template. On click it sets the fragment's ratio, templateName, width and
     * height fields from the tables, then either opens the editor or broadcasts the choice.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {

        @NonNull
        @Override
        public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(ResourceIds2.itemTemplate, parent, false);
            return new TemplateHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final TemplateHolder holder, final int position) {
            holder.thumbnail.setImageResource(templateIcons[position]);
            holder.title.setText(templateNames[position]);
            holder.sizeLabel.setText(templateSizeLabels[position]);
            // A fresh listener is attached on each bind and captures the bound position, so a row
            // always acts on the template it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageUtil.isSoundOn = true;
                    // For example, position 13 has 8.5 by 5, giving a ratio of 1.7. As in the
                    // confirm path, the ratio is computed before the pixel conversion below.
                    ratio = templateWidths[position] / templateHeights[position];
                    templateName = templateNames[position];
                    // Strips the bracketed ratio from the listed names before they become the
                    // flag. "App Logo(1:1)" and the two bracketed "App Poster" names are not in
                    // this chain and keep their brackets, which is the form the lowercase switch
                    // cases below match.
                    if (templateName.equals("Instagram Story(9:16)"))
                        templateName = "Instagram Story";
                    else if (templateName.equals("Instagram Post(1:1)"))
                        templateName = "Instagram Post";
                    else if (templateName.equals("WhatsApp Story(9:16)"))
                        templateName = "WhatsApp Story";
                    else if (templateName.equals("Pinterest Pin(2:3)"))
                        templateName = "Pinterest Pin";
                    else if (templateName.equals("Blog Graphic(2:3)"))
                        templateName = "Blog Graphic";
                    else if (templateName.equals("Blog Banner(16:9)"))
                        templateName = "Blog Banner";
                    else if (templateName.equals("Youtube Thumbnail(16:9)"))
                        templateName = "Youtube Thumbnail";
                    else if (templateName.equals("Collage(9:16)"))
                        templateName = "Collage";
                    else if (templateName.equals("Twitter Header(3:1)"))
                        templateName = "Twitter Header";
                    else if (templateName.equals("Twitter Post(2:1)"))
                        templateName = "Twitter Post";
                    else if (templateName.equals("Bookmark(1:3)"))
                        templateName = "Bookmark";
                    else if (templateName.equals("LinkedIn Banner(4:1)"))
                        templateName = "LinkedIn Banner";
                    else if (templateName.equals("Logo(1:1)"))
                        templateName = "Logo";
                    else if (templateName.equals("Wallpaper(9:16)"))
                        templateName = "Wallpaper";

                    width = templateWidths[position];
                    height = templateHeights[position];

                    // The unit comes from the label text. "8.5 cm × 5 cm" has no "px" and contains
                    // "cm", so 8.5 and 5 become 85 mm and 50 mm before mmToPxScaled. "210 mm × 297
                    // mm" contains neither "cm" nor "in", so it reaches the mm branch with 210 and
                    // 297 unchanged. "1024px × 512px" contains "px" and passes through.
                    if (!holder.sizeLabel.getText().toString().contains("px")) {
                        if (holder.sizeLabel.getText().toString().contains("cm")) {
                            width = DisplayUtils.mmToPxScaled(getActivity(), width * 10);
                            height = DisplayUtils.mmToPxScaled(getActivity(), height * 10);
                        } else if (holder.sizeLabel.getText().toString().contains("in")) {
                            width = DisplayUtils.inchToPx(getActivity(), width);
                            height = DisplayUtils.inchToPx(getActivity(), height);
                        } else if (holder.sizeLabel.getText().toString().contains("mm")) {
                            width = DisplayUtils.mmToPxScaled(getActivity(), width);
                            height = DisplayUtils.mmToPxScaled(getActivity(), height);
                        }
                    }

                    // Each of the five app-asset templates resets the shared ImageUtil path lists,
                    // sets isDone, and seeds its own folder under the external files directory
                    // with a multi_1.jpg and multi_1.json. Any other template sets isDone to
                    // false.
                    switch (templateName.toLowerCase(Locale.ENGLISH)) {
                        case "app logo(1:1)":
                            ImageUtil.isDone = true;
                            ImageUtil.recentPaths.clear();
                            ImageUtil.selectedPaths.clear();
                            // Each case uses its own folder name, so the five templates never
                            // overwrite each other's seeded files. An existing folder is emptied
                            // first, so only the freshly copied pair remains in it.
                            File folder = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "1703648209900");
                            if (!folder.exists())
                                folder.mkdirs();
                            else
                                FileUtil.clearDirectory(folder.getAbsolutePath());
                            String recentPath = folder.getAbsolutePath() + File.separator + "multi_1.jpg";
                            String selectedPath = folder.getAbsolutePath() + File.separator + "multi_1.json";
                            // Copies the source image and its JSON sibling from the root of the
                            // external files directory into the folder.
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_logo.jpg",
                                    recentPath);
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_logo.json",
                                    selectedPath);
                            // After the clears above, each list holds exactly the one path added
                            // here.
                            ImageUtil.recentPaths.add(recentPath);
                            ImageUtil.selectedPaths.add(selectedPath);
                            break;

                        // Same steps as the app logo case, with its own folder and the
                        // feature_banner sources.
                        case "feature banner":
                            ImageUtil.isDone = true;
                            ImageUtil.recentPaths.clear();
                            ImageUtil.selectedPaths.clear();
                            File folder2 = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "1703648209901");
                            if (!folder2.exists())
                                folder2.mkdirs();
                            else
                                FileUtil.clearDirectory(folder2.getAbsolutePath());
                            String recentPath2 = folder2.getAbsolutePath() + File.separator + "multi_1.jpg";
                            String selectedPath2 = folder2.getAbsolutePath() + File.separator + "multi_1.json";
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "feature_banner.jpg",
                                    recentPath2);
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "feature_banner.json",
                                    selectedPath2);
                            ImageUtil.recentPaths.add(recentPath2);
                            ImageUtil.selectedPaths.add(selectedPath2);
                            break;
                        // Same steps, with its own folder and the app_poster_9_16 sources.
                        case "app poster(9:16)":
                            ImageUtil.isDone = true;
                            ImageUtil.recentPaths.clear();
                            ImageUtil.selectedPaths.clear();
                            File folder3 = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "1703648209902");
                            if (!folder3.exists())
                                folder3.mkdirs();
                            else
                                FileUtil.clearDirectory(folder3.getAbsolutePath());
                            String recentPath3 = folder3.getAbsolutePath() + File.separator + "multi_1.jpg";
                            String selectedPath3 = folder3.getAbsolutePath() + File.separator + "multi_1.json";
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_9_16.jpg",
                                    recentPath3);
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_9_16.json",
                                    selectedPath3);
                            ImageUtil.recentPaths.add(recentPath3);
                            ImageUtil.selectedPaths.add(selectedPath3);
                            break;
                        // Same steps, with its own folder and the app_poster_16_9 sources.
                        case "app poster(16:9)":
                            ImageUtil.isDone = true;
                            ImageUtil.recentPaths.clear();
                            ImageUtil.selectedPaths.clear();
                            File folder4 = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "1703648209903");
                            if (!folder4.exists())
                                folder4.mkdirs();
                            else
                                FileUtil.clearDirectory(folder4.getAbsolutePath());
                            String recentPath4 = folder4.getAbsolutePath() + File.separator + "multi_1.jpg";
                            String selectedPath4 = folder4.getAbsolutePath() + File.separator + "multi_1.json";
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_16_9.jpg",
                                    recentPath4);
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster_16_9.json",
                                    selectedPath4);
                            ImageUtil.recentPaths.add(recentPath4);
                            ImageUtil.selectedPaths.add(selectedPath4);
                            break;
                        // Same steps, with its own folder and the app_poster sources.
                        case "app poster":
                            ImageUtil.isDone = true;
                            ImageUtil.recentPaths.clear();
                            ImageUtil.selectedPaths.clear();
                            File folder5 = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "1703648209904");
                            if (!folder5.exists())
                                folder5.mkdirs();
                            else
                                FileUtil.clearDirectory(folder5.getAbsolutePath());
                            String recentPath5 = folder5.getAbsolutePath() + File.separator + "multi_1.jpg";
                            String selectedPath5 = folder5.getAbsolutePath() + File.separator + "multi_1.json";
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster.jpg",
                                    recentPath5);
                            FileUtil.copyFile(getActivity().getExternalFilesDir(null).getAbsolutePath() + File.separator + "app_poster.json",
                                    selectedPath5);
                            ImageUtil.recentPaths.add(recentPath5);
                            ImageUtil.selectedPaths.add(selectedPath5);
                            break;
                        default:
                            // Other templates clear isDone but leave recentPaths and selectedPaths
                            // as the last app-asset click left them.
                            ImageUtil.isDone = false;
                            break;
                    }

                    // Repeats the five switch names. These open PuzzleActivity directly with the
                    // converted size, right after the switch has seeded their files.
                    if (templateName.toLowerCase(Locale.ENGLISH).equals("app logo(1:1)")
                            || templateName.toLowerCase(Locale.ENGLISH).equals("feature banner")
                            || templateName.toLowerCase(Locale.ENGLISH).equals("app poster(9:16)")
                            || templateName.toLowerCase(Locale.ENGLISH).equals("app poster(16:9)")
                            || templateName.toLowerCase(Locale.ENGLISH).equals("app poster")
                    ) {
                        Intent intent = new Intent(getActivity(), PuzzleActivity.class);
                        intent.putExtra("isBlank", true);
                        intent.putExtra("ratio", ratio);
                        intent.putExtra("flag", templateName);
                        intent.putExtra("isFromMyDesign", false);
                        intent.putExtra("custom_size_width", width);
                        intent.putExtra("custom_size_height", height);
                        intent.putExtra("isFromCustom", true);
                        intent.putExtra("isRecovering", false);
                        getActivity().startActivity(intent);
                    } else {
                        // Other templates are announced with a "go_to_show_template" broadcast
                        // that carries only the stripped name. setPackage limits delivery to
                        // receivers in this app. The width, height and ratio computed above are
                        // not sent with it.
                        Intent intent = new Intent("go_to_show_template");
                        intent.putExtra("flag", templateName);
                        intent.setPackage(getActivity().getPackageName());
                        getActivity().sendBroadcast(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows templateNames, so the other four arrays must be at least this
            // long.
            return templateNames.length;
        }
    }
}
