/*
 * Shows a two-column grid of poster templates read from frame_templates.json in the app's external
 * templateJson directory, filtered by a theme tab or a search tag. On setup, checkTemplateVersion
 * compares the local file's config_version with a version text fetched over HTTP. It then either
 * parses the local file or calls downloadTemplates, which fetches a zip, hands it to
 * TemplateCopier and parses the resulting JSON on the main thread. parseTemplates, onTabSelected
 * and the search listener each clear and refill the templates list and then notify
 * templateAdapter. A scroll listener uses the swipeArmed and jumpArmed flags to move to the next
 * tab after repeated swipes at the bottom, and two buttons open the design or payment screens.
 */
package com.bramerel.collage.photo.grid.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.ParamHolder;
import app.resid.adapter.SyveLorAdapter;
import app.resid.adapter.TabAdapter;
import app.syvelor.template.StoryTemplateIo;
import app.syvelor.template.TemplateCopier;
import lib.net.http.HttpRequest;
import lib.net.http.callback.FileCallback;
import lib.net.http.callback.TextCallback;

import com.base.common.toast.ToastUtils2;
import com.telvivo.photolib.CustomStaggeredGridLayoutManager;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.common.code.util.FileTextUtils;
import com.common.code.util.DensityUtil;
import com.common.code.util.FileUtil;
import com.common.code.util.ToastUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.image.singleselector.file.ImageUtil;
import com.lzy.okgo.model.Response;
import com.bramerel.collage.photo.grid.view.materialsearchbar.MaterialSearchBar;
import com.bramerel.collage.photo.grid.view.materialsearchbar.SearchActionListener;
import com.bramerel.collage.photo.grid.view.recyclerview.HeaderRecyclerView;
import com.bramerel.syvelor.storylibrary.activity.DesignSyveLorActivity;

import poster.maker.art.design.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives tab choices from TabAdapter through onTabSelected, which the search bar and the scroll
 * listener also call directly.
 */
public class HomeFrameFragment extends Fragment implements TabAdapter.TabChangeListener {

