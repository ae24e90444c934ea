package com.bramerel.collage.photo.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.collage.photo.grid.adapter.PagerFragmentAdapter;
import com.bramerel.collage.photo.grid.fragment.frame.MyFramesFragment;
import com.bramerel.collage.photo.grid.home.HomeFrameFragment;
import com.bramerel.collage.photo.grid.home.HomeTemplateFragment;
import com.bramerel.collage.photo.grid.home.MyDesignFragment;
import com.telvivo.photolib.collage.payment.NewPayActivity;
import com.telvivo.photolib.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

import poster.maker.art.design.R;

/**
 * Home screen: the Templates, Frames and Mine tabs in one pager, switched by the bottom radio
 * buttons. It handles the broadcasts the tabs and editors send to the home screen (the editors'
 * photo requests through PhotoPickActivity) and hands the results of requests 101 and 102 to the
 * fragments.
 */
public class MainActivity extends AppCompatActivity implements MyDesignFragment.OnEditListener {
    private ViewPager pager;
    private RadioGroup tabGroup;
    private RadioGroup mineGroup;
    private final List<Fragment> fragments = new ArrayList<>();
    // Page of each tab in the pager, -1 until onCreate adds its fragment.
    private int templatePage = -1, framePage = -1, minePostersPage = -1, mineFramesPage = -1;
    private MyDesignFragment myDesignFragment;
    private MyFramesFragment myFramesFragment;

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("goto_frame_tab".equals(action)) {
                tabGroup.check(R.id.main_tab_frame);
            } else if ("goto_mine_tab".equals(action)) {
                tabGroup.check(R.id.main_tab_mine);
            } else if ("receiver_my_frame".equals(action)) {
                // A frame saved in the frame editor: the Mine tab's frame list takes it on resume.
                myFramesFragment.createPendingFrame(intent.getStringExtra("jsonPath"), intent.getStringExtra("thumbPath"),
                        intent.getFloatExtra("storyRatio", 1.0f), intent.getStringExtra("resourceName"));
            } else if ("go_to_show_template".equals(action)) {
                // A canvas size picked in the canvas screen: all templates of that category.
                Intent showTemplate = new Intent(MainActivity.this, ShowTemplateActivity.class);
                showTemplate.putExtra("flag", intent.getStringExtra("flag"));
                startActivity(showTemplate);
                overridePendingTransition(R.anim.activity_in, 0);
            } else if ("show_prime_view".equals(action)) {
                // A PRO item was picked on some screen: the subscription page opens over it.
                startActivity(new Intent(MainActivity.this, NewPayActivity.class));
                overridePendingTransition(R.anim.activity_in, 0);
            } else if ("clipboard_add_photo".equals(action) || "clipboard_replace_bg_photo".equals(action)
                    || "import_photo".equals(action)) {
                // A screen asks for a photo: it is picked in the gallery and its path kept as
                // "<action>_path", which that screen reads when it resumes.
                startActivity(new Intent(MainActivity.this, PhotoPickActivity.class).putExtra("action", action));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSettings();
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.main_pager);
        tabGroup = findViewById(R.id.main_tab_group);
        mineGroup = findViewById(R.id.main_mine_group);

        // After a recreation the pager shows the fragments the fragment manager restored.
        templatePage = fragments.size();
        HomeTemplateFragment templateFragment = findRestored(HomeTemplateFragment.class);
        fragments.add(templateFragment != null ? templateFragment : HomeTemplateFragment.newInstance());
        framePage = fragments.size();
        HomeFrameFragment frameFragment = findRestored(HomeFrameFragment.class);
        fragments.add(frameFragment != null ? frameFragment : new HomeFrameFragment());
        minePostersPage = fragments.size();
        myDesignFragment = findRestored(MyDesignFragment.class);
        if (myDesignFragment == null) myDesignFragment = MyDesignFragment.newInstance();
        myDesignFragment.setOnEditListener(this);
        fragments.add(myDesignFragment);
        mineFramesPage = fragments.size();
        myFramesFragment = findRestored(MyFramesFragment.class);
        if (myFramesFragment == null) myFramesFragment = MyFramesFragment.newInstance();
        fragments.add(myFramesFragment);
        pager.setAdapter(new PagerFragmentAdapter(fragments, getSupportFragmentManager()));
        pager.setOffscreenPageLimit(3);
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> showTab(checkedId));
        mineGroup.setOnCheckedChangeListener((group, checkedId) -> showTab(R.id.main_tab_mine));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step when the pager is swiped.
                if (position == templatePage) {
                    tabGroup.check(R.id.main_tab_template);
                } else if (position == framePage) {
                    tabGroup.check(R.id.main_tab_frame);
                } else if (position == minePostersPage || position == mineFramesPage) {
                    mineGroup.check(position == mineFramesPage ? R.id.main_mine_frames : R.id.main_mine_posters);
                    tabGroup.check(R.id.main_tab_mine);
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("goto_frame_tab");
        filter.addAction("goto_mine_tab");
        filter.addAction("show_prime_view");
        filter.addAction("receiver_my_frame");
        filter.addAction("go_to_show_template");
        filter.addAction("clipboard_add_photo");
        filter.addAction("clipboard_replace_bg_photo");
        filter.addAction("import_photo");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(homeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(myDesignFragment.designReceiver, new IntentFilter("receiver_my_design"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(homeReceiver, filter);
            registerReceiver(myDesignFragment.designReceiver, new IntentFilter("receiver_my_design"));
        }
        showTab(tabGroup.getCheckedRadioButtonId());
    }

    /**
     * Reads the user mode, centre-line and alignment settings that SettingActivity stores.
     */
    private void loadSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        AppSettings.mode = sp.getInt("usermode", AppSettings.mode);
        AppSettings.enableSwipe = sp.getBoolean("user_change_center_line", AppSettings.enableSwipe);
        AppSettings.enableDrag = sp.getBoolean("user_change_align", AppSettings.enableDrag);
        // The collage editor writes a draft on exit only for the poster app, whose home this is.
        com.image.singleselector.file.ImageUtil.isPosterMode = true;
    }

    private <T extends Fragment> T findRestored(Class<T> type) {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) return type.cast(f);
        }
        return null;
    }

    private void showTab(int checkedId) {
        int page = -1;
        mineGroup.setVisibility(checkedId == R.id.main_tab_mine ? View.VISIBLE : View.GONE);
        if (checkedId == R.id.main_tab_template) {
            page = templatePage;
        } else if (checkedId == R.id.main_tab_frame) {
            page = framePage;
        } else if (checkedId == R.id.main_tab_mine) {
            page = mineGroup.getCheckedRadioButtonId() == R.id.main_mine_frames ? mineFramesPage : minePostersPage;
        }
        if (page >= 0 && pager.getCurrentItem() != page) {
            pager.setCurrentItem(page, false);
        }
    }

    /**
     * A design was saved in the collage editor: the Mine tab shows the poster drafts.
     */
    @Override
    public void onDesignsChanged() {
        mineGroup.check(R.id.main_mine_posters);
        tabGroup.check(R.id.main_tab_mine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 comes back from the tag search of the poster drafts, 102 from that of the frames.
        if (requestCode == 101 && minePostersPage >= 0) {
            fragments.get(minePostersPage).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 102 && mineFramesPage >= 0) {
            fragments.get(mineFramesPage).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeReceiver);
        unregisterReceiver(myDesignFragment.designReceiver);
    }
}
