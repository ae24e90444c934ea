/*
 * Lists the templates of one category in a three-column grid and turns a tap into a template
 * choice for the host activity. setTemplate fixes the category, mapping a Custom width and height
 * onto a premium preset, hides the grid and starts a thread running refreshTemplates, which sets
 * aspectRatio and calls loadTemplateList. That method fills templateNames, payFlags and subFlags,
 * which stay aligned by grid position, from a cached JSON file or, without one, through
 * TemplateLoadCallback, and builds TemplateAdapter on the UI thread. Taps reach onTemplateClick,
 * which may open payment, ask through ReplaceConfirmListener, or call TemplateSelectListener
 * directly.
 */
package com.telvivo.photolib.collage.editor;

import com.lzy.okgo.OkGo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.TemplateAdapter;
import com.telvivo.photolib.collage.bean.TemplateBean;
import com.telvivo.photolib.collage.online.TemplateParser;
import com.telvivo.photolib.collage.online.TemplateUrls;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.util.AppSettings;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.telvivo.photolib.util.TextFileUtils;
import com.common.code.util.DensityUtil;
import com.image.singleselector.file.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class TemplateFragment extends Fragment
{


    /**
     * Both views are looked up in onActivityCreated and stay null until then, which is why setTemplate
     * null-checks them before use.
     */
    RelativeLayout loadingLayout;
    RecyclerView recyclerView;
    /**
     * Rebuilt on each successful load, by the UI runnable in loadTemplateList or by
     * TemplateListUpdater; bindItemClicks reads it, so it must be assigned first.
     */
    TemplateAdapter adapter;
    /**
     * Category whose templates are listed. setTemplate sets it, possibly rewriting Custom to a
     * preset title, and onActivityCreated overwrites it from PuzzleActivity; it selects the JSON
     * section the parsers read and the ratio branch taken on a tap.
     */
    String templateName;
    /**
     * Set in onAttach; loadTemplateList and onTemplateClick use it for files and preferences, so
     * neither works before the fragment is attached.
     */
    Context context;
    /**
     * Set in onAttach only when the host implements TemplateSelectListener; otherwise it stays
     * null and a tap ends in onTemplateClick's catch.
     */
    TemplateSelectListener listener;
    /**
     * Width divided by height for templateName, set by refreshTemplates and passed to
     * TemplateAdapter; a name with no branch there keeps the previous value, 0 before any match.
     */
    float aspectRatio;
    /**
     * Three columns, created in onActivityCreated.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * URL from TemplateUrls, requested only when no cached JSON file exists.
     */
    private String baseDir;
    /**
     * Preview URLs for the current category, one per grid cell; the same list object is handed to
     * TemplateLoadCallback, which appends to it after a network load.
     */
    private List<String> templateNames = new ArrayList<>();

    /**
     * payFlags and subFlags run parallel to templateNames: entry i of each belongs to grid
     * position i. loadTemplateList clears them, the parsers' pro and video flags refill them, and
     * a tap reads them by position.
     */
    List<Boolean> payFlags = new ArrayList<>();
    List<Boolean> subFlags = new ArrayList<>();

        /**
         * Width-to-height ratios kept index by index in step with templateTitles and premiumFlags;
         * setTemplate's loops run over these 36 entries only.
         */
        private float[] aspectRatios =
            {
                9F / 16F,
                9F / 16F,
                9F / 16F,
                1f / 1f,
                1.1933702f,
                1.7748917f,
                1280f / 720f,
                1.910828f,
                1024f / 512f,
                1024f / 256f,
                0.7070707f,
                0.7070707f,
                0.7070707f,
                1000f / 1000f,
                1.7f,
                1.4095238f,
                1.910828f,
                3.090909f,
                0.7070707f,
                0.7070707f,
                0.7070707f,
                0.7070707f,
                0.7070707f,
                9f / 16f,
                9f / 16f,
                9f / 16f,
                9f / 16f,
                9f / 16f,
                1.4095238f,
                300f / 100f,
                300f / 450f,
                300f / 450f,
                1920f / 1080f,
                1.4142858f,
                450f / 1350f,
                0.7145f
            };

        /**
         * Forty names, where title i names the size at aspectRatios[i]; the last four have no
         * ratio or premium flag, so setTemplate's loops never reach them.
         */
        private String[] templateTitles =
            {
                "WhatsApp Story",
                "Instagram Story",
                "Instagram Reel",
                "Instagram Post",
                "Facebook Post",
                "Facebook Cover",
                "Youtube Thumbnail",
                "Facebook AD",
                "Twitter Post",
                "LinkedIn Banner",
                "Poster",
                "Flyer",
                "Menu",
                "Logo",
                "Business Card",
                "Coupon",
                "Banner AD",
                "Ticket",
                "Resume",
                "Plan",
                "Report",
                "Letters",
                "Memo",
                "Collage",
                "Wallpaper",
                "Day Sign",
                "Holiday Poster",
                "Video Frame",
                "Greeting Card",
                "Twitter Header",
                "Pinterest Pin",
                "Blog Graphic",
                "Blog Banner",
                "Certificate",
                "Bookmark",
                "Invitation",
                "Brochures",
                "Newsletters",
                "Infographics",
                "Sighs"
            };

        /**
         * Only titles whose flag here is true can be chosen by setTemplate's custom matching; a
         * tier whose matches are all false leaves templateName as Custom.
         */
        private boolean[] premiumFlags =
            {
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                true,
                true,
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                false,
                false,
                true,
                true,
                false,
                false,
                true,
                true
            };

    /**
     * Carries no arguments; the category comes later through setTemplate or from PuzzleActivity in
     * onActivityCreated.
     */
    public static TemplateFragment newInstance()
    {
        return new TemplateFragment();
    }

    /**
     * Returns before the grid is filled, because loading runs on a new thread; each call starts
     * another thread, and refreshTemplates being synchronized makes their local loads run one
     * after another.
     */
    public void setTemplate(String templateName, float width, float height)
    {
        this.templateName = templateName;

        // Only the literal name Custom triggers matching; any other name is used as given, even
        // one refreshTemplates has no branch for.
        if (templateName.equals("Custom"))
        {
            // These are static fields of ImageUtil, so the custom size is shared across the
            // process rather than held by this fragment.
            ImageUtil.isShown = true;
            ImageUtil.widthRatio = width / height;
            ImageUtil.heightRatio = width;
            ImageUtil.offsetX = height;

            // Example: 1080 wide by 1920 high gives 0.5625.
            float customAspectRatio = width / height;

            int result = height > width ? 1 : height == width ? 0 : -1;

            // match the custom ratio against the known sizes with a growing tolerance
            List<Integer> exactMatches = new ArrayList<>();
            // First tier, tolerance 0.05. For 1080 × 1920 (0.5625) it collects indexes 0, 1, 2 and
            // 23 to 27; index 0 is premium, so the title at index 0 is chosen.
            for (int i = 0; i < aspectRatios.length; i++)
            {
                if (Math.abs(customAspectRatio - aspectRatios[i]) < 0.05F)
                {
                    exactMatches.add(i);
                }
            }

            // A non-empty tier is final: if none of its indexes is premium, as with 1700 × 1000,
            // which matches only Business Card at index 14, templateName stays Custom and the
            // wider tiers are not tried.
            if (exactMatches.size() > 0)
            {
                for (int i = 0; i < exactMatches.size(); i++)
                {
                    // Scans in index order, so the lowest premium index wins; 1000 × 1000 matches
                    // indexes 3 and 13, and the title at index 3 is chosen.
                    if (premiumFlags[exactMatches.get(i)])
                    {
                        this.templateName = templateTitles[exactMatches.get(i)];
                        break;
                    }
                }
            }
            else
            {
                // Second tier, tolerance 0.1, reached only when nothing lies within 0.05. Example:
                // 780 × 1000 gives 0.78, matching indexes 10 to 12, 18 to 22 and 35; index 10 is
                // premium, so Poster.
                List<Integer> closeMatches = new ArrayList<>();
                for (int i = 0; i < aspectRatios.length; i++)
                {
                    if (Math.abs(customAspectRatio - aspectRatios[i]) < 0.1F)
                    {
                        closeMatches.add(i);
                    }
                }

                if (closeMatches.size() > 0)
                {
                    for (int i = 0; i < closeMatches.size(); i++)
                    {
                        if (premiumFlags[closeMatches.get(i)])
                        {
                            this.templateName = templateTitles[closeMatches.get(i)];
                            break;
                        }
                    }
                }
                else
                {
                    // Third tier, tolerance 0.15. Example: 1300 × 1000 gives 1.3, whose only
                    // matches (4, 15, 28 and 33) are all non-premium, so templateName stays
                    // Custom.
                    List<Integer> fallbackMatches = new ArrayList<>();
                    for (int i = 0; i < aspectRatios.length; i++)
                    {
                        if (Math.abs(customAspectRatio - aspectRatios[i]) < 0.15F)
                        {
                            fallbackMatches.add(i);
                        }
                    }

                    // A ratio more than 0.15 from every entry, such as 10 for a 1000 × 100 strip,
                    // leaves this list empty and the name Custom.
                    if (fallbackMatches.size() > 0)
                    {
                        for (int i = 0; i < fallbackMatches.size(); i++)
                        {
                            if (premiumFlags[fallbackMatches.get(i)])
                            {
                                this.templateName = templateTitles[fallbackMatches.get(i)];
                                break;
                            }
                        }
                    }
                }
            }
        }

        // setTemplate can run before onActivityCreated has looked the views up. The list stays hidden until a
        // load shows it again.
        if (loadingLayout != null)
        {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        if (recyclerView != null)
        {
            recyclerView.setVisibility(View.GONE);
        }

        // Loading moves off the calling thread; loadTemplateList posts each view change back
        // through runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                refreshTemplates();
            }
        }).start();
    }

    /**
     * Synchronized on the fragment, so overlapping setTemplate threads load one category at a
     * time. Custom, the four titles past the end of aspectRatios and any unknown name match no
     * branch and keep the previous aspectRatio.
     */
    private synchronized void refreshTemplates()
    {
        if (templateName.equals("WhatsApp Story"))
        {
            // The first three names and the five from Collage to Video Frame all get 9 / 16, which
            // is 0.5625.
            aspectRatio = 9F / 16F;
        }
        else if (templateName.equals("Instagram Story"))
        {
            aspectRatio = 9F / 16F;
        }
        else if (templateName.equals("Instagram Reel"))
        {
            aspectRatio = 9F / 16F;
        }
        else if (templateName.equals("Instagram Post"))
        {
            aspectRatio = 1f / 1f;
        }
        else if (templateName.equals("Facebook Post"))
        {
            aspectRatio = 1.1933702f;
        }
        else if (templateName.equals("Facebook Cover"))
        {
            aspectRatio = 1.7748917f;
        }
        else if (templateName.equals("Youtube Thumbnail"))
        {
            aspectRatio = 1280f / 720f;
        }
        else if (templateName.equals("Facebook AD"))
        {
            aspectRatio = 1.910828f;
        }
        else if (templateName.equals("Twitter Post"))
        {
            aspectRatio = 1024f / 512f;
        }
        else if (templateName.equals("LinkedIn Banner"))
        {
            aspectRatio = 1024f / 256f;
        }
        else if (templateName.equals("Poster"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Flyer"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Menu"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Logo"))
        {
            // 1000f / 1000f and 1f / 1f both give exactly 1.0.
            aspectRatio = 1000f / 1000f;
        }
        else if (templateName.equals("Business Card"))
        {
            aspectRatio = 1.7f;
        }
        else if (templateName.equals("Coupon"))
        {
            aspectRatio = 1.4095238f;
        }
        else if (templateName.equals("Banner AD"))
        {
            aspectRatio = 1.910828f;
        }
        else if (templateName.equals("Ticket"))
        {
            aspectRatio = 3.090909f;
        }
        else if (templateName.equals("Resume"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Plan"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Report"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Letters"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Memo"))
        {
            aspectRatio = 0.7070707f;
        }
        else if (templateName.equals("Collage"))
        {
            aspectRatio = 9f / 16f;
        }
        else if (templateName.equals("Wallpaper"))
        {
            aspectRatio = 9f / 16f;
        }
        else if (templateName.equals("Day Sign"))
        {
            aspectRatio = 9f / 16f;
        }
        else if (templateName.equals("Holiday Poster"))
        {
            aspectRatio = 9f / 16f;
        }
        else if (templateName.equals("Video Frame"))
        {
            aspectRatio = 9f / 16f;
        }
        else if (templateName.equals("Greeting Card"))
        {
            aspectRatio = 1.4095238f;
        }
        else if (templateName.equals("Twitter Header"))
        {
            aspectRatio = 300f / 100f;
        }
        else if (templateName.equals("Pinterest Pin"))
        {
            aspectRatio = 300f / 450f;
        }
        else if (templateName.equals("Blog Graphic"))
        {
            aspectRatio = 300f / 450f;
        }
        else if (templateName.equals("Blog Banner"))
        {
            aspectRatio = 1920f / 1080f;
        }
        else if (templateName.equals("Certificate"))
        {
            aspectRatio = 1.4142858f;
        }
        else if (templateName.equals("Bookmark"))
        {
            // 450f / 1350f, about 0.333, is the only ratio below 0.5 in this chain.
            aspectRatio = 450f / 1350f;
        }
        else if (templateName.equals("Invitation"))
        {
            aspectRatio = 0.7145f;
        }
        else if (templateName.equals("App Logo"))
        {
            // This name and the four after it have no index in aspectRatios, so they come only
            // from setTemplate receiving the exact name.
            aspectRatio = 1f / 1f;
        }
        else if (templateName.equals("Feature Banner"))
        {
            aspectRatio = 1024f / 500f;
        }
        else if (templateName.equals("App Poster(9:16)"))
        {
            aspectRatio = 9f / 16f;
        }
        else if (templateName.equals("App Poster(16:9)"))
        {
            aspectRatio = 16f / 9f;
        }
        else if (templateName.equals("App Poster"))
        {
            aspectRatio = 1125f / 1000f;
        }

        // Clearing first keeps the previous category's URLs out of the new grid; payFlags and
        // subFlags are cleared inside loadTemplateList instead.
        templateNames.clear();
        loadTemplateList(templateNames);
    }

    /**
     * Applies the same 300 dp height as onActivityCreated, and does nothing while rootView is
     * still null.
     */
    public void resizeRootView()
    {
        if (rootView != null)
        {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = DensityUtil.dpToPx(300f);
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Needs rootView from onCreateView and puzzleActivity from I1; if either is still null, this throws on
     * first use.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Forces the root to 300 dp tall, whatever height the layout file gives it.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = DensityUtil.dpToPx(300f);
        rootView.setLayoutParams(layoutParams);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.y);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.U8);
        gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));

        // No load starts here; the grid stays empty until setTemplate runs.
        templateName = puzzleActivity.getTemplateName();

        emptyText = (TextView) rootView.findViewById(R.id.H7);
    }

    /**
     * Runs before onCreate and gives loadTemplateList its context and baseDir; for hosts of other
     * types the two casts are skipped and listener and puzzleActivity stay null.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        this.context = context;

        baseDir = TemplateUrls.getTemplateJsonUrl(context);

        if (context instanceof TemplateSelectListener)
        {
            listener = (TemplateSelectListener) context;
        }

        if (context instanceof PuzzleActivity)
        {
            puzzleActivity = (PuzzleActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Kept across view re-creation; onActivityCreated and resizeRootView read it.
     */
    private View rootView;

    /**
     * Inflates once per fragment instance and returns that same view on later calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment

        if (rootView == null)
        {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            rootView = inflater.inflate(R.layout.V0, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Set in onAttach when the host is a PuzzleActivity; onActivityCreated reads the category name
     * from it.
     */
    private PuzzleActivity puzzleActivity;

    /**
     * Shown instead of the grid when a load yields no items or fails.
     */
    TextView emptyText;

    /**
     * Fills templateNames, payFlags and subFlags for the current templateName. It reads the local
     * JSON when that file exists, and otherwise fetches the list through TemplateLoadCallback. Any
     * exception hides the loading view and shows the empty text.
     */
    public void loadTemplateList(List<String> templateNames)
    {
        try
        {

            // templateNames is not cleared here; refreshTemplates clears it before calling, and a
            // caller passing a non-empty list keeps its entries ahead of the new ones.
            if (payFlags != null && payFlags.size() != 0)
            {
                payFlags.clear();
            }

            if (subFlags != null && subFlags.size() != 0)
            {
                subFlags.clear();
            }

            File jsonFile = null;
            // getExternalFilesDir can return null when external storage is unavailable; jsonFile
            // then stays null and the list is requested over the network.
            if (context.getExternalFilesDir("templateJson") != null)
            {
                // Modes 4 and 5 read test_templates.json and all other modes templates.json;
                // TemplateLoadCallback.onSuccess writes by the same rule, so a fetched body is
                // found here on the next load.
                if (AppSettings.mode == 4 || AppSettings.mode == 5)
                {
                    jsonFile = new File(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "test_templates.json");
                }
                else
                {
                    jsonFile = new File(context.getExternalFilesDir("templateJson").getAbsolutePath() + File.separator + "templates.json");
                }
            }

            // A cached file is used whenever it exists, so once one has been written this method
            // does not reach the network again.
            if (jsonFile != null && jsonFile.exists())
            {
                String jsonString = TextFileUtils.readFile(jsonFile.getAbsolutePath());
                // All three parsers filter by templateName, so the three lists describe one
                // category, and the grid assumes they line up by index.
                List<String> previewUrls = TemplateParser.parsePreviewUrls(jsonString, templateName);

                List<Boolean> proFlags = TemplateParser.parseProFlags(getActivity(), jsonString, templateName);
                List<Boolean> videoFlags = TemplateParser.parseVideoFlags(getActivity(), jsonString, templateName);

                // A null URL result leaves templateNames empty; a null or empty flag result leaves
                // that flag list empty.
                if (previewUrls != null)
                {
                    templateNames.addAll(previewUrls);
                }

                if (proFlags != null && proFlags.size() != 0)
                {
                    payFlags.addAll(proFlags);
                }
                if (videoFlags != null && videoFlags.size() != 0)
                {
                    subFlags.addAll(videoFlags);
                }


                List<TemplateBean> items = new ArrayList<>();

                // The item count follows payFlags. templateNames and subFlags must be at least as
                // long, or get throws; the outer catch then hides the loading view and shows the
                // empty text.
                for (int i = 0; i < payFlags.size(); i++)
                {
                    // Example: three URLs, payFlags [true, false, false] and subFlags [false,
                    // false, true] give three beans in that order, position 0 being the pro one.
                    items.add(new TemplateBean(templateNames.get(i), payFlags.get(i), subFlags.get(i)));
                }

                // getActivity() is null once the fragment has been detached during the read; the
                // call then throws, and the outer catch posts nothing because it checks for null.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            loadingLayout.setVisibility(View.GONE);

                            if (items.size() > 0)
                            {
                                // aspectRatio is read now, on the UI thread, after
                                // refreshTemplates has set it.
                                adapter = new TemplateAdapter(R.layout.H, items, getActivity(), templateName, aspectRatio);

                                recyclerView.setAdapter(adapter);
                                // Must follow the assignment of adapter, which bindItemClicks
                                // reads; the same items list backs both the grid and the tap
                                // lookup.
                                bindItemClicks(items);

                                recyclerView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                            }
                            else
                            {
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }

                        }
                        catch (Exception | OutOfMemoryError e)
                        {
                            // OutOfMemoryError is caught as well, so a failure while building the
                            // grid shows the empty text instead of ending the app.
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Returning here leaves the network request for the case with no cached file.
                return;
            }

            // no local template list yet, fetch it
            OkGo.get(baseDir).execute(new TemplateLoadCallback(this, templateNames));

        }
        catch (Exception | OutOfMemoryError e)
        {
            // The null check covers a detached fragment with no activity to post to; the view
            // checks cover a failure before onActivityCreated has found the views.
            if (getActivity() != null)
            {
                getActivity().runOnUiThread(() ->
                {
                    if (loadingLayout != null)
                    {
                        loadingLayout.setVisibility(View.GONE);
                    }
                    if (recyclerView != null)
                    {
                        recyclerView.setVisibility(View.GONE);
                    }
                    if (emptyText != null)
                    {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

    }

    /**
     * Routes child-view clicks in each cell to onTemplateClick with the items list the adapter
     * shows; package-private so TemplateListUpdater can call it after a network load. A null
     * adapter throws inside the try and no listener is set.
     */
    final void bindItemClicks(List<TemplateBean> items)
    {
        try
        {
            adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> onTemplateClick(items, baseQuickAdapter, view, position));
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Decides what a tap on a cell's R.id.sb child does, in this order: pay wall, confirmation
     * prompt, direct selection. Any exception, such as a position past the end of list or a null
     * listener, ends the tap with no visible effect.
     */
    private void onTemplateClick(List list, BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // Taps on other child views of the cell are ignored.
        if (view.getId() != R.id.sb)
            return;
        try {
            String item = ((TemplateBean) list.get(position)).getImageUrl();
            // A pro template is blocked unless is_pay_success or is_sub_success is true; the
            // listener is told first, NewPayActivity opens, and the tap ends without a selection.
            if (((TemplateBean) list.get(position)).isPro() && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pay_success", false) && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_sub_success", false)) {
                this.listener.requirePayment();
                startActivity(new Intent(this.getContext(), NewPayActivity.class));
                return;
            }
            // The prompt is skipped once no_show has been set by ticking the box and pressing
            // Replace.
            if (!PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("no_show", false)) {
                View dialogView = View.inflate(this.context, R.layout.Q, null);
                TextView titleView = (TextView)dialogView.findViewById(R.id.e3);
                TextView btnCancel = (TextView)dialogView.findViewById(R.id.A0);
                TextView btnReplace = (TextView)dialogView.findViewById(R.id.d3);
                AppCompatCheckBox checkBox = (AppCompatCheckBox)dialogView.findViewById(R.id.E0);
                titleView.setText("Will the current page be replaced with a new template?");
                btnCancel.setText("No");
                btnReplace.setText("Replace");
                // From here the decision belongs to the two button listeners; this method returns
                // right after showing the dialog.
                final Dialog alertDialog = new Dialog(this.context);
                alertDialog.setContentView(dialogView);
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The divider is looked up by name because it is not in the public R class; when
                // it is not found it is left alone.
                View dividerView = alertDialog.findViewById(this.getResources().getIdentifier("android:id/titleDivider", null, null));
                if (dividerView != null) {
                    // Colour 0 is fully transparent.
                    dividerView.setBackgroundColor(0);
                }
                btnCancel.setOnClickListener(new DismissClickListener(this, alertDialog));
                btnReplace.setOnClickListener(new ReplaceConfirmListener(this, alertDialog, checkBox, position, item));
                alertDialog.show();
                // Sizes the shown window to 330 dp wide and as tall as its content, centred
                // vertically.
                WindowManager.LayoutParams windowParams = alertDialog.getWindow().getAttributes();
                windowParams.width = Math.round(DensityUtil.dpToPx(330.0f));
                windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                windowParams.gravity = Gravity.CENTER_VERTICAL;
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.getWindow().setAttributes(windowParams);
                return;
            }
            // From here the code repeats ReplaceConfirmListener.onClick without the dismiss and
            // preference steps, so the two name-to-ratio chains must stay equal.
            if (this.getContext() instanceof PuzzleActivity) {
                ((PuzzleActivity)this.getContext()).setDragLocked(true);
            }
            // 0.5625 is 9 / 16. A flag lookup past the end of payFlags or subFlags, a null entry,
            // or an exception from the listener itself leads to a second call with both flags
            // false.
            if (this.templateName.equals("WhatsApp Story")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "WhatsApp Story", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "WhatsApp Story", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Instagram Story")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "Instagram Story", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Instagram Story", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Instagram Reel")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "Instagram Reel", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Instagram Reel", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Instagram Post")) {
                try {
                    // 1.0 is the square ratio that other places write as 1f / 1f.
                    this.listener.onTemplateSelected(position, 1.0f, "Instagram Post", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.0f, "Instagram Post", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Facebook Post")) {
                try {
                    this.listener.onTemplateSelected(position, 1.1933702f, "Facebook Post", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.1933702f, "Facebook Post", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Facebook Cover")) {
                try {
                    this.listener.onTemplateSelected(position, 1.7748917f, "Facebook Cover", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.7748917f, "Facebook Cover", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Youtube Thumbnail")) {
                try {
                    // 1.7777778 is 1280 / 720, the quotient refreshTemplates computes for this
                    // name.
                    this.listener.onTemplateSelected(position, 1.7777778f, "Youtube Thumbnail", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.7777778f, "Youtube Thumbnail", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Facebook AD")) {
                try {
                    this.listener.onTemplateSelected(position, 1.910828f, "Facebook AD", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.910828f, "Facebook AD", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Twitter Post")) {
                try {
                    // 2.0 is 1024 / 512.
                    this.listener.onTemplateSelected(position, 2.0f, "Twitter Post", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 2.0f, "Twitter Post", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("LinkedIn Banner")) {
                try {
                    // 4.0 is 1024 / 256; this try has no return of its own, and the return after
                    // the catch ends the tap either way.
                    this.listener.onTemplateSelected(position, 4.0f, "LinkedIn Banner", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 4.0f, "LinkedIn Banner", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Poster")) {
                try {
                    // Poster and the seven other 0.7070707 names pass a ratio below 1, a page
                    // taller than wide.
                    this.listener.onTemplateSelected(position, 0.7070707f, "Poster", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Poster", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Flyer")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Flyer", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Flyer", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Menu")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Menu", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Menu", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Logo")) {
                try {
                    // 1.0 stands for 1000f / 1000f; as in the 4.0 branch, the try relies on the
                    // return after the catch.
                    this.listener.onTemplateSelected(position, 1.0f, "Logo", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.0f, "Logo", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Business Card")) {
                try {
                    this.listener.onTemplateSelected(position, 1.7f, "Business Card", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.7f, "Business Card", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Coupon")) {
                try {
                    this.listener.onTemplateSelected(position, 1.4095238f, "Coupon", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.4095238f, "Coupon", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Banner AD")) {
                try {
                    this.listener.onTemplateSelected(position, 1.910828f, "Banner AD", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.910828f, "Banner AD", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Ticket")) {
                try {
                    this.listener.onTemplateSelected(position, 3.090909f, "Ticket", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 3.090909f, "Ticket", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Resume")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Resume", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Resume", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Plan")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Plan", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Plan", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Report")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Report", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Report", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Letters")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Letters", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Letters", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Memo")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Memo", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7070707f, "Memo", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Collage")) {
                try {
                    // 0.5625 is the 9f / 16f that refreshTemplates sets for this name.
                    this.listener.onTemplateSelected(position, 0.5625f, "Collage", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Collage", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Wallpaper")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "Wallpaper", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Wallpaper", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Day Sign")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "Day Sign", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Day Sign", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Holiday Poster")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "Holiday Poster", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Holiday Poster", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Video Frame")) {
                try {
                    this.listener.onTemplateSelected(position, 0.5625f, "Video Frame", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "Video Frame", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Greeting Card")) {
                try {
                    this.listener.onTemplateSelected(position, 1.4095238f, "Greeting Card", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.4095238f, "Greeting Card", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Twitter Header")) {
                try {
                    // 3.0 is 300 / 100.
                    this.listener.onTemplateSelected(position, 3.0f, "Twitter Header", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 3.0f, "Twitter Header", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Pinterest Pin")) {
                try {
                    // 0.6666667 is 300 / 450 rounded to float; the next branch passes the same
                    // value.
                    this.listener.onTemplateSelected(position, 0.6666667f, "Pinterest Pin", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.6666667f, "Pinterest Pin", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Blog Graphic")) {
                try {
                    this.listener.onTemplateSelected(position, 0.6666667f, "Blog Graphic", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.6666667f, "Blog Graphic", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Blog Banner")) {
                try {
                    // 1.7777778 is 1920 / 1080, the same float as 1280 / 720.
                    this.listener.onTemplateSelected(position, 1.7777778f, "Blog Banner", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.7777778f, "Blog Banner", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Certificate")) {
                try {
                    this.listener.onTemplateSelected(position, 1.4142858f, "Certificate", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.4142858f, "Certificate", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Bookmark")) {
                try {
                    // 0.33333334 is the float nearest to 450 / 1350, one third.
                    this.listener.onTemplateSelected(position, 0.33333334f, "Bookmark", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.33333334f, "Bookmark", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Invitation")) {
                try {
                    this.listener.onTemplateSelected(position, 0.7145f, "Invitation", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.7145f, "Invitation", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("App Logo")) {
                try {
                    // 1.0 again; App Logo has no index in aspectRatios.
                    this.listener.onTemplateSelected(position, 1.0f, "App Logo", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.0f, "App Logo", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("Feature Banner")) {
                try {
                    // 2.048 is 1024 / 500.
                    this.listener.onTemplateSelected(position, 2.048f, "Feature Banner", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 2.048f, "Feature Banner", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("App Poster(9:16)")) {
                try {
                    // 0.5625 is 9 / 16.
                    this.listener.onTemplateSelected(position, 0.5625f, "App Poster(9:16)", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 0.5625f, "App Poster(9:16)", item, false, false);
                }
                return;
            }
            if (this.templateName.equals("App Poster(16:9)")) {
                try {
                    // 1.7777778 is 16 / 9.
                    this.listener.onTemplateSelected(position, 1.7777778f, "App Poster(16:9)", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.7777778f, "App Poster(16:9)", item, false, false);
                }
                return;
            }
            // Last branch, with 1.125 being 1125 / 1000. Any other name, such as Custom or the
            // four titles past the end of aspectRatios, gets through the drag lock and then
            // selects nothing.
            if (this.templateName.equals("App Poster")) {
                try {
                    this.listener.onTemplateSelected(position, 1.125f, "App Poster", item, this.payFlags.get(position).booleanValue(), this.subFlags.get(position).booleanValue());
                    return;
                }
                catch (Exception ex) {
                    this.listener.onTemplateSelected(position, 1.125f, "App Poster", item, false, false);
                }
                return;
            }
        }
        catch (Exception ex) {
        }
    }


    /**
     * Implemented by the host and picked up in onAttach. onTemplateSelected gets the grid
     * position, the width-to-height ratio, the category, the bean's image URL, the payFlags entry
     * as isPremium and the subFlags entry as isVideo, or false for both when the lookup fails.
     */
    public interface TemplateSelectListener
    {
        /**
         * Called just before NewPayActivity starts, for a pro template when neither the purchase
         * flag nor the subscription flag is set.
         */
        void requirePayment();

        void onTemplateSelected(int templateId, float aspectRatio, String templateName, String templateUrl, boolean isPremium, boolean isVideo);
    }


}