    /**
     * Inflated view kept from onCreateView; onActivityCreated looks up every child view through
     * it, so it relies on onCreateView having run first.
     */
    private View rootView;
    /**
     * Host context saved in onAttach and used for file paths, dialogs, toasts and adapters, so
     * none of the code below may run before the fragment is attached.
     */
    private Context context;
    private RecyclerView frameList;
    /**
     * Rows for templateAdapter, which is built over this list in onActivityCreated; the field is
     * never reassigned, only cleared and refilled, and each such path then calls
     * notifyDataSetChanged so the grid redraws.
     */
    private ArrayList<ParamHolder> templates = new ArrayList<>();
    private SyveLorAdapter templateAdapter;
    /**
     * Third stage of the bottom-swipe gesture: set only while swipeArmed is true and a drag starts
     * at the bottom; the next idle stop at the bottom then changes tab and resets both flags.
     */
    private boolean jumpArmed;
    /**
     * Second stage: set when the list first stops at the bottom; cleared by scrolling back up or
     * by the tab jump.
     */
    private boolean swipeArmed;
    /**
     * Template zip address taken from StoryTemplateIo in checkTemplateVersion; downloadTemplates
     * reads it, so checkTemplateVersion must assign it before any download starts.
     */
    private String baseUrl;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_frame_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Below API 23 the top bar gets no padding; otherwise it gets 40 dp when ImageUtil reports
        // a notch and 30 dp without one, converted to pixels by DensityUtil.
        if(Build.VERSION.SDK_INT < 23) {
            rootView.findViewById(R.id.home_frame_top_bar).setPadding(0, 0, 0, 0);
        } else {
            View topBar = rootView.findViewById(R.id.home_frame_top_bar);
            if(ImageUtil.hasNotch()) {
                topBar.setPadding(0, DensityUtil.dp2px(40.0F), 0, 0);
            } else {
                topBar.setPadding(0, DensityUtil.dp2px(30.0F), 0, 0);
            }
        }
        frameList = (RecyclerView) rootView.findViewById(R.id.home_frame_list);
        // Two columns laid out top to bottom, so templates fill the grid as staggered pairs.
        frameList.setLayoutManager(new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        templateAdapter = new SyveLorAdapter(context, templates);
        templateAdapter.setActivity(getActivity());
        frameList.setAdapter(templateAdapter);
        HeaderRecyclerView tabList = (HeaderRecyclerView) rootView.findViewById(R.id.theme_tab_list);
        tabList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        final TabAdapter tabAdapter = new TabAdapter(context);
        tabAdapter.setOnTabChangeListener(this);
        tabList.setAdapter(tabAdapter);
        // A 20 dp wide, zero-height header view acts as a leading gap before the first tab.
        View header = new View(context);
        header.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dp2px(20.0F), 0));
        tabList.addHeaderView(header);
        MaterialSearchBar searchBar = (MaterialSearchBar) rootView.findViewById(R.id.story_frame_searchBar);
        searchBar.setMaxSuggestionCount(0);
        searchBar.setRoundedSearchBarEnabled(true);
        // Opening the search bar shows the tab row and reloads the currently selected tab; closing
        // it hides the row and empties the grid.
        searchBar.setChangeStateListener(new MaterialSearchBar.SearchStateListener() {
            @Override
            public void onSearchClosed() {
                tabList.setVisibility(View.GONE);
                templates.clear();
                templateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSearchOpened() {
                tabList.setVisibility(View.VISIBLE);
                onTabSelected(tabAdapter.getSelectedName());
            }
        });
        searchBar.setOnSearchActionListener(new SearchActionListener() {
            @Override
            public void onSearchConfirmed(CharSequence text) {
                try {
                    // Each confirm rereads the config file instead of filtering the current grid,
                    // so results cover all templates, not only the open tab.
                    templates.clear();
                    String configJson = FileTextUtils.readText(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "frame_templates.json");
                    JsonParser parser = new JsonParser();
                    // Empty text or a JSON null falls through to the dialog below; the text is
                    // parsed twice here, once for the test and once for the cast.
                    if (configJson.length() > 0 && !(parser.parse(configJson) instanceof JsonNull)) {
                        JsonObject configObj = (JsonObject) parser.parse(configJson);
                        JsonArray templateArray = configObj.get("templates").getAsJsonArray();
                        for (int i = 0; i < templateArray.size(); i++) {
                            JsonObject templateObj = templateArray.get(i).getAsJsonObject();
                            // Templates with no tag are never matched. The match is a
                            // case-sensitive substring test, so searching "flow" finds the tag
                            // "flower", and an empty query matches every tagged template.
                            if (templateObj.get("tag") != null) {
                                String tag = templateObj.get("tag").getAsString();
                                if (tag.contains(text)) {
                                    ParamHolder holder = new ParamHolder();
                                    // The stored index is the position in the full JSON array, not
                                    // in the filtered list; a match at array position 7 keeps
                                    // index 7 even when it is the first result.
                                    holder.setIndex(i);
                                    holder.setRatio(templateObj.get("storyRatio").getAsFloat());
                                    holder.setLabel(templateObj.get("previewImage-url").getAsString());
                                    try {
                                        // Buyers and subscribers get every row disabled; others
                                        // get isPro as the enabled flag. If isPro is missing or
                                        // not a boolean, the exception is caught and ignored and
                                        // the row is still added with the holder's default flag.
                                        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_pay_success", false)
                                                ||PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_sub_success", false)) {
                                            holder.setEnabled(false);
                                        } else {
                                            holder.setEnabled(templateObj.get("isPro").getAsBoolean());
                                        }
                                    } catch(Exception e) {

                                    }
                                    templates.add(holder);
                                }
                            }
                        }
                        // The toast only appears when a config was parsed but nothing matched.
                        if(templates.isEmpty()) {
                            ToastUtils.show("No Result.");
                        }
                    } else {
                        new AlertDialog.Builder(context).setMessage("No configuration file, \nplease check the network setting and restart app").create().show();
                    }
                    templateAdapter.notifyDataSetChanged();
                } catch(Exception e) {
                    // Any parse or field error, such as a matched template without storyRatio,
                    // still refreshes the grid, which then shows the rows added before the
                    // failure.
                    templateAdapter.notifyDataSetChanged();
                    ToastUtils.show("Configuration file error,\nplease check the network setting and restart app");
                }
            }

            @Override
            public void onButtonClicked() {
                // The search bar's button empties the grid without reloading a tab.
                templates.clear();
                templateAdapter.notifyDataSetChanged();
            }
        });
        ImageView addTemplate = (ImageView) rootView.findViewById(R.id.add_story_frame_template);
        ((View) addTemplate.getParent()).setVisibility(View.GONE);
        addTemplate.setOnClickListener(view -> showRatioDialog(view));
        ImageView showPayment = (ImageView) rootView.findViewById(R.id.show_payment);
        showPayment.setOnClickListener(view -> openPaymentPage(view));
        // The version check starts only after the adapter exists, because its callbacks end by
        // filling templates and notifying templateAdapter.
        checkTemplateVersion();

        // At the bottom of the list: the first stop arms, a further drag confirms,
        // and the next stop jumps to the next theme tab (or the mine tab after the last one)
        frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Stage three: an idle stop where the list can't scroll further, the bottom named
                // in the comment above, performs the jump.
                if (jumpArmed) {
                    if (!recyclerView.canScrollVertically(0) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        swipeArmed = false;
                        jumpArmed = false;
                        // With four tab names and index 2 selected, tab 3 is loaded and selected;
                        // with index 3 selected, the last one, a goto_mine_tab broadcast limited
                        // to this app's package is sent instead.
                        if (tabAdapter.getSelectedIndex() < tabAdapter.getTabNames().length - 1) {
                            // The next tab's items are loaded before the adapter's selected index
                            // moves.
                            onTabSelected(tabAdapter.getTabNames()[tabAdapter.getSelectedIndex()+1]);
                            tabAdapter.setSelectedIndex(tabAdapter.getSelectedIndex()+1);
                            tabList.scrollToPosition(tabAdapter.getSelectedIndex()+1);
                        } else {
                            Intent intent = new Intent("goto_mine_tab");
                            intent.setPackage(getActivity().getPackageName());
                            getActivity().sendBroadcast(intent);
                        }
                    }
                } else if (swipeArmed) {
                    // Stage two: only a new drag that begins while already at the bottom arms the
                    // jump.
                    if (!recyclerView.canScrollVertically(0) && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        jumpArmed = true;
                    }
                } else {
                    // Stage one: the first idle stop at the bottom arms the gesture and prompts
                    // the user to swipe again.
                    if (!recyclerView.canScrollVertically(0) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        swipeArmed = true;
                        ToastUtils2.makeText(getContext(), "Swipe again to jump to " +
                                "the next page"
                                , Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any upward scroll, a negative dy, after arming cancels the gesture, so the user
                // must reach the bottom again and repeat both steps.
                if (swipeArmed && dy < 0) {
                    swipeArmed = false;
                    jumpArmed = false;
                }
            }
        });
    }

    /**
     * Downloads the zip from baseUrl into the templateJson directory as frame_templates.zip,
     * passes its path to TemplateCopier, then reads frame_templates.json from the same directory
     * and parses it.
     */
    private void downloadTemplates() {
        HttpRequest.get(baseUrl)
                .execute(new FileCallback(context.getExternalFilesDir("templateJson").getAbsolutePath(),
                        "frame_templates.zip") {
                    @Override
                    public void onSuccess(Response<File> response) {
                        File file = response.body();
                        String configFile = file.getAbsolutePath();
                        TemplateCopier.copyTemplate(context, configFile);
                        // The JSON text is read after copyTemplate and kept in a string, so
                        // deleting the zip below doesn't affect the delayed parse.
                        String frameJson = FileTextUtils.readText(
                                context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "frame_templates.json");
                        // Posting to the main looper with a 100 ms delay runs parseTemplates,
                        // which updates the adapter and shows toasts, on the UI thread, whatever
                        // thread this callback runs on.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> parseJson(frameJson), 100);
                        FileUtil.deleteFile(file);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        // A failed download only shows a toast; the grid keeps whatever it held.
                        super.onError(response);
                        ToastUtils2.makeText(context, "Download Fail,\nplease try again.",
                                Toast.LENGTH_LONG).show();
                    }

                    private void parseJson(String result) {
                        parseTemplates(result);
                    }
                });
    }

    /**
     * Chooses between the local file and a new download. No local file, a local file that isn't a
     * JSON object, a failed version request or a version mismatch each lead to downloadTemplates;
     * only an equal version parses the local text.
     */
    private void checkTemplateVersion() {
        baseUrl = StoryTemplateIo.getTemplateZipUrl(context);
        File targetFile =new File(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "frame_templates.json");
        if(targetFile.exists()) {
            HttpRequest.get("https://assets.example/posterMake/template_json/frame_version.txt")
                    .execute(new TextCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String serverVersion = response.body();
                            // Remove line breaks so that only the version number is left
                            serverVersion = serverVersion.replaceAll("[\r\n]", "");
                            // Read local version information
                            String string = FileTextUtils.readText(targetFile.getAbsolutePath());
                            JsonParser parser = new JsonParser();
                            JsonObject json;
                            try {
                                // A local file that fails to parse or isn't a JSON object, so the
                                // cast fails, is replaced by downloading again.
                                json = (JsonObject) parser.parse(string);
                            } catch (Exception e) {
                                downloadTemplates();
                                return;
                            }
                            // Version check
                            if (json.get("config_version").getAsInt() == Integer.parseInt(TextUtils.isEmpty(serverVersion) || !TextUtils.isDigitsOnly(serverVersion)?"0":serverVersion)) {
                                // The local text read above is parsed on the main thread with no
                                // delay, unlike the download path.
                                new Handler(Looper.getMainLooper()).post(() -> parseJson(string));
                            } else {
                                downloadTemplates();
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            downloadTemplates();
                        }

                        private void parseJson(String result) {
                            parseTemplates(result);
                        }
                    });
        } else {
            downloadTemplates();
        }
    }

    /**
     * Buyers and subscribers, flagged by is_pay_success or is_sub_success in the default shared
     * preferences, get a toast instead of the payment screen.
     */
    private void openPaymentPage(View view) {
        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_pay_success", false)
                ||PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_sub_success", false)) {
            ToastUtils2.makeText(getActivity(), getResources().getString(
                    R.string.prime_user_toast),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), NewPayActivity.class);
        intent.setPackage(context.getPackageName());
        startActivity(intent);
        // The custom enter animation replaces the default transition into NewPayActivity.
        getActivity().overridePendingTransition(R.anim.activity_in, 0);
    }

    private void showRatioDialog(View view) {
        // The choice is held in an AtomicInteger because the lambdas can only capture effectively
        // final variables. It starts at 0 to match the preselected first item, so pressing start
        // without a tap uses 9:16.
        AtomicInteger index = new AtomicInteger();
        new AlertDialog.Builder(context)
                .setTitle("\u9009\u62e9\u6bd4\u4f8b")
                .setSingleChoiceItems(new String[]{"9:16", "1:1", "4:3"}, 0, (dialog, which) -> index.set(which))
                .setPositiveButton("start", (dialog, which) -> {
                    startSyveLorActivity(index, dialog, which);
                })
                .setNegativeButton("cancel", (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Maps the chosen item to its first number divided by its second: 9:16 gives 0.5625, 1:1 gives
     * 1.0 and 4:3 gives about 1.3333334. Any other index sends no ratio extra, and the dialog and
     * which arguments aren't read.
     */
    private void startSyveLorActivity(AtomicInteger index, DialogInterface dialog, int which) {
        Intent targetIntent = new Intent(context, DesignSyveLorActivity.class);
        switch (index.get()) {
            case 0:
                targetIntent.putExtra("ratio", 0.5625f);
                break;
            case 1:
                targetIntent.putExtra("ratio", 1.0f);
                break;
            case 2:
                targetIntent.putExtra("ratio", 1.3333334f);
                break;
            default:
                break;
        }
        context.startActivity(targetIntent);
    }

    @Override
    public void onTabSelected(String theme) {
        templates.clear();
        String configJson = FileTextUtils.readText(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "frame_templates.json");
        // With empty file text the list is only cleared; parsing and the adapter refresh are
        // skipped.
        if(!TextUtils.isEmpty(configJson)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject configObj = (JsonObject) parser.parse(configJson);
                JsonArray templateArray = configObj.get("templates").getAsJsonArray();
                for (int i =0; i < templateArray.size(); i++) {
                    JsonObject templateObj = templateArray.get(i).getAsJsonObject();
                    if((templateObj.get("theme") != null &&
                            templateObj.get("theme").getAsString().equals(theme)) || "All".equals(theme)) {
                        ParamHolder holder = new ParamHolder();
                        holder.setIndex(i);
                        holder.setRatio(templateObj.get("storyRatio").getAsFloat());
                        holder.setLabel(templateObj.get("previewImage-url").getAsString());
                        try {
                            if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_pay_success", false)
                                    ||PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_sub_success", false)) {
                                holder.setEnabled(false);
                            } else {
                                holder.setEnabled(templateObj.get("isPro").getAsBoolean());
                            }
                        } catch(Exception e) {

                        }
                        templates.add(holder);
                    }
                }
                templateAdapter.notifyDataSetChanged();
            }catch(Exception e) {
                // On any error the rows added before it stay, and the grid is refreshed with them.
                templateAdapter.notifyDataSetChanged();
                ToastUtils.show("Configuration file error,\nplease check the network setting and restart app");
            }
        }
    }

    /**
     * Fills the grid with every template from a freshly loaded config, with no filter. Gson parses
     * empty text as JsonNull, reported as an unzip failure. A top-level value that isn't an object
     * fails the cast and gets its own toast. A missing templates array, storyRatio or
     * previewImage-url lands in the outer catch.
     */
    private void parseTemplates(String result) {
        try {
            JsonParser parser = new JsonParser();
            if(parser.parse(result) instanceof JsonNull) {
                ToastUtils2.makeText(context,
                        "Unzip fail," + "\n" +
                        "please check the storage permission.",
                        Toast.LENGTH_LONG).show();
            } else {
                JsonObject configObj;
                try {
                    configObj = (JsonObject) parser.parse(result);
                }catch (Exception e) {
                    ToastUtils2.makeText(context, "Incoming profile is bad/malicious.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The list is cleared before the templates are added.
                JsonArray templateArray = configObj.get("templates").getAsJsonArray();
                templates.clear();
                for (int i = 0; i < templateArray.size(); i++) {
                    JsonObject templateObj = templateArray.get(i).getAsJsonObject();
                    ParamHolder holder = new ParamHolder();
                    // The index is the array position, the same numbering that the search and tab
                    // filters store.
                    holder.setIndex(i);
                    holder.setRatio(templateObj.get("storyRatio").getAsFloat());
                    holder.setLabel(templateObj.get("previewImage-url").getAsString());
                    try {
                        if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_pay_success", false)
                                ||PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("is_sub_success", false)) {
                            holder.setEnabled(false);
                        } else {
                            holder.setEnabled(templateObj.get("isPro").getAsBoolean());
                        }
                    } catch(Exception e) {

                    }
                    templates.add(holder);
                }
                templateAdapter.notifyDataSetChanged();
            }
        }catch(Exception e) {
            templateAdapter.notifyDataSetChanged();
            ToastUtils2.makeText(context, "Template config error,\nplease try again.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // frameList is assigned only in onActivityCreated and is null before that.
        if(frameList != null) {
            // Asks the grid to measure and lay out again each time the fragment resumes.
            frameList.requestLayout();
        }
    }
}
