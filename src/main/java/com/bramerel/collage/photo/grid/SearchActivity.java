/*
 * Search screen that matches a typed or tapped tag against the template tags passed in by the
 * caller and shows the matching templates in a two-column grid. The caller hands over SearchBean
 * entries, each with a semicolon-separated tag string and an index into the Home Templates array.
 * Outside grasp mode, onCreate collects all tags for prefix suggestions as the user types.
 * performSearch clears five parallel result lists on the main thread and starts a worker thread.
 * There, searchTemplates reads the local templates JSON, picks the matching entries and posts the
 * filled lists and the grid refresh back to the main thread. Tapping a result opens PuzzleActivity
 * for that template, or NewPayActivity for a pro template when no purchase or subscription is
 * recorded.
 */
package com.bramerel.collage.photo.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.base.common.loading.RotateLoading;
import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.util.AppSettings;
import com.common.code.util.FileTextUtils;
import com.common.code.util.FragmentUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.bramerel.collage.photo.grid.adapter.SearchTipAdapter;
import com.bramerel.collage.photo.grid.adapter.TagSuggestionAdapter;
import com.bramerel.collage.photo.grid.adapter.TemplateAdapter;
import com.bramerel.collage.photo.grid.bean.SearchBean;
import com.telvivo.photolib.CustomStaggeredGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import poster.maker.art.design.R;

public class SearchActivity extends FragmentActivity implements View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, TagSuggestionAdapter.OnTagClickListener, SearchTipAdapter.OnSearchTipClickListener {
    /**
     * Read from the isGraspTag extra. When true, tag taps are returned to the caller instead of
     * searching, and no tag set is built.
     */
    private boolean isGraspMode;
    /**
     * Supplied by the caller; each entry pairs a semicolon-separated tag string with
     * templateIndex, an index into the Home Templates array.
     */
    private ArrayList<SearchBean> searchBeans;
    private EditText searchEditText;
    private ArrayList<String> suggestions;
    private ImageView clearButton;
    private RecyclerView suggestionList;
    private TemplateAdapter resultAdapter;
    /**
     * Five parallel lists where index i of each describes the same result. searchTemplates fills
     * them together so their sizes stay equal, and the grid's adapter is built over three of them.
     */
    private ArrayList<String> previewUrls = new ArrayList<>();
    private ArrayList<Boolean> proFlags = new ArrayList<>();
    private ArrayList<Boolean> videoFlags = new ArrayList<>();
    private ArrayList<Float> viewRatios = new ArrayList<>();
    private ArrayList<Integer> templatePositions = new ArrayList<>();
    private RecyclerView resultsList;
    private SearchTipAdapter tipsAdapter;
    private RecyclerView tipsList;
    private RotateLoading loadingView;
    private View noResultView;
    /**
     * Built in onCreate only outside grasp mode, from every bean's split tags; afterTextChanged
     * searches it for prefix matches.
     */
    private HashSet<String> allTags;

    private void openPuzzle(int position, boolean isPro, boolean isVideo, String previewUrl, float ratio) {
        // Free templates, or any template once is_pay_success or is_sub_success is stored, open
        // PuzzleActivity and close search. Otherwise NewPayActivity opens on top and search stays
        // open.
        if (!isPro || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pay_success", false)
                || PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_sub_success", false)) {

            Intent intent = new Intent(this, PuzzleActivity.class);
            intent.putExtra("previewImage_url", previewUrl);
            intent.putExtra("ratio", ratio);
            intent.putExtra("flag", "Home Templates");
            intent.putExtra("isFromMyDesign", false);
            // PuzzleActivity receives a 1-based position: template index 0 in Home Templates is
            // sent as 1.
            intent.putExtra("position", (position + 1));
            intent.putExtra("isRecovering", false);
            intent.putExtra("isVideo", isVideo);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, 0);
            finish();
        } else {
            startActivity(new Intent(SearchActivity.this, NewPayActivity.class));
            overridePendingTransition(R.anim.activity_in, 0);
        }
    }

    private void onResultClick(int position, boolean isPro, boolean isVideo) {
        // position is the row in the result grid; templatePositions maps it back to the template's
        // index in Home Templates, e.g. row 0 may be template 12.
        openPuzzle(this.templatePositions.get(position), isPro, isVideo, this.previewUrls.get(position), this.viewRatios.get(position));
    }

    private void showNoResult() {
        this.noResultView.setVisibility(View.VISIBLE);
    }

    private void showConfigError() {
        new androidx.appcompat.app.AlertDialog.Builder(this).setMessage("No configuration file, \nplease check the network setting and restart app").create().show();
    }

    /**
     * Reached only through main-looper posts from searchTemplates. On success it runs after the
     * list swap posted before it, so the refresh shows the new lists.
     */
    private void finishLoading() {
        this.loadingView.stop();
        this.resultAdapter.notifyDataSetChanged();
    }

    private void searchTemplates(String keyword) {
        try {
            String json;
            if (AppSettings.mode == 4 || AppSettings.mode == 5) {
                json = FileTextUtils.readText(getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "test_templates.json");
            } else {
                json = FileTextUtils.readText(getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "templates.json");
            }
            JsonParser jsonParser = new JsonParser();
            // An empty file or a JSON null posts the configuration error dialog and leaves the
            // result lists empty; finishLoading still runs below.
            if (json.length() <= 0 || (jsonParser.parse(json) instanceof JsonNull)) {
                this.resultAdapter.setLocalMode(true);
                new Handler(Looper.getMainLooper()).post(() -> showConfigError());
            } else {
                JsonArray templateArray = jsonParser.parse(json).getAsJsonObject().getAsJsonObject("Home Templates").getAsJsonArray("templates");
                // Only the keyword is lowercased, and contains() matches it as a substring of the
                // bean's whole tag string. For example, keyword "Art" becomes "art" and also hits
                // "party;birthday".
                String tag = keyword.toLowerCase();
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<Boolean> pros = new ArrayList<>();
                ArrayList<Boolean> videos = new ArrayList<>();
                ArrayList<Float> ratios = new ArrayList<>();
                ArrayList<Integer> positions = new ArrayList<>();
                for (SearchBean bean : this.searchBeans) {
                    if (bean.tags.contains(tag)) {
                        // templateIndex selects the entry in Home Templates and is also the value
                        // the result row maps back to in templatePositions.
                        JsonObject template = templateArray.get(bean.templateIndex).getAsJsonObject();
                        urls.add(template.get("previewImage-url").getAsString());
                        // With a purchase or subscription stored, every result is recorded as
                        // non-pro, so openPuzzle goes straight to PuzzleActivity for it.
                        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_pay_success", false)
                                && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_sub_success", false)) {
                            pros.add(template.get("isPro").getAsBoolean());
                        } else {
                            pros.add(false);
                        }
                        videos.add(template.get("isVideo").getAsBoolean());
                        // Aspect ratio as width over height, e.g. viewWidth 1080 and viewHeight
                        // 1920 give 0.5625, later sent to PuzzleActivity as "ratio".
                        ratios.add((float) (template.get("viewWidth").getAsDouble() / template.get("viewHeight").getAsDouble()));
                        positions.add(bean.templateIndex);
                    }
                }
                // With no match the empty view is posted, but the empty list swap and
                // finishLoading are still posted after it.
                if (urls.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(() -> showNoResult());
                }
                this.resultAdapter.setLocalMode(false);
                // The adapter was built over these same list objects in onCreate, so they are
                // replaced only on the main thread. This post is queued before finishLoading,
                // which then refreshes the grid.
                new Handler(Looper.getMainLooper()).post(() -> {
                    this.previewUrls.clear();
                    this.proFlags.clear();
                    this.videoFlags.clear();
                    this.viewRatios.clear();
                    this.templatePositions.clear();
                    this.previewUrls.addAll(urls);
                    this.proFlags.addAll(pros);
                    this.videoFlags.addAll(videos);
                    this.viewRatios.addAll(ratios);
                    this.templatePositions.addAll(positions);
                });
            }
            // Skipped if anything above throws. The catch below then stops the loading and shows
            // the empty result.
            new Handler(Looper.getMainLooper()).post(() -> finishLoading());
        } catch (Exception | OutOfMemoryError e) {
            new Handler(Looper.getMainLooper()).post(() -> {
                finishLoading();
                showNoResult();
            });
        }

    }

    /**
     * Clears the result lists on the main thread before the worker starts, so the new
     * search starts from empty lists.
     */
    private void performSearch(String keyword) {
        // Hides the keyboard, the empty view and both tag lists, so only the spinner and the
        // results grid remain while the search runs.
        this.loadingView.start();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
        this.noResultView.setVisibility(View.GONE);
        this.tipsList.setVisibility(View.GONE);
        this.suggestionList.setVisibility(View.GONE);
        this.previewUrls.clear();
        this.proFlags.clear();
        this.videoFlags.clear();
        this.viewRatios.clear();
        this.templatePositions.clear();
        // Notifying now shows the emptied grid before the worker's results arrive.
        this.resultAdapter.notifyDataSetChanged();
        // searchTemplates reads and parses the templates file, so it runs off the main thread and
        // posts its view updates back.
        new Thread(() -> searchTemplates(keyword)).start();
    }

    public void afterTextChanged(Editable s) {
        // Suggestions are known tags starting with the text exactly as typed, so "bi" offers
        // "birthday" and "bird" but not "Birthday". The HashSet drops duplicates and leaves the
        // order unspecified.
        if (s.length() > 0) {
            HashSet<String> matchedTags = new HashSet<>();
            for (String tag : this.allTags) {
                if (tag.startsWith(s.toString())) {
                    matchedTags.add(tag);
                }
            }
            this.suggestions.clear();
            this.suggestions.addAll(matchedTags);
            this.tipsAdapter.notifyDataSetChanged();
            ((View) this.clearButton.getParent()).setVisibility(View.VISIBLE);
            return;
        }
        this.suggestions.clear();
        this.tipsAdapter.notifyDataSetChanged();
        ((View) this.clearButton.getParent()).setVisibility(View.GONE);
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTagClick(String tag) {
        // In grasp mode the tapped tag goes back to the caller as the "tag" extra with result code
        // 886, and no search runs.
        if (this.isGraspMode) {
            Intent intent = new Intent();
            intent.putExtra("tag", tag);
            setResult(886, intent);
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return;
        }
        // setText triggers afterTextChanged, which refills the tips; performSearch then hides that
        // list, and setSelection puts the cursor after the tag.
        this.searchEditText.setText(tag);
        this.searchEditText.setSelection(tag.length());
        performSearch(tag);
    }

    @Override
    public void onSearchTipClick(String tip) {
        this.searchEditText.setText(tip);
        this.searchEditText.setSelection(tip.length());
        performSearch(tip);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.back_to_main_activity || v.getId() == R.id.search_back_home) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
        } else if (v.getId() == R.id.search_clear) {
            // Clearing the text triggers afterTextChanged, which empties the tips and hides the
            // clear button's container.
            this.searchEditText.setText("");
            this.suggestionList.setVisibility(View.VISIBLE);
            this.noResultView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.search_edit_text) {
            this.tipsList.setVisibility(View.VISIBLE);
            this.suggestionList.setVisibility(View.VISIBLE);
            this.noResultView.setVisibility(View.GONE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_search);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // From API 23 the status bar is white (-1 is opaque white as an ARGB int) with
                // dark icons. Older versions go fullscreen, and the top bar loses its padding
                // below.
                getWindow().setStatusBarColor(-1);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            View statusBarSpace = findViewById(R.id.search_top_bar);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                statusBarSpace.setPadding(0, 0, 0, 0);
            }
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.isGraspMode = extras.getBoolean("isGraspTag", false);
                // Without extras, searchBeans stays null. Outside grasp mode the tag loop below
                // then throws, and the catch finishes the activity with the error toast.
                this.searchBeans = extras.getParcelableArrayList("searchBeans");
            }
            if (this.isGraspMode) {
                statusBarSpace.setVisibility(View.GONE);
            } else {
                this.allTags = new HashSet<>();
                for (SearchBean bean : this.searchBeans) {
                    // Each bean's string is split on ';' and merged into one set, e.g.
                    // "love;wedding" and "wedding;party" give {love, wedding, party}.
                    String[] tags = bean.tags.split(";");
                    this.allTags.addAll(Arrays.asList(tags));
                }
            }

            findViewById(R.id.back_to_main_activity).setOnClickListener(this);
            findViewById(R.id.search_back_home).setOnClickListener(this);
            this.noResultView = findViewById(R.id.search_no_result_container);
            this.clearButton = findViewById(R.id.search_clear);
            this.clearButton.setOnClickListener(this);
            this.searchEditText = findViewById(R.id.search_edit_text);
            this.searchEditText.setOnClickListener(this);
            this.searchEditText.setOnEditorActionListener(this);
            this.searchEditText.addTextChangedListener(this);
            this.suggestionList = findViewById(R.id.category_suggestion_list);
            this.suggestionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            TagSuggestionAdapter tagsAdapter = new TagSuggestionAdapter(this);
            tagsAdapter.setOnTagClickListener(this);
            this.suggestionList.setAdapter(tagsAdapter);
            this.resultsList = findViewById(R.id.search_results);
            CustomStaggeredGridLayoutManager layoutManager = new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            this.resultsList.setLayoutManager(layoutManager);
            if (this.resultAdapter == null) {
                // The adapter is created over the same lists that searchTemplates later refills,
                // so each search reuses it and only needs a notify.
                this.resultAdapter = new TemplateAdapter(this, this.previewUrls, this.proFlags, this.videoFlags);
            }
            this.resultsList.setAdapter(this.resultAdapter);
            this.resultAdapter.setOnItemClickListener((pos, isPro, isVideo) -> onResultClick(pos, isPro, isVideo));
            this.tipsList = findViewById(R.id.search_tips_list);
            this.tipsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            this.suggestions = new ArrayList<>();
            this.tipsAdapter = new SearchTipAdapter(this, this.suggestions);
            this.tipsList.setAdapter(this.tipsAdapter);
            this.tipsAdapter.setOnSearchTipClickListener(this);
            this.loadingView = findViewById(R.id.search_loading);
        } catch (Exception e) {
            finish();
            ToastUtils2.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (!FragmentUtil.checkReady(this)) {
                FragmentUtil.prepare(this);
            }
        } catch (Exception e) {

        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any editor action on the search field runs the search, not only the search key, and
        // returning true consumes the event.
        if (v.equals(this.searchEditText)) {
            performSearch(v.getText().toString());
        }
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the exit animation instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume() {
        super.onResume();
        // resultsList stays null when onCreate failed before reaching it, hence the check.
        if (this.resultsList != null) {
            this.resultsList.requestLayout();
        }
    }
}
